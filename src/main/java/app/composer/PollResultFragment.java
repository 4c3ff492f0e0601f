/*
 * Lists a poll's results in a vertical RecyclerView backed by a PollResultAdapter. The back button
 * hands off to the activity's back handling.
 */
package app.composer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.PollResultAdapter;
import app.util.Logger;

import zalnovel.barbosasm.R;
import zalnovel.model.Poll;

/**
 * Shows a poll's results. The poll comes from the fragment arguments under "zalnovel.poll".
 */
public class PollResultFragment extends Fragment implements View.OnClickListener {

    private RecyclerView pollList;

    public static PollResultFragment newInstance(@NonNull Poll poll) {

        Bundle args = new Bundle();
        // The poll travels as a Parcelable in the arguments, so it is still there when the
        // fragment is recreated.
        args.putParcelable("zalnovel.poll", poll);
        PollResultFragment fragment = new PollResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The back button does the same as the system back key.
        getActivity().onBackPressed();
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poll_result, container, false);
        this.pollList = v.findViewById(R.id.poll_result_list);
        this.pollList.setHasFixedSize(true);
        this.pollList.setLayoutManager(new LinearLayoutManager(getContext()));
        v.findViewById(R.id.back_button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read in onViewCreated, after onCreateView has set up pollList and its layout manager.
        Poll poll = getArguments().getParcelable("zalnovel.poll");
        if (poll != null) {
            pollList.setAdapter(new PollResultAdapter(poll));
        } else {
            // A missing poll is only logged: the list stays empty and the screen stays open.
            Logger.logException(new IllegalArgumentException("POLL == NULL on results"));
        }
    }
}
