/*
 * Second half of a pulse. It shrinks the target by 0.05 on each axis over 700 ms, undoing the
 * growth from animateScaleThen, then runs the given end action.
 */
package app.group;

import android.view.View;

import androidx.core.view.ViewCompat;

class ScaleAnimationRunnable implements Runnable {

    final GroupLoadFragment owner;
    final View target;
    final Runnable endAction;

    ScaleAnimationRunnable(GroupLoadFragment owner, View target, Runnable endAction) {
        this.owner = owner;
        this.target = target;
        this.endAction = endAction;
    }

    @Override
    public void run() {
        ViewCompat.animate(target).scaleXBy(-0.05f).scaleYBy(-0.05f).withLayer()
                .setDuration(700)
                .withEndAction(endAction)
                .start();
    }
}
