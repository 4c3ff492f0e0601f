/*
 * Background thread that waits 400 ms and then logs the account out. In every case it clears the
 * activity's cleanThread reference.
 */
package zalnovel.ui.activity;

import app.util.AccountLogout;

class DelayedLoginThread extends Thread {
    final AwesomeLoginActivity activity;

    DelayedLoginThread(AwesomeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            sleep(400);
            AccountLogout.logout(activity, null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after logout, after an interrupt, or if logout throws.
            activity.cleanThread = null;
        }
    }
}
