/*
 * After the user profile loads, saves it as the current session user and then loads the terms.
 * Both go to TermsCheckCallback, which ends in the shared TermsCallback. A profile load error
 * skips the terms check and reports accepted.
 */
package zalnovel.ui.activity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.social.AcceptApi;
import app.social.UserRepository;

import zalnovel.core.SessionManager;
import zalnovel.model.User;

class TermsLoginCallback implements UserRepository.UserLoadCallback {
    final Context context;
    final AcceptUseTermsActivity.TermsCallback callback;

    TermsLoginCallback(Context context, AcceptUseTermsActivity.TermsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onUser(@NonNull User u) {
        try {
            SessionManager.saveCurrentUser(context, u);
            AcceptApi.loadUser(context, new TermsCheckCallback(this, u));
        } catch(Exception e) {
            // An exception while saving the user or starting the terms load is only recorded, and
            // the callback is not called from here.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onError(int errorCode, @Nullable String errorMessage) {
        callback.onAccepted();
    }
}
