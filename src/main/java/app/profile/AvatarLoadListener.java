/*
 * Image-loader callback that shows a loaded avatar bitmap in UserMenuFragment's avatarView, under
 * a translucent black layer (alpha 0x4d, about 30%) that darkens it.
 */
package app.profile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class AvatarLoadListener extends SimpleImageLoadingListener {
    final UserMenuFragment fragment;

    AvatarLoadListener(UserMenuFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        try {
            // Skipped when the screen is gone. getResources on a detached fragment throws
            // IllegalStateException, which the catch below absorbs.
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) return;

            Drawable blurred = new BitmapDrawable(fragment.getResources(), bitmap);
            Drawable layTransparency = new ColorDrawable(Color.parseColor("#4d000000"));
            Drawable[] layers = new Drawable[] {blurred, layTransparency};
            // LayerDrawable paints in array order, so the tint sits on top of the bitmap.
            Drawable drawable = new LayerDrawable(layers);
            fragment.avatarView.setImageDrawable(drawable);

        } catch (IllegalStateException ignored) {}
    }
}
