/*
 * Lets the user pick one of three reasons for reporting a post and send the report. The three
 * radio buttons act as one toggled choice driven by clicks on their rows, and the next button is
 * visible only while one is checked. Pressing next sends the report through RequestHelper2 behind
 * a non-cancellable progress dialog. onResult closes the dialog and then either shows an error or
 * finishes the host with RESULT_OK. A connectivity listener, held from onStart to onStop, shows an
 * indefinite snackbar while offline.
 */
package app.composer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import app.social.RequestHelper2;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;
import app.util.Logger;

import zalnovel.barbosasm.R;
import zalnovel.callback.CallbackManager;

public class ReportPostFragment extends Fragment implements View.OnClickListener, RequestHelper2.BooleanResultCallback,
        CallbackManager.Listener {
    private RadioButton firstOptionCheck;
    private RadioButton secondOptionCheck;
    private RadioButton lastOptionCheck;
    private Button nextButton;
    private ProgressDialog sendingDialog;
    private Snackbar snackbar;
    private CallbackManager networkCallbackRegistry;

    public static ReportPostFragment newInstance(int postId) {
        Bundle args = new Bundle();
        args.putInt("zalnovel.extras.report.POST_ID", postId);

        ReportPostFragment fragment = new ReportPostFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Assumes showSendingDialog already created the dialog, which submitReport does before
     * sending.
     */
    private void dismissSendingDialog() {
        sendingDialog.dismiss();
    }

    private void registerNetworkCallback() {
        if (networkCallbackRegistry == null) {
            networkCallbackRegistry = CallbackManager.register(this, getContext());
        }
        // Applies the current state right away, so the offline snackbar appears even if the
        // connection was already down when the fragment started.
        onConnectivityChanged(AndroidUtils.isActiveNetworkConnected(getContext()));
    }

    /**
     * Offline, it returns without feedback beyond the snackbar. The reason defaults to
     * "classified" (the first option), becomes "not_network" if the second is checked, and becomes
     * "company_value" if the last is checked, because the last check overrides the earlier ones.
     */
    private void submitReport() {
        if (!AndroidUtils.isActiveNetworkConnected(getContext())) {
            return;
        }

        showSendingDialog();
        String reason = secondOptionCheck.isChecked() ? "not_network" : "classified";
        reason = lastOptionCheck.isChecked() ? "company_value" : reason;

        int postId = getArguments().getInt("zalnovel.extras.report.POST_ID");
        RequestHelper2.reportPost(getContext(), postId, reason, this);
        AnalyticsTracker.trackActionWithValue(getContext(), "Denúncia enviada", "ID do post", postId);
    }

    /**
     * The dialog is built once and reused for later attempts; it cannot be cancelled by back or by
     * an outside touch, so it stays until onResult.
     */
    private void showSendingDialog() {
        if (sendingDialog == null) {
            sendingDialog = new ProgressDialog(getContext());
            sendingDialog.setMessage(getString(R.string.sending_report_message));
            sendingDialog.setCancelable(false);
            sendingDialog.setCanceledOnTouchOutside(false);
        }

        sendingDialog.show();
    }

    private void updateNextButton() {
        if (!firstOptionCheck.isChecked() && !secondOptionCheck.isChecked() && !lastOptionCheck.isChecked()) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    private void unregisterNetworkCallback() {
        try {
            if (networkCallbackRegistry != null) {
                networkCallbackRegistry.unregister(getContext());
                // Cleared so the next onStart registers a fresh callback.
                networkCallbackRegistry = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onResult(boolean isSuccess) {
        if (getActivity() == null) {
            return;
        }
        dismissSendingDialog();
        if (!isSuccess) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.error_default)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Only one no-connection snackbar is kept; reconnecting dismisses it if it is still shown
        // or queued.
        if (!connected) {
            if (snackbar == null || !snackbar.isShownOrQueued()) {
                snackbar = AndroidUtils.makeSnackbarFromRes(getView(), R.string.noConnection);
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        } else if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking a row clears the other two and toggles its own, so a second click on the same
        // row unchecks it and hides next. For example, first then second leaves only second
        // checked. The next case reaches updateNextButton as well.
        switch (v.getId()) {
            case R.id.first_option:
                secondOptionCheck.setChecked(false);
                lastOptionCheck.setChecked(false);
                firstOptionCheck.setChecked(!firstOptionCheck.isChecked());
                AnalyticsTracker.trackActionWithValue(v.getContext(), "Motivo denuncia selecionado", "Motivo", getString(R.string.report_activity_first_option));
                break;
            case R.id.second_check:
                firstOptionCheck.setChecked(false);
                lastOptionCheck.setChecked(false);
                secondOptionCheck.setChecked(!secondOptionCheck.isChecked());
                AnalyticsTracker.trackActionWithValue(v.getContext(), "Motivo denuncia selecionado", "Motivo", getString(R.string.report_activity_second_option));
                break;
            case R.id.last_check:
                firstOptionCheck.setChecked(false);
                secondOptionCheck.setChecked(false);
                lastOptionCheck.setChecked(!lastOptionCheck.isChecked());
                AnalyticsTracker.trackActionWithValue(v.getContext(), "Motivo denuncia selecionado", "Motivo", getString(R.string.report_activity_last_option));
                break;
            case R.id.next:
                submitReport();
        }
        updateNextButton();
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_post, container, false);

        firstOptionCheck = v.findViewById(R.id.first_option_check);
        secondOptionCheck = v.findViewById(R.id.second_option_check);
        lastOptionCheck = v.findViewById(R.id.last_option_check);
        // Click listeners are set on the row views, while the checked state is read from the
        // separate check views.
        v.findViewById(R.id.first_option).setOnClickListener(this);
        v.findViewById(R.id.second_check).setOnClickListener(this);
        v.findViewById(R.id.last_check).setOnClickListener(this);
        nextButton = v.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerNetworkCallback();
    }

    @Override
    public void onStop() {
        unregisterNetworkCallback();
        super.onStop();
    }
}
