/*
 * Shows a list of posts for one of four scopes chosen by the factory arguments: the main feed
 * (empty arguments), a group, a user or a page. onViewCreated installs a loading adapter,
 * registers broadcast receivers and a connectivity listener, and asks PostRepository for page 0.
 * onFeedLoaded then swaps in a PostAdapter on the first result, replaces its items for page 0, and
 * appends them for later pages. Broadcasts about interactions, sent posts, sent comments and
 * changed users update the current adapter in place. Pin, report and share actions go through
 * PostPinner, RequestHelper2 and PostComposerActivity, and successful pins and reports refresh the
 * feed.
 */
package app.composer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import app.social.CategoryLoader;
import app.social.PostPinner;
import app.social.PostRepository;
import app.social.PostRepository2;
import app.social.RequestHelper2;
import app.feed.LoadingAdapter;
import app.feed.PostAdapter;
import app.util.AndroidUtils;
import app.util.AnalyticsTracker;
import app.util.Logger;
import app.util.VisiblePositionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.callback.CallbackManager;
import zalnovel.core.SessionManager;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PostComposerActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostsActivity;

public class PostListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        PostRepository.FeedCallback, PostAdapter.ShortcutListener, PostRepository.PostCallback, CallbackManager.Listener,
        PostAdapter.PostUpdateListener {

    private RecyclerView.OnScrollListener scrollListener = new PostScrollListener(this);
    private CallbackManager networkCallbackRegistry;
    private CategoryLoader pendingItemsLoader;
    private PostInteractionReceiver interactionReceiver;
    private CommentSentReceiver commentSentReceiver;
    private UserChangedReceiver userChangedReceiver;
    private PostRepository postFeedLoader;
    private PostPinner postManager;
    /**
     * Post that sharePost shares. Nothing in this class assigns it, so it has to be set from
     * outside before a request 86 result arrives.
     */
    Post post;
    /**
     * Holds only the no-connection snackbar, so onConnectivityChanged can tell later whether it is
     * still showing and dismiss it. The retry snackbar from onFeedError is not stored here.
     */
    Snackbar snackbar;
    /**
     * Its tag records whether new posts are flagged. It is 0 after onCreateView and onRefresh, and
     * PostInteractionReceiver sets it to 1 when it shows the indicator.
     */
    View newPostsIndicator;
    private View.OnClickListener newPostsClickListener = new RefreshClickListener(this);
    RecyclerView postList;
    private View emptyView;
    /**
     * Both adapter callbacks below route into private methods: pin toggles go to pinPost, and
     * position actions go to updatePostAt.
     */
    private PostAdapter.PostToggleListener pinListener = this::pinPost;
    private PostAdapter.PostActionListener pinPositionListener = this::updatePostAt;

    private final PostAdapter.PostShareListener postOpenListener = this::openPostDetail;
    private View.OnClickListener commentClickListener = new PostClickListener(this);
    private final PostAdapter.PostClickListener postMenuListener = new GroupPickListener(this);
    private PostSentReceiver postSentReceiver;
    /**
     * Both this listener and postOpenListener open the post detail screen, one for each of the
     * adapter's two callback types.
     */
    private PostAdapter.PostContentListener postDetailListener = this::openPostDetail;
    SwipeRefreshLayout refreshLayout;
    /**
     * Created in showPosts over postList once a PostAdapter is in place; it stays null while the
     * loading adapter is shown.
     */
    VisiblePositionHelper endlessScrollHelper;

    void openPostDetail(Post post) {
        PostDetailActivity.startPostDetail(getContext(),true, post, false);
    }

    /**
     * Any value stored under the group key puts the fragment in group scope for onRefresh and
     * showPosts, which only test whether the key is present. fetchGroupInfo treats a value of 0 or
     * less as no group.
     */
    public static PostListFragment newInstanceForGroup(int groupRemoteId) {
        Bundle args = new Bundle();
        args.putInt("zalnovel.extra.GROUP_REMOTE_ID", groupRemoteId);

        PostListFragment v = new PostListFragment();
        v.setArguments(args);

        return v;
    }

    /**
     * Runs on every renderPosts call. With a positive group id it fetches that group's posts
     * through PostPinner; otherwise it fetches pinned items. The callback gets the page in both
     * cases.
     */
    private void fetchGroupInfo(int page) {
        if (getArguments().getInt("zalnovel.extra.GROUP_REMOTE_ID") > 0) {
            postManager.fetchPosts(getContext(), getArguments()
                    .getInt("zalnovel.extra.GROUP_REMOTE_ID"), new FeedPostsCallback(this, page));
        } else {
            postManager.fetchPinnedItems(getContext(), new GroupPostsCallback(this, page));
        }
    }

    /**
     * Inverse of showEmptyState; package-visible so the callback and listener classes can call it.
     */
    final void showContent() {
        emptyView.setVisibility(View.GONE);
        postList.setVisibility(View.VISIBLE);
    }

    /**
     * True only when the host is PostsActivity and that activity reports its route as opened. The
     * value is forwarded to fetchFeed.
     */
    private boolean isInPostsActivity() {
        if (getActivity() instanceof PostsActivity) {
            return ((PostsActivity) getActivity()).isRouteOpened();
        } else {
            return false;
        }
    }

    /**
     * Each receiver is created once and reused, so later calls register the same instances again.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The connectivity callback
     * is registered only while the field is still null.
     */
    private void registerReceivers() {
        if (interactionReceiver == null) {
            interactionReceiver = new PostInteractionReceiver();
        }
        getActivity().registerReceiver(interactionReceiver,
                new IntentFilter("zalnovel.action.post.interaction.POST_INTERACTION"),
                Context.RECEIVER_NOT_EXPORTED);

        if (postSentReceiver == null) {
            postSentReceiver = new PostSentReceiver();
        }

        getActivity().registerReceiver(postSentReceiver,
                new IntentFilter("zalnovel.actionPostSent"),
                Context.RECEIVER_NOT_EXPORTED);

        if (commentSentReceiver == null) {
            commentSentReceiver = new CommentSentReceiver();
        }

        getActivity().registerReceiver(commentSentReceiver,
                new IntentFilter("zalnovel.actionCommentSent"),
                Context.RECEIVER_NOT_EXPORTED);

        if (networkCallbackRegistry == null) {
            networkCallbackRegistry = CallbackManager.register(this, getContext());
        }

        //user changed
        if (userChangedReceiver == null) {
            userChangedReceiver = new UserChangedReceiver();
        }
        getActivity().registerReceiver(userChangedReceiver,
                new IntentFilter("zalnovel.extras.ACTION_USER_CHANGED"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        postList.setVisibility(View.GONE);
    }

    /**
     * All five steps share one try block, so if one unregister call throws, the exception is
     * logged and the steps after it are skipped. Receivers that were never created are skipped by
     * their null checks.
     */
    private void unregisterReceivers() {
        try {
            if (interactionReceiver != null) {
                getActivity().unregisterReceiver(interactionReceiver);
            }
            if (postSentReceiver != null) {
                getActivity().unregisterReceiver(postSentReceiver);
            }
            if (commentSentReceiver != null) {
                getActivity().unregisterReceiver(commentSentReceiver);
            }
            if (networkCallbackRegistry != null) {
                networkCallbackRegistry.unregister(getContext());
            }

            if (userChangedReceiver != null) {
                getActivity().unregisterReceiver(userChangedReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Skipped while the empty view is showing instead of the list.
     */
    @UiThread
    public void scrollToTop() {
        if (postList.getVisibility() == View.VISIBLE) {
            postList.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 20 reloads pending items whatever the result. Request 124 shows the report
        // confirmation only on RESULT_OK. Request 86 shares the post using group ids from the
        // result extras, which default to -1 and 0.
        if (requestCode == 20) {
            loadPendingItems();
        } else if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
            AndroidUtils.showSnackbar(getView(), R.string.sending_report_ok);
        } else if (requestCode == 86 && resultCode == Activity.RESULT_OK) {
            sharePost(data.getLongExtra("zalnovel.result.extra.GROUP_ID", -1),
                    data.getIntExtra("zalnovel.result.extra.GROUP_REMOTE_ID", 0));
        }
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_posts, container, false);
        postList = v.findViewById(R.id.post_list);
        emptyView = v.findViewById(R.id.empty_view_scroll);
        newPostsIndicator = v.findViewById(R.id.new_posts_indicator);
        // The list is also given a vertical LinearLayoutManager, which onFeedLoaded's scroll
        // listener setup later casts to.
        postList.setHasFixedSize(true);
        postList.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout = v.findViewById(R.id.feed_refresh);
        refreshLayout.setOnRefreshListener(this);
        // Starts the indicator in the "no new posts" state.
        newPostsIndicator.setTag(0);
        return v;
    }

    @Override
    public void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * Always clears the new-posts indicator first. Offline, it only stops the spinner. The main,
     * user and page feeds reload from page 0. In group scope it stops the spinner and, if the host
     * is GroupPostActivity, asks it to reload the group instead.
     */
    @Override
    public void onRefresh() {
        newPostsIndicator.setTag(0);
        newPostsIndicator.setVisibility(View.GONE);

        if (!AndroidUtils.isActiveNetworkConnected(getContext())) {
            refreshLayout.setRefreshing(false);
        } else {
            if (!getArguments().containsKey("zalnovel.extra.GROUP_REMOTE_ID")) {
               loadFeed(0);
            } else {
                refreshLayout.setRefreshing(false);
                if (getActivity() instanceof GroupPostActivity) {
                    ((GroupPostActivity) getActivity()).reloadGroup();
                }
            }
        }
    }

    /**
     * Reloads pending items each time the fragment starts, but only once a PostAdapter with
     * announcements is in place. Before the first feed result, the list holds a LoadingAdapter and
     * nothing happens.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (postList == null) {
            return;
        }

        if (!(postList.getAdapter() instanceof PostAdapter)) {
            return;
        }

        if (!((PostAdapter) postList.getAdapter()).hasAnnouncements()) {
            return;
        }

        loadPendingItems();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.no_posts_sofar);
        // Pull-to-refresh stays off until showPosts enables it with the first real adapter.
        refreshLayout.setEnabled(false);
        // The loading placeholder differs when the host is GroupPostActivity.
        postList.setAdapter(LoadingAdapter.createFeedLoading(getActivity() instanceof GroupPostActivity));
        // The loaders must exist before registerReceivers and loadFeed, because the receivers and
        // feed callbacks use them.
        postFeedLoader = new PostRepository();
        pendingItemsLoader = new CategoryLoader();
        postManager = new PostPinner();

        registerReceivers();
        loadFeed(0);
        newPostsIndicator.setOnClickListener(newPostsClickListener);
        Theme theme = SessionManager.getTheme(getContext());
        if (theme != null) {
            Drawable background = newPostsIndicator.getBackground();
            // The indicator background is tinted with the session theme's primary colour only when
            // a theme is stored.
            Theme.tintDrawable(background, theme.getPrimary());
            ViewCompat.setBackground(newPostsIndicator, background);
        }
    }

    /**
     * Pin path used when the host is PostsActivity. It sends the post's pinboard id and shows no
     * confirmation. A success refreshes the feed, but the success toast appears only when
     * highlighting. EXCEED_LIMIT gets its own message.
     */
    private void setPinned(Post post, boolean highlight) {

        postManager.updateActivity(getContext(), post.getRemoteId(), post.getPinboardId(), highlight, result -> {
            switch (result) {
                case SUCCESS:
                    if (highlight) Toast.makeText(getContext(), R.string.publish_pin_successful, Toast.LENGTH_LONG).show();
                    onRefresh();
                    break;
                case ERROR:
                    Toast.makeText(getContext(), R.string.new_error_message_default, Toast.LENGTH_LONG).show();
                    break;
                case EXCEED_LIMIT:
                    Toast.makeText(getContext(), R.string.publish_pin_limit, Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Skipped when the view is gone, or while the stored no-connection snackbar is shown. The
     * retry action reloads the same page that failed.
     */
    @Override
    public void onFeedError(int page) {
        Snackbar snackbar = this.snackbar;
        if (snackbar == null || !snackbar.isShown()) {
            if (getView() == null) {
                return;
            }
            Snackbar.make(getView(), R.string.error_title, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, v -> loadFeed(page))
                    .show();
        }
    }

    @Override
    public void onShortcutClick(int pageId) {
        // Opens the composer in "Card" mode for the given page id.
        PostComposerActivity.startWithMode(getContext(), "Card", pageId, null);
    }

    /**
     * Returns early once the host activity is gone or finishing, so late callbacks do not start a
     * load.
     */
    final void loadFeed(int page) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A page's feed is one batch: its activities take no paging.
        if (page > 0 && getArguments().getInt("pageId") > 0) {
            return;
        }
        // For page 0 the cursor stays 0. For a later page it is the remote id of the adapter's
        // last item. For example, with 12 items and item 11 having remote id 900, loadFeed(1)
        // sends cursor 900. If that last item is null, nothing is fetched.
        long cursorId = 0;
        if (postList.getAdapter() != null && postList.getAdapter().getItemCount() > 1 && page > 0) {
            PostAdapter adapter = (PostAdapter) postList.getAdapter();
            Post item = adapter.getItem(adapter.getItemCount() - 1);
            if (item == null) return;
            cursorId = item.getRemoteId();
        }
        // Missing argument keys read as 0, so the main feed sends 0 for the user, group and page
        // ids.
        postFeedLoader.fetchFeed(getContext(), getArguments()
                .getInt("zalnovel.extras.USER_REMOTE_ID", 0), getArguments().getInt("zalnovel.extra.GROUP_REMOTE_ID", 0), page, cursorId, 5, isInPostsActivity(), this, getArguments().getInt("pageId"));
    }

    public static PostListFragment newInstance() {
        PostListFragment v = new PostListFragment();
        // Bundle.EMPTY keeps getArguments() non-null, so every key lookup returns 0 or false and
        // the fragment shows the main feed.
        v.setArguments(Bundle.EMPTY);
        return v;
    }

    /**
     * On disconnect it stops the spinner and shows one indefinite snackbar. On reconnect it acts
     * only if that snackbar is still shown or queued: it dismisses the snackbar and reloads. The
     * page number is the current adapter's item count, or 0 while the loading adapter is shown;
     * for example, 10 loaded items give loadFeed(10).
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (!isConnected) {
            refreshLayout.setRefreshing(false);
            if (snackbar == null || !snackbar.isShownOrQueued()) {
                snackbar = AndroidUtils.makeSnackbarFromRes(getView(), R.string.noConnection);
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        } else if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
            int page = 0;
            if (postList.getAdapter() != null && !(postList.getAdapter() instanceof LoadingAdapter)) {
                page = postList.getAdapter().getItemCount();
            }

            loadFeed(page);
        }
    }

    private void loadPendingItems() {
        pendingItemsLoader.loadCategories(getContext(), new ListCallback(this));
    }

    public static PostListFragment newInstanceForUser(int userRemoteId) {
        Bundle args = new Bundle();
        args.putInt("zalnovel.extras.USER_REMOTE_ID", userRemoteId);

        PostListFragment v = new PostListFragment();
        v.setArguments(args);

        return v;
    }

    public static PostListFragment newInstanceForPage(int pageRemoteId) {
        Bundle args = new Bundle();
        args.putInt("pageId", pageRemoteId);

        PostListFragment fragment = new PostListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Page scope always turns announcements off. Otherwise the two constructor calls are identical
     * and pass the same listeners.
     */
    private PostAdapter createAdapter(@NonNull List<Post> posts, Boolean showAnnouncements) {
        PostAdapter adapter;
        if (getArguments().getInt("pageId") > 0) {
            adapter = new PostAdapter(this,
                    posts, false,
                    commentClickListener, postDetailListener,
                    pinPositionListener, postOpenListener, postMenuListener, this, pinListener);
        } else {
            adapter = new PostAdapter(this,
                    posts, showAnnouncements,
                    commentClickListener, postDetailListener, pinPositionListener, postOpenListener, postMenuListener, this, pinListener);
        }
        return adapter;
    }

    /**
     * When highlighting while another post is already pinned, a dialog asks to replace it. On
     * confirm, the first pinned post is unpinned, and the new post is pinned only after that
     * succeeds. For example, with pinned [A], highlighting B runs unpin A, then pin B, then
     * refresh. With no pinned post, or when un-highlighting, setPinned is called directly.
     * Un-highlighting is tracked in analytics and highlighting shows a toast; both refresh on
     * success.
     */
    private void pinWithConfirmation(Post post, boolean isHighlighted) {
        List<Post> pinnedPostList = ((PostAdapter)postList.getAdapter()).getPinnedPosts();
        boolean doesntHavePinnedPost = pinnedPostList.size() == 0;
        boolean showPinConfirmation =  !doesntHavePinnedPost && isHighlighted;

        if (showPinConfirmation) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.replace_pinned_highlighted_message)
                    .setMessage(R.string.replace_message)
                    .setPositiveButton(R.string.replace, (dialog, which) ->  {
                        postManager.setPinned(getContext(), pinnedPostList.get(0).getRemoteId(), false, result -> {
                            switch (result) {
                                case SUCCESS:
                                    postManager.setPinned(getContext(), post.getRemoteId(), true, result2 -> {
                                        switch (result2) {
                                            case SUCCESS:
                                                Toast.makeText(getContext(), R.string.publish_pin_successful, Toast.LENGTH_LONG).show();
                                                onRefresh();
                                                break;
                                            case ERROR:
                                                Toast.makeText(getContext(), R.string.new_error_message_default, Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    });
                                    break;
                                case ERROR:
                                    Toast.makeText(getContext(), R.string.new_error_message_default, Toast.LENGTH_LONG).show();
                                    break;
                            }
                        });
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            postManager.setPinned(getContext(), post.getRemoteId(), isHighlighted, result -> {
                switch (result) {
                    case SUCCESS:
                        if (!isHighlighted) {
                            AnalyticsTracker.trackAction(getContext(),"Grupo - Destacar - Removeu - 20");
                        } else {
                            Toast.makeText(getContext(), R.string.publish_pin_successful, Toast.LENGTH_LONG).show();
                        }
                        onRefresh();
                        break;
                    case ERROR:
                        Toast.makeText(getContext(), R.string.new_error_message_default, Toast.LENGTH_LONG).show();
                        break;
                }
            });
        }
    }

    /**
     * Called only while the list holds no adapter or the loading adapter, so the scroll listeners
     * below are added once for each new adapter.
     */
    private void showPosts(@NonNull List<Post> posts, @NonNull List<PendingIten> pendingItems) {
        if (posts.isEmpty()) {
            showEmptyState();
        }

        emptyView.setVisibility(View.GONE);
        postList.setVisibility(View.VISIBLE);

        // Announcements are requested only when neither the group key nor the user key is present;
        // createAdapter then also turns them off for page scope.
        final boolean showAnnouncements =
                !getArguments().containsKey("zalnovel.extra.GROUP_REMOTE_ID") &&
                !getArguments().containsKey("zalnovel.extras.USER_REMOTE_ID");

        PostAdapter adapter = createAdapter(posts, showAnnouncements);
        adapter.setPendingItems(pendingItems);
        adapter.setListener(this);
        postList.setAdapter(adapter);

        // Built after the new adapter is set, so the helper works over the real list.
        endlessScrollHelper = VisiblePositionHelper.of(postList);
        postList.addOnScrollListener(scrollListener);

        postList.addOnScrollListener(new PostListScrollListener(this, (LinearLayoutManager) postList.getLayoutManager()));
        refreshLayout.setEnabled(true);
    }

    /**
     * fetchGroupInfo runs on every render, for every page. The first result replaces the loading
     * adapter. A later page 0 replaces both the pending items and the posts, and any other page
     * appends. The shortcut follows only the batch just received, so an empty later page hides it
     * even if earlier posts exist.
     */
    private void renderPosts(int page, @NonNull List<Post> posts, @NonNull List<PendingIten> pendingItems) {
        if (getActivity() == null || getActivity().isFinishing()) return;

        fetchGroupInfo(page);

        if (postList.getAdapter() == null || postList.getAdapter() instanceof LoadingAdapter) {
            showPosts(posts, pendingItems);
        } else if (page == 0) {
            ((PostAdapter) postList.getAdapter()).setPendingItems(pendingItems);
            ((PostAdapter) postList.getAdapter()).setItems(postList, posts);
        } else {
            ((PostAdapter) postList.getAdapter()).appendPosts(postList, posts);
        }

        if (postList.getAdapter() != null && postList.getAdapter() instanceof PostAdapter) {
            if (posts.isEmpty()) {
                ((PostAdapter) postList.getAdapter()).hideShortcut();
            } else {
                ((PostAdapter) postList.getAdapter()).showShortcut();
            }
        }
    }


    /**
     * Hosted in PostsActivity, pins go through setPinned with no confirmation; everywhere else
     * they go through the confirmation flow.
     */
    private void pinPost(Post post, boolean isHighlighted) {
        if (getActivity() instanceof PostsActivity) {
            setPinned(post, isHighlighted);
        } else {
            pinWithConfirmation(post, isHighlighted);
        }
    }

    /**
     * Expands the item at that adapter position, then deletes the post remotely through
     * PostRepository2.
     */
    private void updatePostAt(Post post, int position) {
        ((PostAdapter) postList.getAdapter()).expandItem(position);
        PostRepository2.deleteRemotePost(getContext(), post);
    }

    /**
     * A reported post's report is rejected (the post stays) or accepted (the post is deleted), as
     * from the post's detail; the feed is then reloaded.
     */
    @Override
    public void onPostUpdated(Post post) {
        // The only differences from onPostRemoved are the boolean passed to
        // RequestHelper2.likePost and the success message.
        RequestHelper2.likePost(getContext(), post.getRemoteId(), false, success -> onReportHandled(success, R.string.activity_report_reject_success));
    }

    @Override
    public void onPostRemoved(Post post) {
        RequestHelper2.likePost(getContext(), post.getRemoteId(), true, success -> onReportHandled(success, R.string.activity_report_accept_success));
    }

    /**
     * Does nothing on failure or once the host is finishing; only a success shows the message and
     * refreshes.
     */
    private void onReportHandled(boolean success, int message) {
        if (getActivity() != null && !getActivity().isFinishing() && success) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            onRefresh();
        }
    }

    @Override
    public void onFeedLoaded(int page, @NonNull List<Post> posts, @NonNull List<PendingIten> pendingItems) {
        renderPosts(page, posts, pendingItems);
        // Stops the spinner even when renderPosts returned early because the host was finishing.
        refreshLayout.setRefreshing(false);

        // Pending items load only for the first page of an ungrouped, non-user, non-page feed.
        if (page == 0 &&
                getArguments().getInt("zalnovel.extra.GROUP_REMOTE_ID", 0) == 0 &&
                getArguments().getInt("zalnovel.extras.USER_REMOTE_ID", 0) == 0 &&
                getArguments().getInt("pageId") == 0) {
            loadPendingItems();
        }
    }

    /**
     * Called after PostSentReceiver asks the repository for the new post. With no adapter, such as
     * after the last item was removed, a PostAdapter is built around a mutable one-item list. A
     * PostAdapter inserts the post itself, using the group id (0 outside a group). While the
     * loading adapter is shown, nothing happens.
     */
    @Override
    public void onPostLoaded(@NonNull Post post, @NonNull List<PendingIten> pendingItems) {
        if (postList.getAdapter() == null) {
            showPosts(new ArrayList<>(Collections.singletonList(post)), pendingItems);
        } else if (postList.getAdapter() != null && postList.getAdapter() instanceof PostAdapter) {
            ((PostAdapter) postList.getAdapter()).addNewPost(postList,
                    getArguments().getInt("zalnovel.extra.GROUP_REMOTE_ID"), post, pendingItems);
        }
    }

    /**
     * A post from a private group asks for confirmation before the composer opens; any other post
     * opens the share composer directly with the chosen group's remote id.
     */
    private void sharePost(long chosenID, int groupRemoteId) {
        if (post.getGroup() != null && post.getGroup().isPrivacy()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.share)
                    .setMessage(R.string.share_group_private_alert)
                    .setPositiveButton(R.string.share, (dialog, which) -> PostComposerActivity.startShare(getContext(), groupRemoteId, post))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            PostComposerActivity.startShare(getContext(), groupRemoteId, post);
        }
    }

    /**
     * Forwards sent-comment broadcasts to the adapter; they are ignored while the loading adapter
     * is shown.
     */
    private class CommentSentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (postList.getAdapter() != null && postList.getAdapter() instanceof PostAdapter) {
                ((PostAdapter) (postList.getAdapter())).onCommentAdded(intent);
            }
        }
    }

    private class PostInteractionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (postList.getAdapter() != null && postList.getAdapter() instanceof PostAdapter) {

                int type = intent.getIntExtra("zalnovel.extras.interaction.TYPE", 0);
                // outside a group, type 5 only flags the new posts indicator
                if ((type != 5 || (getArguments() != null && getArguments().containsKey(
                        "zalnovel.extra.GROUP_REMOTE_ID")))) {

                    ((PostAdapter) postList.getAdapter()).onInteractionResult(intent);
                    // If the adapter is empty after handling the interaction, it is dropped and
                    // the empty view shown. A later onPostLoaded then builds a fresh adapter
                    // through showPosts.
                    if (postList.getAdapter().getItemCount() == 0) {
                        postList.setAdapter(null);
                        emptyView.setVisibility(View.VISIBLE);
                        postList.setVisibility(View.GONE);
                    }
                } else {
                    newPostsIndicator.setTag(1);
                    newPostsIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class PostSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives post id 0, which is still passed to loadPost.
            long postId = intent.getLongExtra("post", 0);
            postFeedLoader.loadPost(context, postId, PostListFragment.this);
        }
    }

    private class UserChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The User parcelable is read from the extra named USER_REMOTE_ID and applied only
            // when a PostAdapter is present.
            User user = intent.getParcelableExtra("zalnovel.extras.USER_REMOTE_ID");
            if (user != null && postList.getAdapter() != null && postList.getAdapter() instanceof PostAdapter) {
                ((PostAdapter)postList.getAdapter()).updateUser(user);
            }
        }
    }
}
