/*
 * A checkbox whose button is tinted from the session theme at construction: the secondary color
 * when checked and the theme's default color otherwise. In the layout editor, or when no theme is
 * returned, the stock tint stays.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import zalnovel.core.SessionManager;
import zalnovel.model.Theme;

public class SBCheckBox extends AppCompatCheckBox {
    public SBCheckBox(Context context) {
        super(context);
        applyTheme();
    }

    private void applyTheme() {
        if(!isInEditMode()){
            Theme theme = SessionManager.getTheme(getContext());
            if(theme != null) {
                // ColorStateList uses the first entry whose states match. The empty set matches
                // everything, so it must come after state_checked, or checked boxes would get the
                // default color.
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

    public SBCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public SBCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

}
