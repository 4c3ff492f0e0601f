/*
 * Broadcasts two profile events: a changed user, sent whole as a Parcelable, and a follow or
 * unfollow of a user by remote id, together with the new followed state.
 */
package zalnovel.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import zalnovel.model.User;

public class ProfileSyncHelper {

    public static final String ACTION_USER_FOLLOWED_OR_UNFOLLOWED =
            "zalnovel.extras.ACTION_USER_FOLLOWED_OR_UNFOLLOWED";

    public static final String ACTION_USER_CHANGED =
            "zalnovel.extras.ACTION_USER_CHANGED";

    public static final String EXTRA_USER_REMOTE_ID =
            "zalnovel.extras.USER_REMOTE_ID";

    public static final String EXTRA_USER_FOLLOWED =
            "zalnovel.extras.USER_FOLLOWED";

    public static void sendUserChanged(@NonNull Context context, @NonNull User user) {
        Intent intent = new Intent(ACTION_USER_CHANGED);
        // The same extra key holds a Parcelable User here but an int in the follow broadcast, so
        // receivers must read it according to the action.
        intent.putExtra(EXTRA_USER_REMOTE_ID, (Parcelable) user);
        context.sendBroadcast(intent);
    }

    public static void sendFollowChanged(@NonNull Context context,
                                         int userRemoteId, boolean followed) {
        Intent intent = new Intent(ACTION_USER_FOLLOWED_OR_UNFOLLOWED);
        intent.putExtra(EXTRA_USER_REMOTE_ID, userRemoteId);
        intent.putExtra(EXTRA_USER_FOLLOWED, followed);
        context.sendBroadcast(intent);
    }
}
