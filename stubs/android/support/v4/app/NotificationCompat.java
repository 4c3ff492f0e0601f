// Stand-in for the one old support-library type (com.android.support:support-compat) that OneSignal 3.16.1's API
// names: NotificationExtenderService.OverrideSettings.extender. It only holds what PriorityExtender calls, so the
// extender compiles against the served OneSignal. At run time OneSignal 3.16.1 builds its notifications with the real
// support library (not added here); that library, or a jetified OneSignal, replaces this file.
package android.support.v4.app;

public class NotificationCompat {
    public static final int PRIORITY_HIGH = 1;

    public interface Extender {
        Builder extend(Builder builder);
    }

    public static class Builder {
        int priority;

        public Builder setPriority(int pri) {
            priority = pri;
            return this;
        }
    }
}
