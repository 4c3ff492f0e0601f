/*
 * A progress bar colored with the session theme's secondary color at construction. Indeterminate
 * bars get a color filter on their indeterminate drawable. Determinate bars are colored only when
 * the progress drawable is a LayerDrawable, and then only its progress layer. The mode is checked
 * once, so switching indeterminate mode or replacing drawables later does not recolor the bar.
 */
package zalnovel.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import zalnovel.core.SessionManager;
import zalnovel.model.Theme;

public class SBProgressBar extends ProgressBar {
    public SBProgressBar(Context context) {
        super(context);
        applyTheme();
    }

    private void applyTheme() {
        if(!isInEditMode()){
            Theme theme = SessionManager.getTheme(getContext());
            if(theme != null) {
                // SRC_IN replaces the drawable's colors while keeping its alpha shape.
                if(isIndeterminate()){
                    if(getIndeterminateDrawable() != null)
                        getIndeterminateDrawable().setColorFilter(theme.getSecondary(), PorterDuff.Mode.SRC_IN);
                }else {
                    Drawable drawable = getProgressDrawable();
                    // The layer with the progress id is tinted (layer 1 when no such id exists), so
                    // the background layer stays untinted; other drawable types are left alone.
                    if(drawable instanceof LayerDrawable){
                        LayerDrawable layers = (LayerDrawable) drawable;
                        Drawable progress = layers.findDrawableByLayerId(android.R.id.progress);
                        if(progress == null)
                            progress = layers.getDrawable(1);
                        progress.setColorFilter(theme.getSecondary(), PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }
    }

    public SBProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public SBProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

    @TargetApi(21)
    public SBProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTheme();
    }
}
