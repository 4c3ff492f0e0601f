/*
 * A TextInputLayout whose theme is applied only when applyTheme is called, since no constructor
 * calls it. applyTheme does nothing until an EditText is attached. It colors the field's
 * background and its hint with the theme's secondary color.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import zalnovel.core.SessionManager;
import zalnovel.model.Theme;

public class SBTextInputLayout extends TextInputLayout {
    public SBTextInputLayout(Context context) {
        super(context);
    }

    public void applyTheme() {
        if(!isInEditMode()){
            Theme theme = SessionManager.getTheme(getContext());
            if(theme != null && getEditText() != null) {
                // mutate gives this EditText its own drawable state, so the filter does not spread
                // to other views sharing the same background resource.
                Drawable drawable = getEditText().getBackground().mutate();
                drawable.setColorFilter(theme.getSecondary(), PorterDuff.Mode.SRC_ATOP);
                // valueOf uses the secondary color for the hint in every state, focused or not.
                setHintTextColor(ColorStateList.valueOf(theme.getSecondary()));
            }
        }
    }

    public SBTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SBTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
