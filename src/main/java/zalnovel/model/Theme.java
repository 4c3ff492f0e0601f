/*
 * Holds a network's primary and secondary colours, both as a database row tied to that network and
 * as values bound from JSON. JSON colour strings come in through the String setters, which parse
 * them into packed ARGB ints. The static helpers each fetch the current session theme from
 * SessionManager, pick a colour through resolveColor, and write it to a view, drawable, action
 * bar, toolbar or status bar. findByNetwork loads the stored row for a network.
 */
package zalnovel.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.util.ColorUtils;
import zalnovel.core.SessionManager;

@Table(name = "Theme", id = BaseColumns._ID)
public class Theme extends Model {

    /**
     * Packed ARGB colour, stored in the column named primario; JSON input reaches it through
     * setPrimary(String).
     */
    @JsonProperty("primary")
    @Column(name = "primario")
    private int primary;

    /**
     * Zero means unset, and getSecondary then returns the primary colour instead.
     */
    @JsonProperty("secondary")
    @Column(name = "secondary")
    private int secondary;

    /**
     * Required link to the owning network; deleting that network row deletes this theme through
     * the cascade.
     */
    @Column(name = "network", notNull = true,
            onDelete = Column.ForeignKeyAction.CASCADE)
    private Network network;

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Fixed light grey that does not depend on the stored colours.
     */
    public int getDefaultColor() {
        return Color.parseColor("#d8d8d8");
    }

    public Network getNetwork() {
        return this.network;
    }

    public int getPrimary() {
        return primary;
    }

    public int getPrimaryDark() {
        // Derived and not stored: computed from the primary colour on each call, passing 0.8 to
        // ColorUtils.darken.
        return ColorUtils.darken(getPrimary(), 0.8f);
    }

    public int getSecondary() {
        // A stored 0, which is also fully transparent black, is treated as unset. So a theme that
        // has only a primary colour returns that colour for both fields.
        if (this.secondary == 0) return getPrimary();

        return secondary;
    }

    @JsonProperty("primary")
    public void setPrimary(String color) {
        // Jackson binds the JSON primary string here because the int overload is ignored. For
        // example, "#FF0000" becomes 0xFFFF0000. A string that Color.parseColor rejects makes it
        // throw IllegalArgumentException, which fails the bind.
        setPrimary(Color.parseColor(color));
    }

