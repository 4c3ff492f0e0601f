// Plain stand-in for the unserved CameraKit camera library: no camera device is opened; b() (start), d() (stop) and
// toggleFacing() do nothing, and a capture hands back a plain grey JPEG the size of the view.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraView extends FrameLayout {
    private CameraListener listener;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the preview. */
    public void b() {
    }

    /** Stops the preview. */
    public void d() {
    }

    /** Switches between the back and the front camera. */
    public void toggleFacing() {
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    public void captureImage() {
        Bitmap picture = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.RGB_565);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        post(() -> listener.onPictureTaken(jpeg.toByteArray()));
    }
}
