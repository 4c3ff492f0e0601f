/*
 * Once the user profile loads, initialises the Wootric SDK for the posts activity, sets the user's
 * email as the end-user email and triggers a survey. A load error does nothing, so no survey is
 * started.
 */
package zalnovel.ui.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wootric.androidsdk.Wootric;

import app.social.UserRepository;

import zalnovel.model.User;

class WootricSurveyListener implements UserRepository.UserLoadCallback {
    final PostsActivity activity;

    WootricSurveyListener(PostsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUser(@NonNull User u) {
        final Wootric wootric = Wootric.init(activity,
                "YOUR_WOOTRIC_CLIENT_ID",
                "YOUR_WOOTRIC_ACCOUNT_TOKEN");
        wootric.setEndUserEmail(u.getEmail());
        wootric.survey();
    }

    @Override
    public void onError(int errorCode, @Nullable String errorMessage) {
    }
}
