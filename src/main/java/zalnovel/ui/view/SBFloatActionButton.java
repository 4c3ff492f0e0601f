/*
 * A floating action button whose background tint is set at construction to the session theme's
 * primary color. ColorStateList.valueOf applies that color for every state. In the layout editor,
 * or when no theme is returned, the button keeps its default tint.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import zalnovel.core.SessionManager;
import zalnovel.model.Theme;

public class SBFloatActionButton extends FloatingActionButton {
    public SBFloatActionButton(Context context) {
        super(context);
        applyTheme();
    }

    private void applyTheme() {
        // Each constructor calls this after super, so the tint overrides any tint set from XML
        // attributes.
        if(!isInEditMode()){
            Theme theme = SessionManager.getTheme(getContext());
            if(theme != null) {
                setBackgroundTintList(ColorStateList.valueOf(theme.getPrimary()));
            }
        }
    }

    public SBFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public SBFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

}
