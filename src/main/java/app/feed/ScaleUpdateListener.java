package app.feed;

import android.view.View;

import b.c.a.f_2;
import b.c.a.h_2;

/**
 * Mirrors a spring-style value update onto both scale axes so the view grows uniformly.
 */
class ScaleUpdateListener extends f_2 {
    final PostAdapter adapter;

    final View view;

    ScaleUpdateListener(PostAdapter postAdapter, View view2) {
        adapter = postAdapter;
        view = view2;
    }

    @Override
    public void b(h_2 valueUpdate) {
        // The same value is applied to X and Y, keeping the aspect ratio fixed.
        view.setScaleY((float) valueUpdate.a());
        view.setScaleX((float) valueUpdate.a());
    }
}
