/*
 * Lets the user pick one poll option and submit a vote. PollOptionAdapter reports selection
 * changes, which slide the confirm button in or out. Tapping the button shows a blocking progress
 * dialog, logs analytics and sends the vote through CommentRepository.sendLike. Its onLikeResult
 * closes the dialog and either shows an error snackbar, or returns the poll and updated option to
 * the activity as a result and finishes it. The poll comes from the arguments under
 * "zalnovel.poll"; without one the activity finishes.
 */
package app.composer;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.PollOptionAdapter;
import app.social.CommentRepository;
import app.util.AndroidUtils;
import app.util.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

import zalnovel.barbosasm.R;
import zalnovel.model.Poll;
import zalnovel.model.PollOption;

public class PollVoteFragment extends Fragment implements PollOptionAdapter.OptionSelectListener, View.OnClickListener, CommentRepository.LikeResultCallback {

    /**
     * Tracks where the confirm button was last moved, so each slide runs only when the selection
     * switches between none and some.
     */
    private boolean buttonVisible;
    private RecyclerView optionsList;
    private Button confirmButton;
    private ProgressDialog progressDialog;
    private CommentRepository voteManager;

    public static PollVoteFragment newInstance(@NonNull Poll poll) {

        Bundle args = new Bundle();
        args.putParcelable("zalnovel.poll", poll);
        PollVoteFragment fragment = new PollVoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the dialog was never created.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    private void showProgress() {
        // The dialog is built once and reused. Back and outside taps cannot close it, so it stays
        // until onLikeResult dismisses it.
        if (progressDialog == null) {
            this.progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getText(R.string.poll_sending_vote_message));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        this.progressDialog.show();
    }

    @Override
    public void onOptionSelected(@Nullable PollOption option) {
        if (option == null) {
            if (buttonVisible) {
                this.buttonVisible = false;
                // With one value, the animator goes from the current translationY to the target
                // over 300 ms: +height when no option is selected, -height when one is.
                ObjectAnimator.ofFloat(this.confirmButton, "translationY", this.confirmButton.getHeight()).setDuration(300).start();
            }
        } else {
            if (!buttonVisible) {
                this.buttonVisible = true;
                ObjectAnimator.ofFloat(this.confirmButton, "translationY", -this.confirmButton.getHeight()).setDuration(300).start();
            }
            // Logged on every non-null selection, including a change from one option to another.
            AnalyticsTracker.trackAction(getContext(), "Selecionar opção");
        }
    }

    @Override
    public void onClick(View v) {
        // A tap does nothing unless there is an adapter, a selected option and a poll.
        if (optionsList.getAdapter() != null) {
            PollOption selectedOption = ((PollOptionAdapter) this.optionsList.getAdapter()).getSelectedOption();
            Poll poll = ((PollOptionAdapter) this.optionsList.getAdapter()).getPoll();
            if (selectedOption != null && poll != null) {
                showProgress();
                // Analytics is logged before the request, so it does not depend on the vote
                // succeeding.
                sendVote(poll, selectedOption);
                voteManager.sendLike(getContext(), poll, selectedOption, this);
            }
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poll_vote, container, false);
        this.optionsList = v.findViewById(R.id.poll_vote_list);
        this.optionsList.setHasFixedSize(true);
        this.optionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.confirmButton = v.findViewById(R.id.anser);
        this.confirmButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.voteManager = new CommentRepository();
        Poll poll = getArguments().getParcelable("zalnovel.poll");
        if (poll == null) {
            // Without a poll the host activity closes instead of showing an empty list.
            getActivity().finish();
            return;
        }
        optionsList.setAdapter(new PollOptionAdapter(poll, this));
    }

    private void sendVote(@NonNull Poll poll, @NonNull PollOption option) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("ID da enquete", poll.getRemoteId());
        map.put("Descrição da opção", option.getValue());
        AnalyticsTracker.trackActionWithProperties(getContext(), "Confirmar voto", map);
    }

    @Override
    public void onLikeResult(boolean liked, @NonNull Poll poll, @NonNull PollOption option) {
        // The result can arrive after the fragment has left its activity; then there is nothing to
        // update.
        if (getActivity() == null) {
            return;
        }
        dismissProgress();
        if (!liked) {
            AndroidUtils.showSnackbar(getView(), R.string.error_default);
        } else {
            Intent intent = new Intent();
            intent.putExtra("zalnovel.result.optionVoted", poll);
            // The selected option's count is raised by one locally, so the caller receives the
            // tally with this vote included.
            option.setVoteCount(option.getVoteCount() + 1);
            intent.putExtra("zalnovel.result.optionItemSelected", option);
            // -1 is Activity.RESULT_OK.
            getActivity().setResult(-1, intent);
            getActivity().finish();
        }
    }

}
