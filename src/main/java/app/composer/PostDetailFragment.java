/*
 * Shows one post with its comments, and lets the user write, edit and delete comments that can
 * mention users. It also keeps the screen in step with broadcasts from the rest of the app. The
 * post id comes from the arguments built by newInstance. onViewCreated shows a shimmer
 * placeholder, registers four receivers and starts an asynchronous fetch, and the result arrives
 * in onPostFetched. onPostFetched is where the screen is redrawn: it stores the post, rebuilds its
 * card and every comment view, and reloads any saved draft, so the local changes here update post
 * and then call it again. In onDestroy the receivers are unregistered and the unsent text is saved
 * as a draft.
 */
package app.composer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.query.Select;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.linkedin.android.spyglass.ui.SuggestionsRichEditorView;

import app.feed.CommentsAdapter;
import app.feed.PostAdapter;
import app.social.CommentDraftStore;
import app.social.CommentManager;
import app.social.LikeService;
import app.social.PermissionLoader;
import app.social.PostHelper;
import app.social.PostPinner;
import app.social.PostRepository2;
import app.social.RequestHelper2;
import app.social.SearchService;
import app.social.ViewTracker;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;
import app.util.SocialUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Comment;
import zalnovel.model.CommentDraft;
import zalnovel.model.Like;
import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.model.search.GroupSummary;
import zalnovel.ui.activity.GroupPickerActivity;
import zalnovel.ui.activity.PostComposerActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostsActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import zalnovel.ui.view.link.HashtagWatcher;
import zalnovel.ui.view.link.MentionWatcher;

/**
 * The fragment passes itself to PostAdapter and CommentsAdapter as their listeners, so taps on the
 * post card and on comments come back to the methods below.
 */
