package zalnovel.ui.view;

import android.graphics.Bitmap;
import android.view.View;

class VisibilityLoadListener extends b.i.a.b.f.c_2 {
    final LinkView holder;

    VisibilityLoadListener(LinkView holder) {
        this.holder = holder;
    }

    @Override
    public void a(String imageUri, View view, b.i.a.b.a.b_2 failReason) {
        // The image view is hidden on a failed load, so no empty frame is shown.
        holder.imageView.setVisibility(View.GONE);
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        holder.imageView.setVisibility(View.VISIBLE);
    }
}
