/*
 * Shows a post's history as a paged list fetched from the server by the post's remote id.
 * loadPosts shows a loading placeholder when starting at offset 0 and starts an async fetch.
 * onSuccess builds a PostHistoryAdapter from the first response, or replaces or appends rows on
 * later ones. Each time, it installs a new scroll listener that calls loadPosts with the next
 * offset. onError clears the placeholder.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import zalnovel.api.dto.PagedResponse;
import zalnovel.api.dto.Post2;
import app.social.RequestHelper;
import app.feed.LoadingAdapter;
import app.feed.PostHistoryAdapter;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;
import zalnovel.ui.view.EndlessScrollListener;

/**
 * Displays a post's history
 */
public class PostHistoryFragment extends Fragment implements RequestHelper.RequestCallback,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Package-visible so PostHistoryScrollListener can read the adapter.
     */
    RecyclerView historyList;
    private SwipeRefreshLayout refreshLayout;

    public static PostHistoryFragment newInstance(int postRemoteId) {
        //bundle
        Bundle args = new Bundle();
        // The id stays in the arguments and is read again by every fetch and when the adapter is
        // built.
        args.putInt("zalnovel.extras.POST_REMOTE_ID", postRemoteId);
        //set fragment
        PostHistoryFragment historyFragment = new PostHistoryFragment();
        historyFragment.setArguments(args);
        return historyFragment;
    }

    /**
     * Requests a page of the post's history from the server
     *
     * @param offset starting position
     */
    final void loadPosts(int offset) {
        // Stops the pull-to-refresh spinner at the start of every load.
        refreshLayout.setRefreshing(false);
        //load history from server
        if (historyList.getAdapter() == null || !(historyList.getAdapter() instanceof LoadingAdapter)) {
            // No fetch starts while the placeholder is set, so a second request cannot begin
            // before the first answers. At offset 0, old listeners are removed and the placeholder
            // is shown, which makes onSuccess build a new adapter.
            if (offset == 0) {
                historyList.clearOnScrollListeners();
                historyList.setAdapter(LoadingAdapter.createFeedLoading(false));
            }

            RequestHelper.fetchAsync(getContext(),
                    getArguments().getInt("zalnovel.extras.POST_REMOTE_ID"),
                    offset,
                    this);
        }
    }

    /**
     * Creates a fresh scroll listener
     *
     * @return an scroll listener
     */
    private EndlessScrollListener createScrollListener() {
        // A new instance is made for each install because onSuccess clears all listeners before
        // adding one.
        return new PostHistoryScrollListener(this,
                (LinearLayoutManager) historyList.getLayoutManager());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_history, container, false);
        //intialize
        historyList = v.findViewById(R.id.history_list);
        refreshLayout = v.findViewById(R.id.history_list_refresh);
        historyList.setHasFixedSize(true);
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        return v;
    }

    @Override
    public void onRefresh() {
        // Restarts at offset 0, which swaps in the placeholder and rebuilds the adapter when the
        // response arrives.
        loadPosts(0);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        //request history
        loadPosts(0);
        //set refresh
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onSuccess(int offset, @NonNull PagedResponse<Post2> pagedResponse) {
        boolean isFirstPage = offset == 0;
        // True once a real adapter is in place. While the placeholder or no adapter is set, the
        // response is used to build one.
        boolean isFullLoadedPost = historyList.getAdapter() != null && !(historyList.getAdapter() instanceof LoadingAdapter);

        //update items
        if (isFullLoadedPost) {
            //replace items on the first page, append them otherwise
            if (isFirstPage) {
                // Listeners are cleared before each install, so only one scroll listener is active
                // at a time.
                historyList.clearOnScrollListeners();
                ((PostHistoryAdapter) historyList.getAdapter()).replaceComments(historyList,
                        pagedResponse.getItems());
                historyList.addOnScrollListener(createScrollListener());
            } else {
                historyList.clearOnScrollListeners();
                ((PostHistoryAdapter) historyList.getAdapter()).appendComments(historyList,
                        pagedResponse.getItems());
                historyList.addOnScrollListener(createScrollListener());
            }
        } else {
            //set post loaded
            historyList.setAdapter(new PostHistoryAdapter(getActivity(),
                    Post.getPost(getArguments().getInt("zalnovel.extras.POST_REMOTE_ID"), false),
                    pagedResponse.getTotal(), pagedResponse.getItems()));
            // The new adapter gets the local Post for the remote id and the total reported by the
            // response.
            historyList.addOnScrollListener(createScrollListener());
        }
    }

    @Override
    public void onError(int offset) {
        // Drop the loading adapter so that a later refresh can request the history again.
        if (historyList.getAdapter() instanceof LoadingAdapter) {
            // An error while a real adapter is set leaves its rows unchanged.
            historyList.setAdapter(null);
        }
    }
}
