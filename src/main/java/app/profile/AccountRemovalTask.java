/*
 * Signs the given account out off the main thread. Then, back on the main thread, it closes the
 * fragment's activity if it still has one and restarts the app.
 */
package app.profile;

import android.accounts.Account;
import android.os.AsyncTask;

import app.util.AccountLogout;
import app.util.AndroidUtils;

class AccountRemovalTask extends AsyncTask<Void, Void, Void> {
    final UserMenuFragment fragment;
    final Account account;

    AccountRemovalTask(UserMenuFragment fragment, Account account) {
        super();
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AccountLogout.logout(fragment.getContext(), account);
        return null;
    }

    @Override
    protected void onPostExecute(Void avoid) {

        // The activity is null once the fragment is detached.
        if (fragment.getActivity() != null)
            fragment.getActivity().finish();

        AndroidUtils.restartApp(fragment.getContext());
    }
}
