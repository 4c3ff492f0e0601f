/*
 * A button whose background is a state list built from the session theme at construction. The
 * enabled state is tinted with getThemeColor and the disabled state with the theme's default
 * color. The rounded flag is read from the SBSquaredButton styleable before the theme is applied,
 * and it picks the rounded or unrounded drawable. Subclasses change only the enabled color, by
 * overriding getThemeColor.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import app.AttrStyleables;
import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Theme;

public class SBButton extends AppCompatButton {
    /**
     * Stays true for the context-only constructor, which reads no attributes.
     */
    protected boolean rounded = true;

    public SBButton(Context context) {
        super(context);
        applyTheme();
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrStyleables.SBSquaredButton);
        // Only index 0 is read; when it is absent, the button stays rounded.
        rounded = a.getBoolean(0, true);
        a.recycle();
    }

    public SBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before applyTheme, because rounded selects the drawable resource that
        // applyTheme loads.
        loadAttributes(attrs);
        applyTheme();
    }

    private void applyTheme() {
        if(!isInEditMode()){
            Theme theme = SessionManager.getTheme(getContext());
            if(theme != null) {
                StateListDrawable drawable = new StateListDrawable();

                int layoutRes = R.drawable.rounded_button_click;

                if(!rounded)
                    layoutRes =  R.drawable.unrounded_button;

                int [] state1 = new int [] {android.R.attr.state_enabled};
                Drawable unPressed = ResourcesCompat.getDrawable(getResources(), layoutRes, null);
                Theme.tintDrawable(unPressed, getThemeColor(theme));
                drawable.addState(state1, unPressed);


                // A negative attribute id matches when the view is not enabled, so the two entries
                // cover every state.
                int [] state2 = new int [] {-android.R.attr.state_enabled};
                Drawable dis = ResourcesCompat.getDrawable(getResources(), layoutRes, null);
                Theme.tintDrawable(dis, theme.getDefaultColor());
                drawable.addState(state2, dis);

                // setBackground exists from API 16; older versions fall back to the deprecated
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    setBackground(drawable);
                } else {
                    setBackgroundDrawable(drawable);
                }


            }
        }
    }

    public SBButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
        applyTheme();
    }

    /**
     * Hook for subclasses. It is called from the constructor, so an override runs before the
     * subclass's own field initializers.
     */
    protected int getThemeColor(@NonNull Theme theme){
        return theme.getPrimary();
    }
}