    @JsonProperty("secondary")
    public void setSecondary(String secondary) {
        // A null or empty string leaves the secondary untouched, normally 0, so getSecondary falls
        // back to the primary colour.
        if (secondary != null && !secondary.isEmpty()) {
            setSecondary(Color.parseColor(secondary));
        }
    }

    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        values.put("primario", getPrimary());
        // Goes through getSecondary, so an unset secondary is written as the primary colour. The
        // network must be set before this call, because its id is read.
        values.put("secondary", getSecondary());
        values.put("network", getNetwork().getId());
        return values;
    }

    /**
     * Aplica a cor das informacoes da rede no background do view solicitado.
     */
    public static void applyBackgroundColor(final View view, final String field) {
        Context context = view.getContext();
        Theme theme = SessionManager.getTheme(context);
        // Always sets a background: resolveColor gives grey when there is no session theme.
        view.setBackgroundColor(resolveColor(theme, field));
    }

    @JsonIgnore
    public void setPrimary(int primary) {
        this.primary = primary;
    }

    /**
     * Verifica se os atributos que devem ser usados na aplicacao de cores estao ou nao preenchidos.
     *
     * @param theme Objeto contendo os atributos relacionados a tema
     * @param field Nome do atributo para ser utilizado
     * @return As cores para os atributos ou valor padrao
     */
    public static int resolveColor(Theme theme, String field) {
        // Without a theme the result is Color.GRAY. With a theme, field must be non-null; any
        // value other than "secondary" selects the primary colour.
        if (theme == null) {
            return Color.GRAY;
        }

        if (field.equals("secondary")) {
            return theme.getSecondary();
        }
        return theme.getPrimary();
    }

    public boolean hasSameColors(Theme theme) {
        // Compares effective colours. For example, a theme whose secondary is 0 matches one whose
        // secondary equals its primary.
        return this.getPrimary() == theme.getPrimary() && this.getSecondary() == theme.getSecondary();
    }

    @JsonIgnore
    public void setSecondary(int secondary) {
        this.secondary = secondary;
    }

    /**
     * Aplica o tint via filtro de cor para os objetos.
     * <p/>
     * Se for ImageView aplicará na drawable
     * <p/>
     * Qualquer outro view aplicará no background
     */
    public static void applyTint(View view, String field) {
        Theme theme = SessionManager.getTheme(view.getContext());
        if (theme != null) {
            // Image views get the filter on their drawable; all other views get it on their
            // background; a view with neither is left alone.
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                Drawable drawable = imageView.getDrawable();
                if (null != drawable) {
                    // mutate gives this view its own drawable state, so the filter does not spread
                    // to other users of the same resource. SRC_ATOP paints the colour only over
                    // the drawable's opaque pixels, which keeps its shape.
                    Drawable wrapped = drawable.mutate();
                    wrapped.setColorFilter(resolveColor(theme, field), PorterDuff.Mode.SRC_ATOP);
                    imageView.setImageDrawable(wrapped);
                }
            } else {
                Drawable background = view.getBackground();
                if (null != background) {
                    // A plain colour background is replaced with the resolved colour rather than
                    // filtered.
                    if (background instanceof ColorDrawable) {
                        view.setBackgroundColor(resolveColor(theme, field));
                    } else {
                        Drawable wrapped = background.mutate();
                        wrapped.setColorFilter(resolveColor(theme, field), PorterDuff.Mode.SRC_ATOP);
                        // setBackground exists only from API 16, so older devices go through the
                        // older setter.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackgroundDrawable(wrapped);
                        } else {
                            view.setBackground(wrapped);
                        }
                    }
                }
            }
        }
    }

    /**
     * Aplica a cor do tema no TextView
     */
    public static void applyTextColor(TextView view, String field) {
        Theme theme = SessionManager.getTheme(view.getContext());
        if (theme != null) {
            view.setTextColor(resolveColor(theme, field));
        }
    }

    public static void applyTextColorValue(TextView view, final int color) {
        view.setTextColor(color);
    }

    public static Drawable applyDrawableTint(Context context, Drawable drawable, String field) {
        Theme theme = SessionManager.getTheme(context);
        if (theme != null) {
            // Returns the same drawable it was given; without a theme, the drawable is returned
            // untinted.
            tintDrawable(drawable, resolveColor(theme, field));
        }
        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        // mutate returns this same drawable, so the tint lands on the object passed in, and that
        // object is returned for chaining.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Aplica a cor do tema no background do actionbar
     */
    public static void applyActionBarColor(ActionBar actionBar) {
        // Passing null makes applyActionBarBackground use the theme's primary colour.
        applyActionBarBackground(actionBar, null);
    }

    public static void applyActionBarBackground(ActionBar actionBar, Drawable drawable) {

        // An explicit drawable wins, and the theme is consulted only without one. Any exception
        // while setting the colour is printed and swallowed.
        if (drawable != null) {
            actionBar.setBackgroundDrawable(drawable);
        } else {
            Theme theme = SessionManager.getTheme(actionBar.getThemedContext());
            if (theme != null) {
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(theme.getPrimary());
                    actionBar.setBackgroundDrawable(colorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Aplica a cor PrimaryDark no StatusBar quando a API for maior ou igual a LOLLIPOP
     *
     * @param activity Activity
     */
    public static void applyStatusBarColor(final Activity activity) {
        // Window.setStatusBarColor exists from API 21; below that, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Theme theme = SessionManager.getTheme(activity);
            if (theme != null) {
                setStatusBarColor2(activity, theme.getPrimaryDark());
            }
        }
    }

    /**
     * Aplica a cor primaria do tema no background do Toolbar
     */
    public static void applyToolbarColor(final Toolbar toolbar) {

        Theme theme = SessionManager.getTheme(toolbar.getContext());
        // Without a session theme, the toolbar is left unchanged.
        if (theme != null) {
            Theme.setToolbarColor(toolbar,
                    theme.getPrimary());
        }
    }

    /**
     * Aplica a cor informada no StatusBar quando a API for maior ou igual a LOLLIPOP
     */
    public static void setStatusBarColor2(final Activity activity,
                                          final @ColorInt int resource) {
        // Checks the API level itself, so it may be called on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(resource);
        }
    }

    /**
     * Aplica a cor informada no background do Toolbar
     */
    public static void setToolbarColor(final Toolbar toolbar,
                                       final @ColorInt int intColor) {
        toolbar.setBackgroundColor(intColor);
    }

    public static Theme findByNetwork(Network network) {
        // A null network returns null without a query. Otherwise it matches on the network's row
        // id and returns the first row, or null when none is stored.
        if (network != null) {
            return new Select().from(Theme.class).where("network = ?", network.getId()).executeSingle();
        }
        return null;
    }
}
