/*
 * Logs an account out on a background thread, then finishes the profile fragment's activity and
 * restarts the app. The application context is captured on the main thread in onPreExecute, before
 * the work starts, so that a context is still at hand if the fragment has lost its own by the time
 * onPostExecute runs.
 */
package app.group.members;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import app.util.AccountLogout;
import app.util.AndroidUtils;

class RemoveAccountTask extends AsyncTask<Void, Void, Void> {
    final UserProfileFragment fragment;
    final Account account;
    private Context appContext;

    RemoveAccountTask(UserProfileFragment fragment, Account account) {
        super();
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    protected void onPreExecute() {
        Context context = fragment.getContext();
        if (context != null)
            appContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AccountLogout.logout(fragment.getContext(), account);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (fragment.getActivity() != null)
            fragment.getActivity().finish();
        // Prefers the fragment's current context and falls back to the application context saved
        // in onPreExecute.
        Context context = fragment.getContext() != null ? fragment.getContext() : appContext;
        AndroidUtils.restartApp(context);
    }
}
