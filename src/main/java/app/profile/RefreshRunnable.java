/*
 * Runnable that asks the held ProfileFragment to try showing its photo picker.
 */
package app.profile;

class RefreshRunnable implements Runnable {
    final ProfileFragment target;

    RefreshRunnable(ProfileFragment target) {
        this.target = target;
    }

    @Override public void run() {
        target.tryShowPhotoPicker();
    }
}
