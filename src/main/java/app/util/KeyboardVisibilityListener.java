package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Follows the soft keyboard of one activity at a time: the keyboard counts as shown while the
 * visible part of the window is shorter than the root view by more than a quarter.
 */
public class KeyboardVisibilityListener {

    public interface OnVisibilityChanged {
        void onVisibilityChanged(boolean visible);
    }

    private static View rootView;
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private static boolean visible;

    public static void register(Activity activity, OnVisibilityChanged listener) {
        // The state is static, so the previous activity's listener is removed first. Call
        // unregister when the activity goes, or these fields keep its views.
        unregister();
        rootView = activity.findViewById(android.R.id.content);
        layoutListener = () -> {
            Rect frame = new Rect();
            rootView.getWindowVisibleDisplayFrame(frame);
            int height = rootView.getRootView().getHeight();
            // Example: a root of 2000 px with frame.bottom at 1200 leaves 800, which is more than
            // 500, so the keyboard counts as shown.
            boolean shown = height - frame.bottom > height / 4;
            // Only changes are reported. Since visible starts false, an initially hidden keyboard
            // is never reported.
            if (shown != visible) {
                visible = shown;
                listener.onVisibilityChanged(shown);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void unregister() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            rootView = null;
            layoutListener = null;
        }
        visible = false;
    }

    public static boolean isVisible() {
        return visible;
    }
}
