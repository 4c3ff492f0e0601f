/*
 * Hosts NotificationsFragment under its class name as tag and gives the other screens refresh,
 * badge and message methods that find it by that tag. Started with a notification id, it also asks
 * NotificationManager for that notification, and the onNotification callback opens it unless the
 * activity is finishing.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.profile.NotificationsFragment;
import app.social.NotificationManager;
import app.util.AnalyticsTracker;

import zalnovel.barbosasm.R;
import zalnovel.model.Notification;

/**
 * Notification center on its own (NotificationsFragment); the tab fragments reach its tabs through
 * this activity. Opened from a push that names one notification, it also fetches and opens that
 * notification.
 */
public class NewNotificationActivity extends ToolbarActivity implements NotificationManager.NotificationCallback {

    /**
     * Key shared by createIntent, which writes it, and onCreate, which reads it.
     */
    private static final String EXTRA_NOTIFICATION_ID = "zalnovel.notification.extras.NOTIFICATION_ID";

    public static Intent createIntent(Context context, String notificationId) {
        // NEW_TASK is always added, so the intent can be started from a context that is not an
        // activity.
        return new Intent(context, NewNotificationActivity.class)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void trackNotificationClick(Context context, Notification notification) {
        // Records a fixed action whose Source value is the notification list.
        AnalyticsTracker.trackActionWithValue(context, "Acessar notificações", "Source", "Notification list");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarContent(R.layout.activity_new_notification);

        // The fragment and the fetch run on first creation only; after recreation the restored
        // fragment keeps its tag and the notification is not fetched again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notification_container, new NotificationsFragment(), NotificationsFragment.class.getName())
                    .commit();
            String id = getIntent().getStringExtra(EXTRA_NOTIFICATION_ID);
            // Without the extra the id is null and the screen only shows the list.
            if (id != null) {
                new NotificationManager().fetchNotification(this, id, this);
            }
        }
    }

    @Override
    public void onNotification(@NonNull Notification notification) {
        // The answer can arrive after the user has left; a finishing activity does not open the
        // notification.
        if (!isFinishing()) {
            NotificationManager.openNotification(this, notification);
        }
    }

    private NotificationsFragment tabs() {
        // The tag matches the one used in onCreate; the three public methods below need that
        // fragment to have been added.
        return (NotificationsFragment) getSupportFragmentManager().findFragmentByTag(NotificationsFragment.class.getName());
    }

    public void refreshTabFragments() {
        tabs().refreshTabFragments();
    }

    /**
     * The position picks a tab and the count is the badge number put on it.
     */
    public void updateTabBadge(int position, int count) {
        tabs().setTabBadge(position, count);
    }

    public void sendTabMessage(int position, String message) {
        // Hands the message to the tab fragment at the given position.
        tabs().updateTabFragments(position, message);
    }
}
