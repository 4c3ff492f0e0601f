package zalnovel.ui.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import app.composer.FingerprintDialogFragment;
import app.social.AuthService;
import app.social.NetworkService;
import app.social.UserRepository;
import app.util.WebLoginController;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;

/**
 * Launcher, splash and login screen; also the AccountManager login screen of AccountAuthenticator.
 * After the logo animation an existing account goes on with its token; otherwise the network step,
 * then the credentials or single sign-on login create the account. Both paths end in the terms
 * check (AwesomeLoginTermsListener) before the posts screen.
 */
public class AwesomeLoginActivity extends AppCompatActivity implements WebLoginController.SessionListener {

    EditText emailField;
    TextInputLayout passwordField;
    Button loginButton;
    View networkContainer;
    View authContainer;
    View findYourUrl;
    Thread cleanThread;

    private EditText networkField;
    private TextView errorView;
    private View loading;
    private View form;
    private WebView webView;
    private Spring spring;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awesome_login);
        emailField = findViewById(R.id.login_email);
        passwordField = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_button);
        networkContainer = findViewById(R.id.login_network_container);
        authContainer = findViewById(R.id.login_auth_container);
        findYourUrl = findViewById(R.id.login_find_your_url);
        networkField = findViewById(R.id.login_network);
        errorView = findViewById(R.id.login_error);
        loading = findViewById(R.id.login_loading);
        form = findViewById(R.id.login_form);
        webView = findViewById(R.id.login_web);

        // The same button first checks the network, then submits the credentials.
        loginButton.setOnClickListener(v -> {
            if (authContainer.getVisibility() == View.VISIBLE) {
                submitCredentials();
            } else {
                checkNetwork();
            }
        });
        findViewById(R.id.login_cas).setOnClickListener(v -> {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setVisibility(View.VISIBLE);
            WebLoginController.create().start(webView, this);
        });
        View fingerprint = findViewById(R.id.login_fingerprint);
        fingerprint.setVisibility(FingerprintDialogFragment.hasCredentials(this) ? View.VISIBLE : View.GONE);
        fingerprint.setOnClickListener(v -> FingerprintDialogFragment.newInstance(new PreferencesLoadCallback(this))
                .show(getSupportFragmentManager(), "fingerprint"));

        // Splash: the logo springs to full size; LoginListener then checks the accounts.
        View logo = findViewById(R.id.login_logo);
        spring = SpringSystem.create().createSpring().setCurrentValue(0.5);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring s) {
                logo.setScaleX((float) s.getCurrentValue());
                logo.setScaleY((float) s.getCurrentValue());
            }
        });
        spring.addListener(new LoginListener(this));
        spring.setEndValue(1);
    }

    @Override
    protected void onDestroy() {
        spring.destroy();
        super.onDestroy();
    }

    @Nullable
    private Account getAccount() {
        Account[] accounts = AccountManager.get(this).getAccountsByType(getString(R.string.authenticator));
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * A saved account goes on with its token, unless AccountManager sent the user here to log in
     * again.
     */
    void checkAccountsOrContinue() {
        if (getAccount() != null && !getIntent().hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)) {
            fetchAuthToken(false);
        } else {
            showForm();
        }
    }

    private void showForm() {
        dismissLoading();
        form.setVisibility(View.VISIBLE);
        // With no account, data left by an earlier session is cleared and first-run users see the
        // onboarding.
        if (getAccount() == null && cleanThread == null) {
            cleanThread = new DelayedLoginThread(this);
            cleanThread.start();
            OnboardActivity.startOnce(this);
        }
    }

    private void checkNetwork() {
        String url = networkField.getText().toString().trim();
        if (url.isEmpty()) {
            showError(getString(R.string.login_field_required));
            return;
        }
        showError(null);
        showLoading();
        SessionManager.setPreferredNetworkUrl(url);
        NetworkService.saveNetworkOrigin(this, saved -> AuthService.fetchProfile(this, new LoginStatusCallback(this)));
    }

    void submitCredentials() {
        String email = emailField.getText().toString();
        String password = passwordField.getEditText().getText().toString();
        if (email.trim().isEmpty() || password.isEmpty()) {
            showError(getString(R.string.login_field_required));
            return;
        }
        showError(null);
        showLoading();
        loginButton.setEnabled(false);
        AuthService.loginWithCredentials(this, email, password, new LoginResultCallback(this));
    }

    @Override
    public void onSessionId(String sessionId) {
        showLoading();
        AuthService.loginSingleSignOn(this, sessionId, new LoginResultCallback(this));
    }

    /**
     * Stores the account built by LoginResultCallback, answers AccountManager if it asked, and
     * offers to keep typed credentials behind the fingerprint before going on.
     */
    void saveAccount(Intent intent) {
        AccountManager am = AccountManager.get(this);
        Account account = new Account(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        String password = intent.getStringExtra("USER_PASS");
        if (!am.addAccountExplicitly(account, password, null)) {
            am.setPassword(account, password);
        }
        am.setAuthToken(account, "Full Access", intent.getStringExtra(AccountManager.KEY_AUTHTOKEN));
        am.setUserData(account, "PARAM_RENEW_TOKEN", intent.getStringExtra("PARAM_RENEW_TOKEN"));
        AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onResult(intent.getExtras());
        }
        setResult(RESULT_OK, intent);
        if (!password.isEmpty() && !Boolean.TRUE.equals(passwordField.getTag())
                && FingerprintManagerCompat.from(this).hasEnrolledFingerprints()) {
            FingerprintDialogFragment.newInstance(new SaveCredentialsListener(this)).show(getSupportFragmentManager(), "fingerprint");
        } else {
            fetchAuthToken(true);
        }
    }

    /**
     * Takes the account's token (AccountAuthenticator logs in again with the stored password when
     * none is cached), loads the user and checks the terms. A failure shows the error on the form,
     * or just the form when it came from the splash.
     */
    void fetchAuthToken(boolean fromForm) {
        Account account = getAccount();
        if (account == null) {
            showForm();
            return;
        }
        showLoading();
        AccountManager.get(this).getAuthToken(account, "Full Access", null, false, future -> {
            String token = null;
            try {
                Bundle result = future.getResult();
                token = result.getString(AccountManager.KEY_AUTHTOKEN);
                SessionManager.setRenewToken(result.getString("PARAM_RENEW_TOKEN", AccountManager.get(this).getUserData(account, "PARAM_RENEW_TOKEN")));
            } catch (Exception ignored) {
            }
            if (isFinishing()) {
                return;
            }
            if (token != null) {
                SessionManager.setAuthToken(token);
                UserRepository.loadUserSilently(this, false, new TermsLoginCallback(this, new AwesomeLoginTermsListener(this)));
            } else if (fromForm) {
                dismissLoading();
                loginButton.setEnabled(true);
                showError(errorMessageFor(-1));
            } else {
                showForm();
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Terms screen: 123 and 321 mean accepted; without acceptance the app does not go on.
        if (requestCode == 2) {
            if (resultCode == 123 || resultCode == 321) {
                new AwesomeLoginTermsListener(this).onAccepted();
            } else {
                finish();
            }
        }
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    void dismissLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Null hides the error line.
     */
    void showError(@Nullable String message) {
        errorView.setText(message);
        errorView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    void showServerError(String description) {
        new AlertDialog.Builder(this).setMessage(description).setPositiveButton(android.R.string.ok, null).show();
    }

    String errorMessageFor(int httpStatusCode) {
        switch (httpStatusCode) {
            case -1:
                return getString(R.string.error_poorConnection);
            case 400:
            case 401:
            case 403:
            case 404:
                return getString(R.string.login_error_credentials);
            default:
                return getString(R.string.error_default);
        }
    }

    /**
     * The server's "error" text when its reply carries one, otherwise the mapped message.
     */
    String extractErrorMessage(String message, @Nullable String description) {
        try {
            String error = new JSONObject(description).optString("error");
            return error.isEmpty() ? message : error;
        } catch (Exception e) {
            return message;
        }
    }
}
