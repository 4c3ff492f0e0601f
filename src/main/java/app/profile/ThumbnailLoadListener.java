/*
 * Image-loader callback that puts a loaded bitmap into ProfileFragment's avatar view under a
 * translucent black layer (alpha 0x4d, about 30%). It is the same treatment AvatarLoadListener
 * gives the menu avatar.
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

class ThumbnailLoadListener extends SimpleImageLoadingListener {
    final ProfileFragment owner;

    ThumbnailLoadListener(ProfileFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        try {
            // A finishing activity is skipped outright. A detached fragment makes getResources
            // throw IllegalStateException, which the catch below absorbs.
            if (owner.getActivity() == null || owner.getActivity().isFinishing()) {
                return;
            }
            Drawable blurred = new BitmapDrawable(owner.getResources(), bitmap);
            Drawable layTransparency = new ColorDrawable(Color.parseColor("#4d000000"));
            Drawable[] layers = new Drawable[]{blurred, layTransparency};
            // The tint layer is drawn last, so it lies over the bitmap.
            Drawable drawable = new LayerDrawable(layers);
            owner.avatar.setImageDrawable(drawable);
        }
        catch (IllegalStateException illegalStateException) {
            // empty catch block
        }
    }
}
