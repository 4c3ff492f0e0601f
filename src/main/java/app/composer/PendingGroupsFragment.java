/*
 * Shows the user's pending group requests and invitations and lets them be accepted or rejected.
 * Loading, accepting and rejecting all run as AsyncTasks on one single-thread executor, so they
 * run one at a time in the order they were submitted. The isBusy flag keeps a second action from
 * starting while one is in progress. It is set by reload, acceptInvite and confirmReject, and
 * cleared when the load or action finishes or when the reject dialog is cancelled. After each
 * action the row is removed and the count shown by the parent activity or GroupsFragment is
 * updated.
 */
package app.composer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.profile.GroupsFragment;
import app.feed.PendingMembersAdapter;
import app.social.GroupRepository;
import app.util.AnalyticsTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;
import zalnovel.model.result.Outcome;
import zalnovel.ui.activity.GroupActivity;
import zalnovel.ui.activity.PostsActivity;

public class PendingGroupsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Replaced on each showProgress; DismissRunnable closes whichever instance is held when it
     * runs.
     */
    ProgressDialog progressDialog;
    boolean isBusy;
    /**
     * Single thread, so an accept or reject started during a load waits for the load to finish.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private final PendingMembersAdapter.GroupActionListener actionListener = new PendingActionListener(this);
    private PendingLoadTask loadTask;

    final void showProgress(@StringRes int messageResId) {
        hideProgressDelayed();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getText(messageResId));
        // Neither back nor an outside touch closes the dialog, so only DismissRunnable does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    final void hideProgressDelayed() {
        // Posted to the main looper so the dismissal runs on the UI thread about 1000 ms later.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DismissRunnable(this), 1000);
    }

    private void updateEmptyState() {
        // Only ever shows the empty view; showPending hides it again. If the adapter still holds
        // rows, an empty result changes nothing on screen.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the adapter to PendingMembersAdapter, so it must run only after showPending has set
     * one. With any activity other than these two, nothing is updated.
     */
    final void updateParentCount() {
        if (getActivity() instanceof GroupActivity) {
            ((GroupActivity) getActivity()).setPendingCount(((PendingMembersAdapter) recyclerView.getAdapter()).countMembers());
        } else if (getActivity() instanceof PostsActivity) {
            // The GroupsFragment is looked up by its class name used as tag; if it is not found,
            // the count is not pushed.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(GroupsFragment.class.getName());
            if (fragment != null && fragment instanceof GroupsFragment) {
                ((GroupsFragment) fragment).setPendingCount(((PendingMembersAdapter) recyclerView.getAdapter()).countMembers());
            }
        }
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void reload() {
        // Set before the task starts and cleared in PendingLoadTask.onPostExecute, so accept and
        // reject are ignored while a load runs.
        isBusy = true;
        loadTask = new PendingLoadTask();
        loadTask.executeOnExecutor(executor);
    }

    private void cancelLoad() {
        if (loadTask != null) {
            // Cancelling with interrupt stops the task's onPostExecute from running, so a
            // destroyed fragment is never updated.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_pending, container, false);
        refreshLayout = view.findViewById(R.id.loader);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.pending_group_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        emptyView = view.findViewById(R.id.empty_scrolling);
        view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onDestroy() {
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The swipe layout already shows its own spinner, so only the reload is needed here.
        reload();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner is shown by hand for the first load because no swipe started it.
        showRefreshing();
        reload();
    }

    private void showPending(@NonNull List<Outcome> items) {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The first load creates the adapter with the shared action listener; later loads only
        // replace its items.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PendingMembersAdapter(items, actionListener));
        } else {
            ((PendingMembersAdapter) recyclerView.getAdapter()).replaceItems(items);
        }
        updateParentCount();
    }

    private void trackAccept(@NonNull GroupDefault group) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("ID do grupo", group.getGroupId());
        map.put("Nome do grupo", group.getTitle());
        AnalyticsTracker.trackActionWithProperties(getContext(), "Aceitou convite para grupo", map);
    }

    final void trackReject(@NonNull GroupDefault group) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("ID do grupo", group.getGroupId());
        map.put("Nome do grupo", group.getTitle());
        AnalyticsTracker.trackActionWithProperties(getContext(), "Recusou convite para grupo", map);
    }

    /**
     * Sets isBusy before the dialog opens, so repeated taps are ignored. Status 1 gets the reject
     * title, message and positive text with a plain cancel. Any other status gets a cancel title,
     * the invitation message and yes/no buttons.
     */
    final void confirmReject(@NonNull GroupDefault group, int status, int successMessage, int failureMessage) {
        if (isBusy) {
            return;
        }
        isBusy = true;
        // The dialog cannot be dismissed without a button, so exactly one of the two listeners
        // ends the busy state.
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle(status == 1 ?
                        R.string.group_pending_reject_dialog_title : R.string.cancel)
                .setMessage(getContext().getString(status == 1 ?
                        R.string.group_pending_reject_dialog_message : R.string.group_pending_reject_invitation_message,
                        group.getTitle()))
                .setPositiveButton(status == 1 ?
                                R.string.group_pending_reject_dialog_positive : R.string.yes,
                        new RejectClickListener(this, group, successMessage, failureMessage))
                .setNegativeButton(status == 1 ?
                        R.string.cancel : R.string.no, new CancelDialogListener(this))
                .show();
    }

    void acceptInvite(@NonNull GroupDefault group) {
        if (isBusy) {
            return;
        }
        isBusy = true;
        showProgress(R.string.group_request_accepting);
        trackAccept(group);
        // The accept waits behind any task already queued on the executor.
        new AcceptGroupTask(this, group).executeOnExecutor(executor);
    }

    class PendingLoadTask extends AsyncTask<Void, Void, List<Outcome>> {

        @Override
        protected List<Outcome> doInBackground(Void... voids) {
            // Runs in the background and receives the activity as its context.
            return GroupRepository.buildGroupItems(getActivity());
        }

        @Override
        protected void onPostExecute(List<Outcome> groups) {
            // A detached fragment skips all updates here, including the isBusy reset.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            isBusy = false;
            hideRefreshing();
            if (groups.isEmpty()) {
                updateEmptyState();
            } else {
                showPending(groups);
            }
        }
    }
}
