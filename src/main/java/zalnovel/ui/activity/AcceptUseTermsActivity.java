package zalnovel.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.social.AcceptApi;

import zalnovel.barbosasm.R;
import zalnovel.model.Term;
import zalnovel.model.Theme;

/**
 * Shows the network's terms of use; accepting them returns 123 or 321 (TermsAcceptedCallback),
 * leaving with back returns RESULT_CANCELED.
 */
public class AcceptUseTermsActivity extends AppCompatActivity {

    /**
     * Told that the terms must be shown (onTermsLoaded) or that nothing more is needed
     * (onAccepted).
     */
    public interface TermsCallback {
        void onTermsLoaded(Term terms);

        void onAccepted();
    }

    Term terms;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_use_terms);
        setSupportActionBar(findViewById(R.id.toolbar));
        Theme.applyActionBarColor(getSupportActionBar());
        Theme.applyStatusBarColor(this);

        terms = getIntent().getParcelableExtra("com.zalnovel.AcceptTermsActivity");
        if (terms != null && terms.getBody() != null) {
            ((TextView) findViewById(R.id.terms_body)).setText(Html.fromHtml(terms.getBody()));
        }
        // Started from the login screen, this is the user's first acceptance of the session.
        boolean firstLogin = getCallingActivity() != null
                && AwesomeLoginActivity.class.getName().equals(getCallingActivity().getClassName());
        findViewById(R.id.terms_accept).setOnClickListener(v -> {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.loading_message), true, true);
            AcceptApi.setAccepted(this, true, new TermsAcceptedCallback(this, firstLogin));
        });
    }
}
