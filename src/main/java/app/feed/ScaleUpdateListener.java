/*
 * Drives a view's size from a rebound spring: on every spring update both X and Y scale take the
 * spring's current value, so a value of 1.0 means natural size.
 */
package app.feed;

import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

class ScaleUpdateListener extends SimpleSpringListener {
    final PostAdapter adapter;

    final View view;

    ScaleUpdateListener(PostAdapter postAdapter, View view2) {
        adapter = postAdapter;
        view = view2;
    }

    @Override
    public void onSpringUpdate(Spring valueUpdate) {
        view.setScaleY((float) valueUpdate.getCurrentValue());
        view.setScaleX((float) valueUpdate.getCurrentValue());
    }
}
