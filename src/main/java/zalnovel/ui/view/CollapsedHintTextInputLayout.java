/*
 * Extends Material TextInputLayout so the hint can be kept collapsed. While hintAnimationEnabled
 * is false, every invalidate() calls the superclass's private collapseHint method through
 * reflection.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;

public class CollapsedHintTextInputLayout extends TextInputLayout {

    protected boolean hintAnimationEnabled = true;
    Method collapseHintMethod;

    public CollapsedHintTextInputLayout(Context context) {
        super(context);

        loadCollapseMethod();
    }

    public CollapsedHintTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadCollapseMethod();
    }

    public CollapsedHintTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadCollapseMethod();
    }

    /**
     * If the reflective lookup fails, the exception is printed and collapseHintMethod stays null,
     * and invalidate then catches the exception this causes.
     */
    void loadCollapseMethod() {
        setHintAnimationEnabled(hintAnimationEnabled);
        try {
            Class<?>[] paramTypes = new Class<?>[1];
            paramTypes[0] = boolean.class;
            collapseHintMethod = TextInputLayout.class.getDeclaredMethod("collapseHint", paramTypes);
            collapseHintMethod.setAccessible(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();

        try {
            if (!hintAnimationEnabled) {
                collapseHintMethod.invoke(this, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the flag. Passing false makes each later invalidate() invoke collapseHint with
     * false, so nothing changes until the next invalidate().
     */
    public void setCollapseHint(boolean collapse) {
        hintAnimationEnabled = collapse;
    }
}