public class PostDetailFragment extends Fragment implements
        PostRepository2.PostFetchListener,
        PostAdapter.PostContentListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        PostAdapter.PostActionListener,
        PostAdapter.PostToggleListener,
        PostAdapter.PostShareListener,
        PostAdapter.PostClickListener,
        PostAdapter.PostUpdateListener,
        CommentsAdapter.OnEditListener {

    private final com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver queryTokenReceiver = new CommentMentionHandler(this);
    private CommentsAdapter.OnReplyListener commentActionListener = new CommentReplyListener(this);
    /**
     * Deleting a comment goes through deleteComment, which needs post to be loaded already.
     */
    private CommentsAdapter.OnDeleteListener commentDeleteListener = this::deleteComment;

    private PostPinner postActionHelper;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout postContainer;
    private ScrollView scroller;
    private View sendButton;
    private LinearLayout commentContainer;
    private TextView loadMoreView;
    SuggestionsRichEditorView commentEditor;
    private View composeView;
    private PostInteractionReceiver postInteractionReceiver;
    private CommentSentReceiver commentSentReceiver;
    private PostSentReceiver postSentReceiver;
    private UserChangedReceiver userChangedReceiver;
    private SearchService userSearcher;

    /**
     * Null until the first successful fetch; sendComment, onInteraction, saveDraft and the
     * receivers check for null before using it.
     */
    Post post;

    private View.OnClickListener sendClickListener = new CommentSendClickListener(this);
    private final MentionsEditText.MentionWatcher mentionListener = new MentionTracker(this);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // composeView was assigned in onCreateView, which runs before this method, so hiding it
        // here is safe to do at this point.
        if (!PermissionLoader.hasPermission("activity.comment.view")) {
            composeView.setVisibility(View.GONE);
        }

        userSearcher = new SearchService(getContext());
        ListView suggestionList = view.findViewById(R.id.suggestions_list);
        View suggestionContainer = view.findViewById(R.id.suggestion_container);
        // Connects the editor to the suggestion list and its container, which exist only in the
        // inflated view passed to this method.
        commentEditor.a(suggestionList, suggestionContainer);
        registerReceivers();
        showLoading();
        // The fetch reports back through onPostFetched or onFailure; until then the placeholder
        // from showLoading stays visible.
        PostRepository2.fetchPostAsync(getContext(), getArguments().getInt("zalnovel.extras.post.REMOTE_ID"), this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_detail, container, false);
        postContainer = view.findViewById(R.id.post_container);
        commentContainer = view.findViewById(R.id.comment_container);
        commentEditor = view.findViewById(R.id.comment_content);
        loadMoreView = view.findViewById(R.id.load_more_comments);
        scroller = view.findViewById(R.id.post_scroller);
        composeView = view.findViewById(R.id.comment_compose);
        // Each mention query token typed in the editor goes to this receiver, which leads to
        // loadMentionSuggestions.
        commentEditor.setQueryTokenReceiver(queryTokenReceiver);
        // The style has to be set before setupMentions attaches the watchers, so that mentions are
        // drawn with the theme colours.
        applyMentionStyle();
        setupMentions();
        commentEditor.<MentionsEditText>findViewById(R.id.text_editor).setOnClickListener(this);
        sendButton = view.findViewById(R.id.send_comment);
        sendButton.setOnClickListener(sendClickListener);
        refreshLayout = view.findViewById(R.id.feed_refresh);
        refreshLayout.setOnRefreshListener(this);

        // Starts the screen at the top; onClick later scrolls to the bottom when the editor is
        // tapped.
        scroller.fullScroll(ScrollView.FOCUS_UP);

        postActionHelper = new PostPinner();
        return view;
    }

    private void loadDraft(@NonNull Post post) {
        // A draft is only shown if one exists; otherwise the editor keeps its current text.
        CommentDraft draft = CommentDraftStore.findDraft(post);
        if (draft != null) {
            PostHelper.setRichText(PostHelper.formatContent(getContext(), draft.getBody()), commentEditor);
        }
    }

    private void showErrorAndFinish(@StringRes int messageRes) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), messageRes, Toast.LENGTH_SHORT).show();
            // Removes stored data tied to this post id before the activity closes, so the post is
            // not shown again.
            PostHelper.deleteByActionId(getArguments().getInt("zalnovel.extras.post.REMOTE_ID"));
            getActivity().finish();
        }
    }

    // Shows the first five comments; the rest are added thirty at a time via "load more".
    private void renderComments() {
        // Builds a view for every comment at once, so "load more" only attaches views that already
        // exist. The last five entries of the post's list are shown first, in the list's own order
        // from top to bottom.
        List<Comment> comments = new ArrayList<>(post.getComments());
        // This reverses a copy, so the post's own list keeps its order.
        Collections.reverse(comments);
        int size = comments.size();

        View[] viewCache = new View[size];
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new CommentsAdapter(getContext(), comments,
                commentDeleteListener,
                commentActionListener,
                this);

        for (int position = 0; position < size; position++) {
            // Each holder is created and bound by hand, without a RecyclerView. Every redraw
            // therefore rebuilds all comment views.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(commentContainer, 0);
            adapter.bindViewHolder(holder, position);
            viewCache[position] = holder.itemView;
        }

        commentContainer.removeAllViews();

        int limit = Math.min(size, 5);
        // Each view is inserted at index 0, so later ones push earlier ones down. Example with 12
        // comments: positions 0 to 4 are added, and position 0 ends at the bottom with position 4
        // at the top.
        for (int position = 0; position < limit; position++) {
            commentContainer.addView(viewCache[position], 0);
        }

        if (size > 5) {
            loadMoreView.setVisibility(View.VISIBLE);
            // The listener captures this call's size and viewCache. Because a redraw replaces the
            // listener, it never mixes views from two renders.
            loadMoreView.setOnClickListener(view1 -> {
                int children = commentContainer.getChildCount();
                // Continuing the 12-comment example: children is 5 and nextLimit is min(12, 35) =
                // 12, so positions 5 to 11 are added above the rest in one tap.
                int nextLimit = Math.min(size, children + 30);
                while (children < nextLimit) {
                    commentContainer.addView(viewCache[children], 0);
                    children++;
                }

                // After every view is attached the link is hidden. With five or fewer comments it
                // is never made visible here.
                if (commentContainer.getChildCount() >= size) {
                    loadMoreView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setupMentions() {
        commentEditor.addMentionWatcher(mentionListener);

        // The watcher applies URL_PATTERN to the inner text editor and reports matched links to
        // LinkSelectionListener. HashtagWatcher does the same for hashtags.
        MentionWatcher mentionWatcher = new MentionWatcher(commentEditor.<MentionsEditText>findViewById(R.id.text_editor));
        mentionWatcher.setMentionPattern(new MentionWatcher.MentionPattern(AndroidUtils.URL_PATTERN, new LinkSelectionListener(this)));
        commentEditor.addTextChangedListener(mentionWatcher);
        commentEditor.addTextChangedListener(new HashtagWatcher(new LinkSpanListener(this)));
    }

    private void registerReceivers() {
        // The receivers are created lazily and reused, so a second call registers the same
        // instances again rather than creating new ones.
        if (postInteractionReceiver == null) {
            postInteractionReceiver = new PostInteractionReceiver();
        }

        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this app.
        getActivity().registerReceiver(postInteractionReceiver, new IntentFilter("zalnovel.action.post.interaction.POST_INTERACTION"), Context.RECEIVER_NOT_EXPORTED);

        if (commentSentReceiver == null) {
            commentSentReceiver = new CommentSentReceiver();
        }

        getActivity().registerReceiver(commentSentReceiver, new IntentFilter("zalnovel.actionCommentSent"), Context.RECEIVER_NOT_EXPORTED);

        if (postSentReceiver == null) {
            postSentReceiver = new PostSentReceiver();
        }

        getActivity().registerReceiver(postSentReceiver, new IntentFilter("zalnovel.actionPostSent"), Context.RECEIVER_NOT_EXPORTED);

        if (userChangedReceiver == null) {
            userChangedReceiver = new UserChangedReceiver();
        }

        getActivity().registerReceiver(userChangedReceiver, new IntentFilter("zalnovel.extras.ACTION_USER_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
    }

    final void sendComment() {
        // Nothing can be attached to a comment before the post has loaded.
        if (post == null) {
            return;
        }

        Comment comment = new Comment();
        // onEdit stores the comment being edited in the send button's tag. When it is set, the
        // edited comment is updated instead of a new one being created.
        if (sendButton.getTag() != null) {
            comment = (Comment) sendButton.getTag();
        }

        // Only plain text is stored; the spanned body is cleared so it is rebuilt from the body.
        comment.setBody(SocialUtils.toPlainSpannable(commentEditor.getText()).toString());
        comment.setSpannedBody(null);
        comment.setPost(post);
        comment.setDate(new Date());
        comment.setUser(SessionManager.getCurrentUser(getContext()));

        CommentManager.saveComment(comment, getActivity());

        // A positive remote id marks a comment that already exists remotely. It replaces the entry
        // that indexOf finds, and the count does not change.
        if (comment.getRemoteId() > 0) {
            int index = post.getComments().indexOf(comment);
            if (index != -1) {
                post.getComments().set(index, comment);
            }
        } else {
            // A new comment is appended, and the comment count is set from the list size. Three
            // existing comments give a count of 4.
            post.getComments().add(comment);
            post.setCommentCount(post.getComments().size());
        }

        // The redraw reloads the still-saved draft into the editor. Clearing the text on the next
        // line, and deleting the draft afterwards, must happen after this call.
        onPostFetched(post);
        commentEditor.setText("");
        // This clears the editor's tag and the send button's tag, which keeps the edit target.
        commentEditor.setTag(null);
        sendButton.setTag(null);
        AndroidUtils.hideKeyboard(getActivity(), commentEditor);
        logCommentEvent();
        CommentDraftStore.deleteDraft(post.getRemoteId());
    }

    private void showLoading() {
        // Removes the previous post card and comments so that only the shimmer row is shown while
        // loading.
        if (postContainer.getChildCount() > 0) {
            postContainer.removeAllViews();
        }

        if (commentContainer.getChildCount() > 0) {
            commentContainer.removeAllViews();
        }

        // onPostFetched later removes all views from postContainer, which also removes this
        // placeholder.
        ShimmerFrameLayout l = (ShimmerFrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.adapter_feed_loading, null);
        postContainer.addView(l);
        l.startShimmerAnimation();
    }

    private void applyMentionStyle() {
        final Theme theme = SessionManager.getTheme(getContext());
        // With no theme, the editor keeps the library's default mention style.
        if (theme != null) {
            com.linkedin.android.spyglass.mentions.MentionSpanConfig.Builder mentionsStyle = new com.linkedin.android.spyglass.mentions.MentionSpanConfig.Builder();
            mentionsStyle.setMentionTextColor(theme.getSecondary());
            mentionsStyle.setSelectedMentionTextColor(theme.getSecondary());
            mentionsStyle.setSelectedMentionTextBackgroundColor(theme.getPrimary());
            com.linkedin.android.spyglass.mentions.MentionSpanConfig mentionSpanConfig = mentionsStyle.build();
            commentEditor.<MentionsEditText>findViewById(R.id.text_editor).setMentionSpanConfig(mentionSpanConfig);
        }
    }

    private void logCommentEvent() {
        Map<String, Object> eventProperties = new HashMap<>(3);
        eventProperties.put("ID do post comentado", post.getRemoteId());
        eventProperties.put("Usuário criador do post comentado", post.getUser().getRemoteId());
        // A post without a group is logged with group id 0.
        eventProperties.put("Onde foi postado", post.getGroup() == null ? 0 : post.getGroup().getGroupId());

        AnalyticsTracker.trackActionWithProperties(getContext(), "Comentar", eventProperties);
    }

    private void unregisterReceivers() {
        // Exceptions from unregistering are ignored, for example when a receiver was never
        // registered, so onDestroy always goes on to save the draft.
        try {
            if (postInteractionReceiver != null) {
                getActivity().unregisterReceiver(postInteractionReceiver);
            }

            if (commentSentReceiver != null) {
                getActivity().unregisterReceiver(commentSentReceiver);
            }

            if (postSentReceiver != null) {
                getActivity().unregisterReceiver(postSentReceiver);
            }

            if (userChangedReceiver != null) {
                getActivity().unregisterReceiver(userChangedReceiver);
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceivers();
        // saveDraft reads the editor, so it runs here, before super.onDestroy().
        saveDraft();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        showLoading();
        PostRepository2.fetchPostAsync(getContext(), getArguments().getInt("zalnovel.extras.post.REMOTE_ID"), this);
        // The refresh spinner is stopped straight away, because showLoading already shows the
        // loading state.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPostClick(Post post) {
        // The chosen group comes back in onActivityResult with request code 86.
        GroupPickerActivity.startForResult(this, true);
    }

    private void sharePostToGroup(long groupId, int groupRemoteId) {
        // Sharing from a private group first asks for confirmation; otherwise the composer opens
        // at once.
        if (post.getGroup() != null && post.getGroup().isPrivacy()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.share)
                    .setMessage(R.string.share_group_private_alert)
                    .setPositiveButton(R.string.share, (dialog, which) -> PostComposerActivity.startShare(getContext(), groupRemoteId, post))
                    .setNegativeButton(R.string.cancel, null).show();
        } else {
            PostComposerActivity.startShare(getContext(), groupRemoteId, post);
        }
    }

    @Override
    public void onToggle(Post post, boolean isChecked) {
        // The screen is refreshed only when pinning succeeds. A successful unpin, or any failure,
        // leaves the screen as it is.
        postActionHelper.setPinned(getContext(), post.getRemoteId(), isChecked, result -> {
            if (result.equals(PostPinner.PinResult.SUCCESS) && isChecked) {
                onRefresh();
            }
        });
    }

    private void deleteComment(@NonNull Comment comment) {
        // The result goes to CommentDeleteListener, and the analytics event is sent without
        // waiting for it.
        CommentManager.deleteRemote(getContext(), post, comment, new CommentDeleteListener(this));
        AnalyticsTracker.trackActionWithValue(getContext(), "Deletar comentário", "ID do comentário deletado", comment.getRemoteId());
    }

    private void onUserChanged(User user) {
        // The post is redrawn only when the changed user is the post's author, matched by remote
        // id.
        if (post != null && post.getUser() != null && post.getUser().getRemoteId() == user.getRemoteId()) {
            post.setUser(user);
            onPostFetched(post);
        }
    }

    @Override
    public void onAction(Post post, int action) {
        // The placeholder replaces the post while the remote delete runs.
        showLoading();
        PostRepository2.deleteRemotePost(getContext(), post);
    }

    @Override
    public void onContent(Post post) {
        AndroidUtils.showKeyboard(getContext(), commentEditor.<MentionsEditText>findViewById(R.id.text_editor));
        // Clicking the editor runs onClick, which focuses it and scrolls to the bottom after a
        // delay.
        commentEditor.<MentionsEditText>findViewById(R.id.text_editor).callOnClick();
    }

    @Override
    public void onShare(Post post) {
        PostDetailActivity.startPostDetail(getContext(), true, post, false);
    }

    @Override
    public void onPostUpdated(Post post) {
        // The activity is closed and the post list opened only if the request succeeded and the
        // activity is not already finishing. onPostRemoved does the same with true.
        RequestHelper2.likePost(getContext(), post.getRemoteId(), false, success -> {
            if (getActivity() != null && !getActivity().isFinishing() && success) {
                Toast.makeText(getContext(), R.string.activity_report_reject_success, Toast.LENGTH_SHORT).show();
                PostsActivity.startDefault(getContext());
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPostRemoved(Post post) {
        RequestHelper2.likePost(getContext(), post.getRemoteId(), true, success -> {
            if (getActivity() != null && !getActivity().isFinishing() && success) {
                Toast.makeText(getContext(), R.string.activity_report_accept_success, Toast.LENGTH_SHORT).show();
                PostsActivity.startDefault(getContext());
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 86 is handled. If the extras are missing, the
        // group ids default to -1 and 0.
        if (requestCode == 86 && resultCode == Activity.RESULT_OK) {
            sharePostToGroup(data.getLongExtra("zalnovel.result.extra.GROUP_ID", -1L),
                    data.getIntExtra("zalnovel.result.extra.GROUP_REMOTE_ID", 0));
        }
    }

    public static PostDetailFragment newInstance(int postRemoteId, boolean finishOverNavigateUp, int parentRemoteId, boolean loadFromNetwork) {
        Bundle bundle = new Bundle();
        bundle.putInt("zalnovel.extras.post.REMOTE_ID", postRemoteId);
        bundle.putBoolean("zalnovel.extras.LOAD_FROM_NETWORK", loadFromNetwork);
        bundle.putBoolean("zalnovel.extras.FINISH_OVER_NAVIGATE_UP", finishOverNavigateUp);

        // The parent id is stored only when it is positive, so a lookup of that key finds nothing
        // for 0 or less.
        if (parentRemoteId > 0) {
            bundle.putInt("zalnovel.extras.post.parent.REMOTE_ID", parentRemoteId);
        }

        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onEdit(@NonNull Comment comment) {
        // The tag is read by sendComment and cleared there after saving.
        sendButton.setTag(comment);
        PostHelper.setRichText(PostHelper.formatContent(getContext(), comment.getBody()), commentEditor);
        commentEditor.<MentionsEditText>findViewById(R.id.text_editor).requestFocus();
        AndroidUtils.showKeyboard(getActivity(), commentEditor.<MentionsEditText>findViewById(R.id.text_editor));
    }

    @Override
    public void onClick(View view) {
        // The focus and scroll run 700 ms later, on the editor's message queue.
        commentEditor.<MentionsEditText>findViewById(R.id.text_editor).postDelayed(() -> {
            commentEditor.<MentionsEditText>findViewById(R.id.text_editor).requestFocus();
            scroller.fullScroll(ScrollView.FOCUS_DOWN);
        }, 700L);
    }

    public void saveDraft() {
        // Drafts are stored by the post's remote id, so nothing is saved before the post has
        // loaded.
        if (post != null) {
            CommentDraftStore.saveDraft(post.getRemoteId(), SocialUtils.toPlainSpannable(commentEditor.getText()).toString());
        }
    }

    List<lib.social.ui.editor.mention.Mention> searchUsers(String query) {
        List<User> users;
        String queryCondition = "";
        // The first argument always fills "enabled = ?", so only enabled users are returned.
        Object[] queryArgs = {Boolean.TRUE};
        List<lib.social.ui.editor.mention.Mention> tokens = new ArrayList<>();

        if (!TextUtils.isEmpty(query)) {
            // Matches any part of the display name, ignoring case. For the query "an", the
            // arguments become TRUE and "%an%".
            queryCondition = " AND UPPER(displayName) LIKE UPPER(?)";
            queryArgs = new Object[]{Boolean.TRUE, "%" + query + "%"};
        }

        // Results are sorted by display name and capped at ten. An empty or null query returns the
        // first ten enabled users.
        users = new Select().from(User.class).where("enabled = ?" + queryCondition, queryArgs).orderBy("displayName").limit(10).execute();
        for (User user : users) {
            tokens.add(new lib.social.ui.editor.mention.Mention(user.getDisplayName(), user.getPhoto(), user.getRemoteId()));
        }

        return tokens;
    }

    void loadMentionSuggestions(com.linkedin.android.spyglass.tokenization.QueryToken queryToken, String query) {
        userSearcher.searchListAsync(query, (searchString, results) -> {
            List<lib.social.ui.editor.mention.Mention> tokens;
            // If the remote search finds nothing, the suggestions fall back to local users with no
            // name filter, so the list is not left empty.
            if (results.isEmpty()) {
                tokens = searchUsers("");
            } else {
                tokens = new ArrayList<>(results.size());
                for (GroupSummary result : results) {
                    tokens.add(new lib.social.ui.editor.mention.Mention(result.getName(), result.getImage(), result.getId()));
                }
            }

            // Returning the original search string along with the token lets the editor match
            // these results to the query that produced them.
            commentEditor.onReceiveSuggestionsResult(new com.linkedin.android.spyglass.suggestions.SuggestionsResult(queryToken, tokens), searchString);
        });
    }

    @Override
    public void onFailure(int statusCode) {
        // 401 or 403 shows a permission error and 404 reports the post as deleted; both close the
        // screen.
        if (statusCode == 401 || statusCode == 403) {
            showErrorAndFinish(R.string.error_noPostPermission);
        } else if (statusCode == 404) {
            showErrorAndFinish(R.string.warning_postAlreadyDeleted);
        } else {
            // Any other status starts the same fetch again straight away, with no limit on how
            // many times.
            PostRepository2.fetchPostAsync(getContext(), getArguments().getInt("zalnovel.extras.post.REMOTE_ID"), this);
        }
    }

    public void onInteraction(@NonNull Intent intent) {
        if (post == null) {
            return;
        }

        // Type 1 adds a like, 2 removes one, 3 closes the screen or redraws, and 6 to 9 set
        // counters from the extras. Any other type is ignored.
        switch (intent.getIntExtra("zalnovel.extras.interaction.TYPE", 0)) {
            case 1: {
                // A missing or zero like id is ignored, so no like with an empty id is saved.
                int likeRemoteId = intent.getIntExtra("zalnovel.extras.like.REMOTE_ID", 0);
                if (likeRemoteId > 0) {
                    Like like = new Like();
                    like.setUser(SessionManager.getCurrentUser(getContext()));
                    like.setRemoteId(likeRemoteId);
                    like.setType(Post.class.getName());
                    like.save();
                    post.addLike(like);
                    onPostFetched(post);
                }
                break;
            }
            case 2: {
                int likeRemoteId = intent.getIntExtra("zalnovel.extras.like.REMOTE_ID", 0);
                if (likeRemoteId > 0) {
                    // A like is found by its remote id alone, and it is removed from the post
                    // before LikeService deletes it.
                    int index = post.getLikes().indexOf(new Like(likeRemoteId));
                    if (index > -1) {
                        LikeService.deleteLike(post.getLikes().remove(index));
                        onPostFetched(post);
                    }
                }
                break;
            }
            case 3: {
                // With no error status in the intent the screen closes; with one, it redraws the
                // post as it is.
                if (!intent.hasExtra("zalnovel.extras.error.STATUS_CODE")) {
                    getActivity().finish();
                } else {
                    onPostFetched(post);
                }
                break;
            }
            case 6: {
                // A missing count extra sets the counter to 0.
                post.setViewCount(intent.getIntExtra("zalnovel.extras.count.VIEW_COUNT", 0));
                onPostFetched(post);
                break;
            }
            case 7: {
                post.setShareCount(intent.getIntExtra("zalnovel.extras.count.SHARE_COUNT", 0));
                onPostFetched(post);
                break;
            }
            case 8: {
                post.setLikeCount(intent.getIntExtra("zalnovel.extras.count.LIKE_COUNT", 0));
                onPostFetched(post);
                break;
            }
            case 9: {
                post.setCommentCount(intent.getIntExtra("zalnovel.extras.count.COMMENT_COUNT", 0));
                onPostFetched(post);
                break;
            }
        }
    }

    @Override
    public void onPostFetched(Post post) {
        // Results that arrive after the activity has started finishing are dropped, including the
        // post itself.
        if (getActivity() != null && !getActivity().isFinishing()) {
            this.post = post;
            PostAdapter adapter = new PostAdapter(this, Collections.singletonList(post), false,
                    null,
                    PostDetailFragment.this,
                    PostDetailFragment.this,
                    PostDetailFragment.this,
                    this, null, this);

            // setListener is called in addition to passing the fragment to the constructor, so the
            // adapter reaches the fragment through both routes.
            adapter.setListener(this);
            RecyclerView.ViewHolder holder = adapter.createViewHolder(postContainer, 0);
            adapter.bindViewHolder(holder, 0);
            // Removing the old views after the holder is built keeps the old card on screen until
            // the new one is ready.
            postContainer.removeAllViews();
            postContainer.addView(holder.itemView);
            renderComments();
            // The draft is reloaded on every redraw, which puts it back into the editor text.
            loadDraft(post);
            // Every redraw records another view of this post for the current user.
            ViewTracker.recordPostViews(getContext(), SessionManager.getCurrentUser(getContext()), Collections.singletonList(post));
        }
    }

    private class PostSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long postId = intent.getLongExtra("post", 0L);
            int postRemoteId = intent.getIntExtra("postRemoteId", 0);

            // Nothing happens without a positive local post id or before the post has loaded.
            if (postId <= 0 || post == null) {
                return;
            }

            // The screen closes when the sent post matches this one by a positive remote id or by
            // its local id.
            if ((post.getRemoteId() > 0 && post.getRemoteId() == postRemoteId) || post.getId().equals(postId)) {
                getActivity().finish();
            }
        }
    }

    private class CommentSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long commentId = intent.getLongExtra("comment", 0L);
            if (commentId > 0 && post != null) {
                // Like the other receivers, this is ignored until `post` has loaded.
                int index = post.getComments().indexOf(new Comment(commentId));
                if (index > -1) {
                    // The local comment found by local id takes the remote id from the intent. If
                    // the extra is missing, that remote id is 0.
                    int remoteId = intent.getIntExtra("zalnovel.comment.REMOTE_ID", 0);
                    post.getComments().get(index).setRemoteId(remoteId);
                    onPostFetched(post);
                }
            }
        }
    }

    private class PostInteractionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onInteraction(intent);
        }

    }

    private class UserChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads a User object from the extra. onUserChanged then compares its remote id with
            // the post author's.
            onUserChanged(intent.getParcelableExtra("zalnovel.extras.USER_REMOTE_ID"));
        }
    }

}
