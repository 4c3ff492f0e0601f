/*
 * Lists the user's drafts with pull-to-refresh, paged loading, opening and removal. onViewCreated
 * registers for connectivity changes, installs a loading placeholder adapter and requests page 0.
 * The first onLoaded replaces the placeholder with a DraftsAdapter and a scroll listener. Later
 * results replace the rows or append to them, depending on startAt. Opening a draft returns it to
 * the hosting activity as a result. Removal goes through a confirmation dialog handled by
 * DraftDeleteListener, which uses the package-visible draftsList, draftRemover, updateEmptyView
 * and logRemovedDraft.
 */
package app.composer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.Model;
import com.google.android.material.snackbar.Snackbar;

import app.social.DraftManager;
import app.social.PendingQueue;
import app.feed.DraftsAdapter;
import app.feed.LoadingAdapter;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalnovel.barbosasm.R;
import zalnovel.callback.CallbackManager;
import zalnovel.model.Draft;

/**
 * Displays the list of drafts
 */
public class DraftsFragment extends Fragment
    implements DraftManager.DraftListCallback, DraftsAdapter.DraftListener,
    CallbackManager.Listener, SwipeRefreshLayout.OnRefreshListener {
    private CallbackManager connectivityListener;
    /**
     * Left null until DraftDeleteListener creates it on the first removal.
     */
    PendingQueue draftRemover;
    RecyclerView draftsList;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private View rootView;
    /**
     * Kept so the connectivity handler can avoid stacking offline messages and can dismiss the
     * current one once the connection returns.
     */
    private Snackbar snackbar;

    /**
     * Requests a page of drafts and updates the list adapter
     */
    final void loadDrafts(int page) {
        // Results come back to this fragment through onLoaded or onError.
        DraftManager.loadDrafts(getContext(), page, this);
    }

    /**
     * Updates the visibility of the empty state placeholder
     */
    final void updateEmptyView() {
        //show empty state
        if (draftsList.getAdapter().getItemCount() == 0) {
            // Needs an adapter to be set already; it is called after onLoaded installs one and
            // after each removal. The background color changes along with the visible view.
            draftsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            rootView.setBackgroundResource(R.color.standard_white);
        } else {
            emptyView.setVisibility(View.GONE);
            draftsList.setVisibility(View.VISIBLE);
            rootView.setBackgroundResource(R.color.drafts_empty_view_background);
        }
    }

    /**
     * Stops listening to connectivity changes
     */
    private void releaseCallback() {
        // Any exception from unregistering is swallowed, so onDestroy still reaches
        // super.onDestroy().
        try {
            if (connectivityListener != null) {
                connectivityListener.unregister(getContext());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onError(int startAt) {
        // A failed load is not retried automatically; pull-to-refresh is enabled so the user can
        // retry.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The activity check comes first because the callback can arrive after the screen is
            // closing. Enabling the layout also stops its spinner.
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_drafts, container, false);
        //intialize
        refreshLayout = v.findViewById(R.id.refresh_drafts);
        draftsList = v.findViewById(R.id.draft_list);
        // Tells RecyclerView that item changes do not change the list view's own size.
        draftsList.setHasFixedSize(true);
        draftsList.setLayoutManager(new LinearLayoutManager(getContext()));
        draftsList.addItemDecoration(
            new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        emptyView = v.findViewById(R.id.empty_view);
        rootView = v.findViewById(R.id.root_view);
        return v;
    }

    @Override
    public void onDestroy() {
        releaseCallback();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 0, and onLoaded with startAt 0 then replaces the
        // existing rows.
        loadDrafts(0);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The null check prevents a second registration if the view is created again while this
        // fragment instance lives.
        if (connectivityListener == null) {
            connectivityListener = CallbackManager.register(this, getContext());
        }

        //set loading list
        draftsList.setAdapter(LoadingAdapter.createDraftLoading());
        //refresh listener
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first load ends; both onLoaded and onError turn it
        // on.
        refreshLayout.setEnabled(false);
        //load drafts
        loadDrafts(0);
    }

    @Override
    public void onLoaded(@NonNull List<Draft> feed, int startAt, int total) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            //first load
            if (draftsList.getAdapter() == null ||
                draftsList.getAdapter() instanceof LoadingAdapter) {
                // The first real result replaces the placeholder and passes the reported total to
                // the adapter.
                draftsList.setAdapter(new DraftsAdapter(feed, total, this));
                // The scroll listener is added only in this first-load branch, so later loads do
                // not stack listeners.
                draftsList.addOnScrollListener(new DraftsScrollListener(this,
                    (LinearLayoutManager) draftsList.getLayoutManager()));

                // When the fragment was created with a local draft id, that draft is loaded from
                // the local database and saved through DraftManager after the first page arrives;
                // a missing row is skipped.
                if (getArguments().containsKey("local_draft_id")) {
                    //edit draft
                    Draft edit =
                        Model.load(Draft.class, getArguments().getLong("local_draft_id"));

                    if (edit != null) {
                        DraftManager.saveDraftLocally(getContext(), edit);
                    }
                }
            } else {
                //update list
                if (startAt == 0) {
                    ((DraftsAdapter) draftsList.getAdapter()).replaceDrafts(feed, total);
                } else {
                    ((DraftsAdapter) draftsList.getAdapter()).addDrafts(feed);
                }
            }

            // Both branches end here: refresh is turned on, the spinner stops, and the placeholder
            // visibility follows the new row count.
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            updateEmptyView();
        }
    }

    /**
     * Sends tracking about a draft which was removed
     *
     * @param p the removed draft
     */
    void logRemovedDraft(@NonNull Draft p) {
        // Only drafts with a remote id are tracked, and a null body is sent as an empty string.
        if (p.getRemoteId() != null) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("ID do rascunho", p.getRemoteId());
            params.put("Conteúdo", p.getBody() != null ? p.getBody() : "");
            AnalyticsTracker.trackActionWithProperties(getContext(), "Apagou rascunho", params);
        }
    }

    @Override
    public void onConnectivityChanged(boolean on) {
        // When offline, a new indefinite snackbar is made only if none is shown or queued, so
        // repeated offline events show one message. When back online, the current one is
        // dismissed.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!on) {
                if (snackbar == null || !snackbar.isShownOrQueued()) {
                    //display connection error
                    snackbar = AndroidUtils.makeSnackbarFromRes(getView(), R.string.noConnection);
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                }
            } else if (snackbar != null && snackbar.isShownOrQueued()) {
                //clean up
                snackbar.dismiss();
            }
        }
    }

    /**
     * Sends tracking about draft which was selected
     *
     * @param p the selected draft
     */
    private void logSelectedDraft(@NonNull Draft p) {
        if (p.getRemoteId() != null) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("ID do rascunho", p.getRemoteId());
            params.put("Conteúdo", p.getBody() != null ? p.getBody() : "");
            AnalyticsTracker.trackActionWithProperties(getContext(), "Selecionou rascunho", params);
        }
    }

    @Override
    public void onOpen(@NonNull Draft p, int position) {
        //tracking
        logSelectedDraft(p);
        //return
        Intent resultIntent = new Intent();
        // The chosen draft goes back to the caller as the activity result, and the activity then
        // closes.
        resultIntent.putExtra("zalnovel.extras.DRAFT", p);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    @Override
    public void onRemove(@NonNull Draft draft, int position) {
        // Cancel just closes the dialog; the positive button passes the draft and its row position
        // to DraftDeleteListener.
        new AlertDialog.Builder(getContext()).setMessage(R.string.draft_remove_message)
            .setPositiveButton(R.string.yes, new DraftDeleteListener(this, draft, position))
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    /**
     * Creates a new instance of the fragment
     *
     * @return fragment instance
     */
    public static DraftsFragment newInstance(@Nullable Long localDraftId) {
        Bundle args = new Bundle();

        // Null, zero and negative ids are left out of the arguments. For example, 7L is stored
        // while 0L is not, and onLoaded then skips the edit step.
        if (localDraftId != null && localDraftId > 0) {
            args.putLong("local_draft_id", localDraftId);
        }

        DraftsFragment f = new DraftsFragment();
        f.setArguments(args);
        return f;
    }
}
