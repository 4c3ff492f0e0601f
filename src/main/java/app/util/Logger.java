package app.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logs to logcat and reports handled errors to Crashlytics, when Firebase has been started.
 */
public class Logger {
    private static final String TAG = "barbosasm";

    public static void logException(Throwable throwable) {
        // Crashlytics is reported to through report(), which swallows the not-started case.
        Log.e(TAG, throwable.getMessage(), throwable);
        report(throwable);
    }

    /**
     * Uses the caller's tag instead of TAG; the throwable still goes to Crashlytics.
     */
    public static void logError(Throwable throwable, String tag, String message) {
        Log.e(tag, message, throwable);
        report(throwable);
    }

    /**
     * Debug messages go only to logcat, never to Crashlytics.
     */
    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    private static void report(Throwable throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (IllegalStateException notStarted) {
            // Firebase is not initialized in this process, so there is nowhere to report to.
        }
    }
}
