/*
 * Lists polls from a CommentRepository in one of two modes, chosen by which argument the factory
 * stored: an expired flag selects fetchFiltered, a group id selects fetchPage. onViewCreated shows
 * the spinner, creates the repository and runs onRefresh to load from offset 0. Results come back
 * through onListLoaded or onEmpty, which toggle between the list and the empty view, while
 * PollPaginationListener loads further pages. A vote started from a row returns through
 * onActivityResult with request code 18 to update that poll and open its results.
 */
package app.composer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.PollAdapter;
import app.social.CommentRepository;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.Poll;
import zalnovel.model.PollOption;
import zalnovel.ui.activity.PollResultActivity;
import zalnovel.ui.activity.PollVoteActivity;

public class PollListFragment extends Fragment
        implements PollAdapter.PollListener, SwipeRefreshLayout.OnRefreshListener, CommentRepository.ListCallback {

    RecyclerView list;
    private View emptyView;
    SwipeRefreshLayout refreshLayout;
    CommentRepository loader;

    /**
     * Both true and false store the expired key, and its presence is what sends loads down the
     * fetchFiltered branch.
     */
    public static PollListFragment newExpiredInstance(boolean expired) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("zalnovel.poll.expired", expired);

        PollListFragment fragment = new PollListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * No expired key is stored, so every load uses fetchPage with this group id.
     */
    public static PollListFragment newGroupInstance(int groupId) {
        Bundle bundle = new Bundle();

        PollListFragment fragment = new PollListFragment();
        bundle.putInt("zalnovel.poll.groupId", groupId);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void attachPagination() {
        // Clearing every scroll listener first leaves exactly one pagination listener on the list,
        // a new instance each time this runs.
        list.clearOnScrollListeners();
        list.addOnScrollListener(new PollPaginationListener(this, (LinearLayoutManager) list.getLayoutManager()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 is the request code used in onVoteClick.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            Poll poll = data.getParcelableExtra("zalnovel.result.optionVoted");
            if (poll != null && list.getAdapter() != null) {
                int position = ((PollAdapter) list.getAdapter()).updatePollVote(poll, true, (PollOption) data.getParcelableExtra("zalnovel.result.optionItemSelected"));
                // Results are opened only for a position of 0 or more returned by updatePollVote.
                if (position > -1) {
                    PollResultActivity.start(getContext(), ((PollAdapter) list.getAdapter()).getItem(position));
                }
            }
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poll_list, container, false);
        list = view.findViewById(R.id.poll_list);
        emptyView = view.findViewById(R.id.empty_scrolling);
        refreshLayout = view.findViewById(R.id.loader);
        refreshLayout.setOnRefreshListener(this);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        ((View) view.findViewById(R.id.no_data)).setVisibility(View.VISIBLE);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.poll_list_empty_text);
        return view;
    }

    @Override
    public void onRefresh() {
        // containsKey, not the flag's value, picks the branch, so newExpiredInstance(false) still
        // calls fetchFiltered; offset 0 starts from the top.
        if (getArguments().containsKey("zalnovel.poll.expired")) {
            loader.fetchFiltered(getContext(), getArguments().getBoolean("zalnovel.poll.expired"), 0, this);
        } else {
            loader.fetchPage(getContext(), getArguments().getInt("zalnovel.poll.groupId"), 0, this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner shows before the first request; until onListLoaded or onEmpty clears it,
        // vote and results taps are ignored.
        refreshLayout.setRefreshing(true);
        loader = new CommentRepository();
        onRefresh();
    }

    @Override
    public void onListLoaded(@NonNull List<Poll> polls, int mode) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            refreshLayout.setRefreshing(false);
            // The empty view shows only when nothing is displayed: an empty later page with 20
            // polls already in the adapter leaves the list in place.
            if (polls.isEmpty() && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0)) {
                list.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // First batch creates the adapter and pagination; mode 0 replaces the items and
                // re-attaches pagination; any other mode appends.
                if (list.getAdapter() == null) {
                    list.setAdapter(new PollAdapter(getContext(), polls, this));
                    attachPagination();
                } else if (mode == 0) {
                    ((PollAdapter) list.getAdapter()).replaceItems(polls);
                    attachPagination();
                } else {
                    ((PollAdapter) list.getAdapter()).addItems(polls);
                }
            }
        }
    }

    @Override
    public void onVoteClick(@NonNull Poll poll) {
        // Ignored while the spinner shows.
        if (!refreshLayout.isRefreshing()) {
            startActivityForResult(PollVoteActivity.createIntent(getContext(), poll), 18);
        }
    }

    @Override
    public void onEmpty() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            refreshLayout.setRefreshing(false);
            // An empty result after some polls are shown leaves them on screen.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
                list.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResultsClick(@NonNull Poll poll) {
        if (!refreshLayout.isRefreshing()) {
            PollResultActivity.start(getContext(), poll);
        }
    }
}
