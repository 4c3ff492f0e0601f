/*
 * Extends Material TabLayout so each tab can show an icon and a numeric badge. getBadge returns a
 * TabBadge for a tab and reuses the cached one only while the same Tab object sits at that
 * position. A TabBadge reads its starting state from the tab's custom view, or from a freshly
 * inflated tab_custom_icon layout. Its setters only record values, and apply writes them to the
 * views and installs the custom view on the tab.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import zalnovel.barbosasm.R;

public class BadgeTabLayout extends TabLayout {

    public BadgeTabLayout(Context context) {
        super(context);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
    }

    /**
     * Keyed by tab position; an entry is replaced when a different Tab occupies that position.
     */
    private final SparseArray<TabBadge> badges = new SparseArray<>();

    /**
     * getTabAt returns null for an index with no tab, and getBadge(Tab) then throws
     * IllegalArgumentException.
     */
    public TabBadge getBadge(int index) {
        return getBadge(getTabAt(index));
    }

    public TabBadge getBadge(Tab tab) {
        if (tab == null) {
            throw new IllegalArgumentException("Tab must not be null");
        }

        TabBadge badge = badges.get(tab.getPosition());
        if (badge == null || badge.tab != tab) {
            badge = new TabBadge(this, tab);
            badges.put(tab.getPosition(), badge);
        }
        return badge;
    }

    /**
     * Counts up to 99 print as they are, negatives included; 150 prints as 99+.
     */
    private static String formatCount(Context context, int count) {
        if (count <= 99) {
            return Integer.toString(count);
        }
        return "99+";
    }

    /**
     * Uses the themed getDrawable from API 21 on. A NullPointerException during loading is printed
     * and the method returns null.
     */
    private static Drawable loadDrawable(Context context, int resId) {
        Drawable drawable = null;
        try {
            if (Build.VERSION.SDK_INT < 21) {
                drawable = context.getResources().getDrawable(resId);
            } else {
                drawable = context.getResources().getDrawable(resId, context.getTheme());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static final class TabBadge {
        final Context context;
        final Tab tab;

        @Nullable
        final View customView;

        @Nullable
        ImageView iconView;

        @Nullable
        TextView badgeView;

        Drawable icon;
        boolean visible = false;
        /**
         * Integer.MIN_VALUE marks a count that could not be read, as when the badge text is empty
         * or not a number.
         */
        int count = Integer.MIN_VALUE;
        Integer backgroundColor;

        /**
         * The initial visible flag, count and icon come from the existing views, so a badge
         * rebuilt for a tab keeps what that tab already shows until a setter changes it.
         */
        private TabBadge(TabLayout tabLayout, @NonNull Tab tab) {
            this.context = tabLayout.getContext();
            this.tab = tab;
            this.customView = tab.getCustomView() != null ? tab.getCustomView() : LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.tab_custom_icon, tabLayout, false);

            if (this.customView != null) {
                this.iconView = (ImageView) this.customView.findViewById(R.id.tab_icon);
                this.badgeView = (TextView) this.customView.findViewById(R.id.tab_badge);
            }

            if (this.badgeView != null) {
                visible = this.badgeView.getVisibility() == View.VISIBLE;
                try {
                    count = Integer.parseInt(this.badgeView.getText().toString());
                } catch (NumberFormatException nfe) {
                    count = Integer.MIN_VALUE;
                }
            }

            if (this.iconView != null) {
                this.icon = this.iconView.getDrawable();
            }
        }

        public TabBadge setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public TabBadge setCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * A resource that fails to load stores null, and apply then leaves the icon view's current
         * drawable in place.
         */
        public TabBadge setIconRes(int resId) {
            this.icon = loadDrawable(context, resId);
            return this;
        }

        /**
         * Nothing changes on screen until this runs. mutate gives the drawable its own state, so
         * the color filter does not reach other drawables loaded from the same resource. The
         * filter is applied only when backgroundColor is set.
         */
        public void apply() {
            if (this.customView == null) {
                return;
            }
            if (this.badgeView != null) {
                if (this.visible) {
                    this.badgeView.setText(formatCount(this.badgeView.getContext(), this.count));
                    this.badgeView.setVisibility(View.VISIBLE);
                } else {
                    this.badgeView.setVisibility(View.INVISIBLE);
                }
            }
            if (this.iconView != null) {
                if (this.icon != null) {
                    this.iconView.setImageDrawable(this.icon.mutate());
                    if (backgroundColor != null) {
                        this.icon.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
            tab.setCustomView(customView);
        }
    }
}
