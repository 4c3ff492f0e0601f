/*
 * Runs on the UI thread after a photo is saved. It restores the preview controls and re-enables
 * the capture button, but only if the camera activity is not finishing.
 */
package zalnovel.ui.activity;

class EnableCameraButtonRunnable implements Runnable {
    final SavePhotoRunnable task;

    EnableCameraButtonRunnable(SavePhotoRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.owner.activity.isFinishing()) {
            task.owner.activity.cameraView.d();
            task.owner.activity.showPreviewControls();
            task.owner.activity.captureButton.setEnabled(true);
        }
    }
}
