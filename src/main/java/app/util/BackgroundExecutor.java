package app.util;

import com.onesignal.OneSignal;

/**
 * Clears the app's pushed notifications from the tray; OneSignal does the work on its own
 * background thread. Run on logout and when the notification center opens.
 */
public class BackgroundExecutor {

    /**
     * Starts no task of its own; the one call only clears notifications.
     */
    public static void startInitTask() {
        OneSignal.clearOneSignalNotifications();
    }
}
