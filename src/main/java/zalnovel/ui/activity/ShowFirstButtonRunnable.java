/*
 * Re-enables the camera capture button unless the camera activity is already finishing.
 */
package zalnovel.ui.activity;

class ShowFirstButtonRunnable implements Runnable {
    final SBCameraActivity activity;

    ShowFirstButtonRunnable(SBCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.captureButton.setEnabled(true);
        }
    }
}
