package app;

import zalnovel.barbosasm.R;

/**
 * The attribute arrays the custom views read with obtainStyledAttributes, taken from the
 * declare-styleable entries of res/values/attrs.xml.
 */
public final class AttrStyleables {
    /**
     * Each field points to the same array as its R.styleable entry, so R.styleable's index
     * constants apply to it.
     */
    public static final int[] CircleIndicator = R.styleable.CircleIndicator;
    public static final int[] SBSquaredButton = R.styleable.SBSquaredButton;
    public static final int[] TransitionImageView = R.styleable.TransitionImageView;

    private AttrStyleables() {
    }
}
