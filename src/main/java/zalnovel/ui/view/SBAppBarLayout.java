/*
 * An AppBarLayout that, outside the layout editor, paints its background once at construction with
 * the primary color of the theme SessionManager returns for its context. When no theme is
 * returned, it keeps its default background.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

import zalnovel.core.SessionManager;
import zalnovel.model.Theme;

@Deprecated
public class SBAppBarLayout extends AppBarLayout {
    public SBAppBarLayout(Context context) {
        super(context);
        applyTheme();
    }

    private void applyTheme() {
        // isInEditMode skips the session lookup while rendering in the layout editor preview.
        if(!isInEditMode()){
            Theme theme = SessionManager.getTheme(getContext());
            if(theme != null) {
                setBackgroundColor(theme.getPrimary());
            }
        }
    }


    public SBAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

}
