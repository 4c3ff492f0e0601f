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

/**
 * Progress bar tinted with the theme secondary color once, in the constructor.
 */
public class SBProgressBar extends ProgressBar {
    public SBProgressBar(Context context) {
        super(context);
        applyTheme();
    }

    private void applyTheme() {
        if(!isInEditMode()){
            Theme theme = SessionManager.getTheme(getContext());
            if(theme != null) {
                // Only the drawable for the mode active at construction is tinted; switching modes
                // later shows the other drawable untinted.
                if(isIndeterminate()){
                    if(getIndeterminateDrawable() != null)
                        getIndeterminateDrawable().setColorFilter(theme.getSecondary(), PorterDuff.Mode.SRC_IN);
                }else {
                    Drawable drawable = getProgressDrawable();
                    // Layer 1 is assumed to be the progress layer, so background layer 0 stays
                    // untinted; other drawable types are left alone.
                    if(drawable instanceof LayerDrawable){
                        ((LayerDrawable)drawable).getDrawable(1).
                                setColorFilter(theme.getSecondary(), PorterDuff.Mode.SRC_IN);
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
