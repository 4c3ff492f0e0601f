/*
 * A SBButton variant whose enabled background is tinted with the theme's secondary color instead
 * of the primary one. The disabled tint, the rounding attribute and the theme lookup all come from
 * SBButton.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import zalnovel.model.Theme;

public class SBSecondaryButton extends SBButton{
    public SBSecondaryButton(Context context) {
        super(context);
    }

    @Override
    protected int getThemeColor(@NonNull Theme theme){
        return theme.getSecondary();
    }

    public SBSecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SBSecondaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
