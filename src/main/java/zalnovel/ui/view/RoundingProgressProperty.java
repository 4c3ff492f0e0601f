/*
 * An animatable Float property that forwards values to setRoundingProgress on TransitionImageView
 * targets and ignores every other view.
 */
package zalnovel.ui.view;

import android.util.Property;
import android.view.View;

class RoundingProgressProperty extends Property<View, Float> {
    RoundingProgressProperty(Class<Float> type, String name) {
        super(type, name);
    }

    @Override
    public void set(View object, Float value) {
        if(object instanceof TransitionImageView)
            ((TransitionImageView)object).setRoundingProgress(value);
    }

    /**
     * Always returns null, so the current value cannot be read back.
     */
    @Override
    public Float get(View object) {
        return null;
    }
}
