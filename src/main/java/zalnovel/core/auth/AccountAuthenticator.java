/*
 * Implements the Android account authenticator that AccountManager calls through
 * SocialAuthService. addAccount and any failed token request return an intent for
 * AwesomeLoginActivity rather than a result. getAuthToken first reuses a token cached by
 * AccountManager. Failing that, it logs in again with the stored password through AuthService.
 * Most other operations return null or a fixed answer.
 */
package zalnovel.core.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.social.AuthService;
import app.util.Logger;

import java.io.IOException;

import retrofit2.Response;

import zalnovel.ui.activity.AwesomeLoginActivity;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Overwritten at the start of each getAuthToken call by peekAuthToken, so a token from an
     * earlier call is never returned on its own.
     */
    private String authToken;
    private String renewToken;
    private Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * No account is created here; the bundle carries KEY_INTENT so the caller launches the login
     * screen, and the response is passed along for the activity to report back through.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        Intent intent = new Intent(context, AwesomeLoginActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);
        intent.putExtra("AUTH_TYPE", authTokenType);
        intent.putExtra("ACCOUNT_TYPE", accountType);

        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {


        AccountManager am = AccountManager.get(context);
        if (am != null) {
            authToken = am.peekAuthToken(account, authTokenType);

            // Covers both a missing token and an empty string; either leads to a fresh password
            // login.
            if (TextUtils.isEmpty(authToken)) {

                final String password = am.getPassword(account);
                // Without a stored password no login is attempted and the method falls through to
                // the login intent.
                if (password != null) {
                    try {
                        Response<JsonObject> result = AuthService.requestCredentialsLogin(context, account.name, password);
                        if (result.isSuccessful()) {
                            JsonObject jsonObject = result.body();
                            // Both keys are required; if either is missing, authToken stays empty
                            // and the user is prompted again.
                            if (jsonObject.has("access_token") && jsonObject.has("renew_token")) {
                                authToken = jsonObject.get("access_token").getAsString();
                                renewToken = jsonObject.get("renew_token").getAsString();
                            }
                        }
                    } catch (IOException e) {
                        // A network failure is only logged and ends the same way as a rejected
                        // login, with the login intent.
                        Logger.logException(e);
                    }
                }
            } else {
                // When the cached token is used, the renew token comes from account user data and
                // may be null if it was never stored.
                renewToken = am.getUserData(account, "PARAM_RENEW_TOKEN");
            }


            // For example, an empty peek followed by a successful login with both keys returns the
            // new tokens here, while a 401 response skips to the login intent below.
            if (!TextUtils.isEmpty(authToken)) {
                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                result.putString("PARAM_RENEW_TOKEN", renewToken);

                return result;
            }
        }

        // If we get here, then we couldn't get a token - so we
        // need to re-prompt the user for their credentials. We do that by creating
        // an intent to display the login activity.
        final Intent intent = new Intent(context, AwesomeLoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("ACCOUNT_TYPE", account.type);
        intent.putExtra("AUTH_TYPE", authTokenType);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The label shown for a token type is the type string itself.
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    /**
     * Reports every feature query as unsupported.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
