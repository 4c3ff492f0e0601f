/*
 * Starts a camera capture that writes straight into a new MediaStore image entry. startCapture
 * checks for a camera and a capture activity, creates the entry, passes its URI as the output
 * target and launches the camera for a result. getPhotoUri then returns that URI, so it must be
 * read after startCapture and refers to the most recent capture.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;

public class CameraCapture {

    private Uri photoUri;
    private Context context;

    public CameraCapture(Context context) {
        this.context = context;
    }

    private boolean hasCamera() {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA) && AndroidUtils.isIntentAvailable(context, MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public void startCapture(int requestCode, Activity activity) throws IOException, UnsupportedOperationException {
        // Both the camera feature and an activity for the capture action must exist; otherwise the
        // call throws before any image entry is created.
        if (!hasCamera()) {
            throw new UnsupportedOperationException("Camera not abailable");
        }

        Intent intent = createCaptureIntent(activity);
        launchCapture(intent, requestCode, activity);
    }

    private Intent createCaptureIntent(Context context) throws IOException {
        final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // Cria o caminho da foto
        photoUri = createImageUri(context);
        // Coloca a URI no Intent
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 14); //14 é SCREEN_ORIENTATION_LOCKED
        }

        return intent;
    }

    public static Uri createImageUri(Context context) throws IOException {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        ContentResolver resolver = context.getContentResolver();
        // Inserting an image/jpeg row gives a content URI the camera can write to; the entry
        // exists before any photo is taken.
        Uri photoUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return photoUri;
    }

    private void launchCapture(Intent intent, int requestCode, Activity activity) {
        activity.startActivityForResult(intent, requestCode);
    }

    public Uri getPhotoUri() {
        return photoUri;
    }
}
