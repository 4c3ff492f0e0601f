/*
 * Base screen for paged lists of users who interacted with a post, with pull-to-refresh, an update
 * button, debounced search and empty states. loadPage posts an UpdateRunnable to the UI thread.
 * That runnable shows a loading state and calls the subclass's loadData, whose callback answers
 * with loadItems on success or finishLoading on failure. loadItems installs a new UserAdapter,
 * replaces its rows or appends to them. finishLoading then switches between the list and the empty
 * view according to totalCount. The host activity must be a PostInteractionActivity.
 */
package app.post.interaction;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import zalnovel.api.dto.DatedUserEvent;
import zalnovel.api.dto.PagedResponse;
import app.feed.LoadingAdapter;
import zalnovel.ui.userlist.UserAdapter;
import app.util.AnalyticsTracker;
import app.util.Logger;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.PostInteractionActivity;
import zalnovel.ui.view.EndlessScrollListener;

import java.util.Timer;

abstract class PostInteractionFragment extends Fragment implements
        MaterialSearchView.OnQueryTextListener {

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected ImageView emptyImage;
    protected TextView emptyText;
    protected Button updateButton;

    /**
     * scheduleSearch cancels any pending timer before creating a new one, so only the latest query
     * can fire.
     */
    private Timer searchTimer;
    /**
     * Set only by a response that creates or replaces the list, never by appended pages. It drives
     * the empty view and the toolbar title.
     */
    protected int totalCount;
    /**
     * Null until the user types. UpdateRunnable passes it on every load, so paging and refreshes
     * keep the filter.
     */
    CharSequence searchQuery = null;

    protected abstract void loadData(int position, @Nullable CharSequence query);
    @NonNull
    protected abstract CharSequence getEmptyMessage();

    final void setActivityTitle(CharSequence title) {
        ((PostInteractionActivity)getActivity()).setToolbarTitle(title);
    }

    private EndlessScrollListener createScrollListener() {
        return new InteractionScrollListener(this, (LinearLayoutManager)recyclerView.getLayoutManager());
    }

    protected void showUpdateButton() {
        updateButton.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when totalCount is 0. Without a query, the subclass's update-button view is shown.
     * With a query, the title is updated, the update button is hidden and a no-results message is
     * shown instead.
     */
    protected void showEmptyState() {
        if (totalCount == 0) {
            if (TextUtils.isEmpty(searchQuery)) {
                showUpdateButton();
            } else {
                setActivityTitle(getEmptyMessage());
                updateButton.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.es_search_no_results_two);
                // The query is user input, so it is escaped before being parsed as HTML
                emptyText.setText(Html.fromHtml(getString(R.string.view_search_no_results,
                        TextUtils.htmlEncode(searchQuery.toString()))));
            }

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_post_view, container, false);
        refreshLayout = view.findViewById(R.id.viewRefresh);
        recyclerView = view.findViewById(R.id.viewList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = view.findViewById(R.id.empty_view);
        emptyImage = view.findViewById(R.id.empty_view_image);
        emptyText = view.findViewById(R.id.empty_view_text);
        updateButton = view.findViewById(R.id.update_button);
        return view;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Null and empty text count as the same query, so clearing an untouched search starts
        // nothing. Any real change waits 1000 ms, and each keystroke restarts the wait.
        if ((searchQuery == null ? "" : searchQuery.toString()).equals(newText)) {
            return true;
        }

        scheduleSearch(newText, 1000L);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting skips the delay, and SearchTask runs a zero-delay search even if the search
        // view has closed.
        scheduleSearch(query, 0);
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        updateButton.setOnClickListener(new UpdateClickListener(this));

        loadPage(0, true);
    }

    protected void finishLoading() {
        refreshLayout.setRefreshing(false);

        if (totalCount == 0) {
            showEmptyState();
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // recyclerView is null before onCreateView, so early visibility changes leave the title
        // alone. Once the list is built, the title shows the loading text while LoadingAdapter is
        // installed and the count message otherwise.
        if (isVisibleToUser && recyclerView != null && recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter() instanceof LoadingAdapter) {
                setActivityTitle(getText(R.string.loading_message));
            } else {
                setActivityTitle(getEmptyMessage());
            }
        }
    }

    protected final <T extends DatedUserEvent> void loadItems(@NonNull PagedResponse<T> response,
                                                        @NonNull Class<T> itemClass,
                                                        int position,
                                                        @Nullable CharSequence query,
                                                        @Nullable UserAdapter.UserClickListener listener) {

        // A response can arrive after the activity is gone. It is then dropped without calling
        // finishLoading.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A missing adapter or the loading placeholder means this response starts a new list. The
        // adapter and a new endless-scroll listener are installed, and the total is recorded and
        // passed to updateCount.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() instanceof LoadingAdapter) {
            recyclerView.setAdapter(new UserAdapter<>(getContext(), itemClass, response.getItems(), listener));
            recyclerView.addOnScrollListener(createScrollListener());
            totalCount = response.getTotal();

            if (getActivity() != null && !getActivity().isFinishing() && getUserVisibleHint()) {
                setActivityTitle(getEmptyMessage());
            }

            updateCount(response.getTotal());
        } else if (position == 0) {
            // Offset 0 with a real adapter already present swaps its rows. The old scroll
            // listeners are cleared, and a new instance is added once the rows are replaced.
            Logger.logDebug("Swaping adapter data");

            totalCount = response.getTotal();
            if (getActivity() != null && !getActivity().isFinishing() && getUserVisibleHint()) {
                setActivityTitle(getEmptyMessage());
            }

            recyclerView.clearOnScrollListeners();
            ((UserAdapter)recyclerView.getAdapter()).replaceItems(recyclerView, response.getItems());
            recyclerView.addOnScrollListener(createScrollListener());
        } else {
            // Any other offset appends the page and leaves totalCount as it was.
            Logger.logDebug("Adding data to adapter");
            ((UserAdapter)recyclerView.getAdapter()).addItems(recyclerView, response.getItems());
        }

        finishLoading();
        AnalyticsTracker.trackActionWithValue(getContext(), "Ação de buscar interação",
                "tipoInteracao", ((PostInteractionActivity)getActivity()).getInteractionType());
    }

    /**
     * The query is stored at once, so a refresh or update-button load started before the timer
     * fires already uses it. Each call creates a new Timer, whose task runs off the UI thread.
     */
    private void scheduleSearch(@Nullable CharSequence query, long delay) {
        searchQuery = query;
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        searchTimer = new Timer();
        searchTimer.schedule(new SearchTask(this, delay), delay);
    }

    protected void loadPage(int nextPage, boolean refresh) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Posting to the UI thread lets SearchTask call this from its timer thread. Nothing
        // happens once the activity is gone or finishing.
        getActivity().runOnUiThread(new UpdateRunnable(this, refresh, nextPage));
    }

    protected void updateCount(int count) {}
}
