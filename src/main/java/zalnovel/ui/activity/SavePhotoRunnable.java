/*
 * Writes the captured photo bytes to a new JPEG in the cache directory, named by the current time
 * in milliseconds. It then posts EnableCameraButtonRunnable to the UI thread.
 */
package zalnovel.ui.activity;

import app.util.FileExtensionUtils;

import java.io.File;

class SavePhotoRunnable implements Runnable {
    final SBCameraActivity.CameraListener owner;
    final byte[] data;

    SavePhotoRunnable(SBCameraActivity.CameraListener owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        SBCameraActivity activity = owner.activity;
        // recordedFile is set on the activity before the write, so the activity points at the new
        // file.
        activity.recordedFile
                = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
        FileExtensionUtils.writeToFile(data, owner.activity.recordedFile);

        // The UI step is posted only after writeToFile returns.
        owner.activity.runOnUiThread(new EnableCameraButtonRunnable(this));
    }
}
