/*
 * A radio button whose button is tinted from the session theme at construction: the secondary
 * color when checked and the theme's default color otherwise. In the layout editor, or when no
 * theme is returned, the stock tint stays.
 */
package zalnovel.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import zalnovel.core.SessionManager;
import zalnovel.model.Theme;

public class SBRadioButton extends AppCompatRadioButton {
    public SBRadioButton(Context context) {
        super(context);
        applyTheme();
    }

    /**
     * setSupportButtonTintList comes from AppCompat, so the tint itself does not depend on the
     * Lollipop annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTheme() {
        if(!isInEditMode()){
            Theme theme = SessionManager.getTheme(getContext());
            if(theme != null) {
                // Order matters: ColorStateList takes the first matching entry, and the empty
                // default set matches every state, so it goes last.
                int [][] states = new int [2][];
                states[0] = new int[]{android.R.attr.state_checked};
                states[1] = new int[0]; //default
                int [] colors = new int[2];
                colors[0] = theme.getSecondary();
                colors[1] = theme.getDefaultColor();
                setSupportButtonTintList(new ColorStateList(states, colors));
            }
        }
    }

    public SBRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public SBRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

}
