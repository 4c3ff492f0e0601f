// Stand-in for the unserved MaterialSearchView library: its view animation helper.
package com.miguelcatalan.materialsearchview.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimationUtil {
    /**
     * Fades the view out, telling the listener of start, end and cancel. At the end the view is hidden (GONE) and
     * its alpha restored, unless the listener's onAnimationEnd returns true.
     */
    public static void fadeOutView(final View view, int duration, final AnimationListener listener) {
        // The listener must not be null here; the library's helper accepts a null one.
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                if (!listener.onAnimationEnd(view)) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(view);
            }
        });
    }

    public interface AnimationListener {
        boolean onAnimationStart(View view);

        boolean onAnimationEnd(View view);

        boolean onAnimationCancel(View view);
    }
}
