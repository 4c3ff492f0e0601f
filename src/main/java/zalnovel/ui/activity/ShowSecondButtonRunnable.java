/*
 * Re-enables the camera switch button unless the camera activity is already finishing.
 */
package zalnovel.ui.activity;

class ShowSecondButtonRunnable implements Runnable {
    final SBCameraActivity activity;

    ShowSecondButtonRunnable(SBCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.switchButton.setEnabled(true);
        }
    }
}
