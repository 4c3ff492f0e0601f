/*
 * Lays out a social feed in a RecyclerView: an optional composer shortcut row, an optional
 * announcement row, post cards, and shimmer loading rows. Adapter positions are mapped to indexes
 * in the shared posts list by getItem, and the constructor's click listeners use the same mapping
 * on the position tags that the bind helpers set. onBindViewHolder runs a fixed chain of bind
 * helpers that read the posts list, the pinned set, the pending items and the expanded positions.
 * Mutators such as setItems, replaceAll, addNewPost and onInteractionResult change that state and
 * then notify the adapter. Small ContextLoader subclasses supply the child views for thumbnails,
 * attachments, links and announcement chips.
 */
package app.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.Model;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import zalnovel.api.dto.SummaryItem;
import app.social.LikeService;
import app.social.PermissionLoader;
import app.social.PostRepository2;
import app.social.UserRepository;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;
import app.util.ContextLoader;
import app.util.Logger;
import app.util.ProfileLinkMovementMethod;
import app.util.SocialUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Attachment;
import zalnovel.model.FileLink;
import zalnovel.model.GroupDefault;
import zalnovel.model.Like;
import zalnovel.model.LinkPreview;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;
import zalnovel.model.PostReference;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.NewGalleryActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostInteractionActivity;
import zalnovel.ui.activity.UserProfileFullActivity;
import zalnovel.ui.view.AvatarView;
import zalnovel.ui.view.CompactAttachmentView;
import zalnovel.ui.view.GroupIndicatorView;
import zalnovel.ui.view.LinkView;
import zalnovel.ui.view.ListenerHorizontalScrollView;
import zalnovel.ui.view.PostShareView;
import com.facebook.shimmer.ShimmerFrameLayout;
import zalnovel.ui.view.ThumbView;
import zalnovel.ui.view.link.FileLinkView;

public final class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // View types; when the composer shortcut is enabled most types are shifted by one.
    private static final int TYPE_SHORTCUT = 0;
    private static final int TYPE_POST = 1;
    private static final int TYPE_PINNED_POST = 2;
    private static final int TYPE_SYSTEM_POST = 3;
    private static final int TYPE_POST_SHARED = 4;
    /**
     * With the composer off, getItemViewType returns TYPE_LOADING for the announcement row and
     * TYPE_POST_SHARED for a loading row, and onCreateViewHolder reads these values the same way,
     * so a type's meaning depends on composerEnabled.
     */
    private static final int TYPE_LOADING = 5;
    private static final int TYPE_ANNOUNCEMENT = 6;
    private static final int TYPE_REAL_PINNED_POST = 7;


    final Fragment fragment;
    /**
     * This is the same list object the caller passed in, not a copy; setItems, appendPosts,
     * replaceAll and addNewPost all change it in place.
     */
    final List<Post> posts;
    private final int secondaryColor;
    private final int defaultActionColor;
    private final int horizontalMargin;
    private final int verticalMargin;
    private final boolean composerEnabled;
    private final View.OnClickListener linkClickListener;
    /**
     * These listener fields are package-visible for the click listener classes that receive this
     * adapter; postActionListener here only decides whether the card's menu icon is shown.
     */
    final PostToggleListener postToggleListener;
    private final ShortcutListener shortcutListener;
    final PostContentListener postContentListener;
    final PostActionListener postActionListener;
    final PostShareListener postShareListener;
    final PostClickListener postClickListener;
    final SimpleDateFormat dateFormat;
    /**
     * Used as the right margin between thumbnails in a multi-image row.
     */
    private final int cardMargin;
    /**
     * Width and height of one thumbnail; also the scroll distance used to hide the more-images
     * arrow, and a third of the distance the arrow scrolls.
     */
    private final int attachmentSize;
    private final MediaFactory mediaFactory = new MediaFactory();
    private final AttachmentFactory attachmentFactory = new AttachmentFactory();
    private final PostViewFactory postViewFactory = new PostViewFactory();
    private final LinkItemFactory linkItemFactory = new LinkItemFactory();
    private final AnnouncementItemFactory announcementFactory = new AnnouncementItemFactory();
    private final LinkFactory linkFactory = new LinkFactory();
    private final SingleLinkFactory singleLinkFactory = new SingleLinkFactory();
    /**
     * Used only by bindLikes to find the current user's like in a post's likes.
     */
    private final UserRepository likeFinder = new UserRepository();
    /**
     * animateAlpha creates a new spring from this SpringSystem on each like tap.
     */
    private final com.facebook.rebound.SpringSystem imageLoader = com.facebook.rebound.SpringSystem.create();
    /**
     * Display width read once at construction; a single image and each shared-post view are given
     * this width.
     */
    private final int screenWidth;
    /**
     * Read from the session at construction and may be null; updateUser replaces it when the
     * remote ids match.
     */
    User currentUser;
    /**
     * May be null; findPendingItem treats null or empty as no pending posts.
     */
    private List<PendingIten> pendingItems;
    /**
     * The pinned posts, which replaceAll and addNewPost keep at the front of posts;
     * bindPinnedBadge and bindHeader use their order.
     */
    private List<Post> pinnedPosts = new ArrayList<>();

    /**
     * Holds adapter positions, not posts indexes; a card at such a position shows the sending
     * spinner instead of its time and menu.
     */
    private final ArraySet<Integer> expandedPositions = new ArraySet<>();

    /**
     * A null value means there is no announcement row; getItem and onInteractionResult shift
     * positions by one when it is set.
     */
    private List<SummaryItem> announcements;

    private final View.OnLongClickListener textLongClickListener;
    private final View.OnClickListener linkItemClickListener;
    private final View.OnClickListener userClickListener;
    private final View.OnClickListener commentClickListener ;
    private final View.OnClickListener fileLinkClickListener;
    private final View.OnClickListener groupClickListener;
    private final View.OnLongClickListener postLongClickListener;
    private final View.OnClickListener postDetailClickListener;
    private final View.OnClickListener viewCountClickListener;
    private final View.OnClickListener shareCountClickListener;
    private final View.OnClickListener announcementClickListener;
    private final View.OnClickListener retryClickListener;
    private final View.OnClickListener postMenuClickListener;
    private final View.OnClickListener likeCountClickListener;
    private final View.OnClickListener attachmentClickListener;
    private final View.OnClickListener shareClickListener;
    private final View.OnClickListener sharedHeaderClickListener;
    private final View.OnClickListener likeClickListener;

    private final ThumbView.TapListener attachmentTapListener;

    /**
     * The listeners are built first; they only read adapter state when a view is clicked, so their
     * order against the field assignments below does not matter. The fragment must be attached,
     * because its context, resources and activity are dereferenced here.
     */
    public PostAdapter(Fragment fragment, List<Post> posts, boolean isComposerEnable,
                       View.OnClickListener linkClickListener,
                       PostContentListener postContentListener,
                       PostActionListener postActionListener,
                       PostShareListener postShareListener,
                       PostClickListener postClickListener,
                       ShortcutListener shortcutListener,
                       PostToggleListener postToggleListener) {
        // The LinkView carries its own LinkPreview, so no position lookup is needed.
        this.linkItemClickListener = view -> AndroidUtils.openUrl( ( (LinkView) view ).getLink().getUrl(), context() );
        // The tag is the adapter position set in bindFileAttachments; the gallery opens with all
        // of the post's attachments, starting at the clicked attachment's remote id.
        this.attachmentClickListener = view -> {
            Attachment attachment = ( (CompactAttachmentView) view ).getAttachment();
            Post post = getItem(( Integer ) view.getTag());
            if ( post != null ) {
                NewGalleryActivity.start(view.getContext(),
                        post.getAttachments(), attachment.getRemoteId());
            }
        };
        this.fileLinkClickListener = new FileLinkClickListener(this);
        // Same as attachmentClickListener for image thumbnails, whose position tag is set in
        // bindImageAttachments.
        this.attachmentTapListener = ( thumbView, attachment ) -> {
            Post post = getItem(( Integer ) thumbView.getTag());
            if ( post == null ) {
                return;
            }
            NewGalleryActivity.start(thumbView.getContext(),
                    post.getAttachments(), attachment.getRemoteId());
        };
        // The fully qualified name selects the top-level class in this package instead of the
        // nested PostClickListener interface, which would otherwise shadow it.
        this.sharedHeaderClickListener = new app.feed.PostClickListener(this);
        this.groupClickListener = view -> {
            final Object group = view.getTag();
            // bindHeader tags the target label with the post's group, which is null for posts
            // outside a group.
            if (!(group instanceof GroupDefault)){
                return;
            }
            GroupPostActivity.start(context(),(GroupDefault)group);
        };
        this.postMenuClickListener = new PostMenuClickListener(this);
        // Attached to the card's menu icon by bindPendingState in place of postMenuClickListener.
        this.retryClickListener = new PostMenuClickListener2(this);
        // Long-pressing the like widget opens the interaction screen; returning true consumes the
        // press in every case, including for pending posts, which are ignored.
        this.postLongClickListener = view -> {
            Object tag = view.getTag(R.id.position_tag);
            Post post = getItem((Integer) tag);
            if ( post == null || findPendingItem(post) != null ) {
                return true;
            }
            PostInteractionActivity.start(view.getContext(), post, 0);
            return true;
        };
        // The position and the current user's like come from tags set in bindLikes. Child 0 of the
        // widget is the CheckBox and child 2 its label.
        this.likeClickListener = view -> {
            final Object tag = view.getTag(R.id.position_tag);
            final Like like = (Like) view.getTag(R.id.has_like_tag);
            if (tag == null) {
                return;
            }
            final Post post = getItem(Integer.parseInt(tag.toString()));
            if (post == null){
                return;
            }
            // bindLikes attaches no click listener for own posts; this check covers a listener
            // left on a view.
            if (isOwnPost(post)) {
                return;
            }
            // Removing the listener stops a second tap from sending again before the card is
            // rebound; bindLikes sets it back on the next bind.
            view.setOnClickListener(null);
            ViewGroup container = (ViewGroup) view;
            animateAlpha(container.getChildAt(0));
            // A non-null like means the user has liked the post, so the tap undoes it; the UI is
            // switched before the repository call.
            if (like != null) {
                setUnliked((CheckBox) container.getChildAt(0),
                        (TextView) container.getChildAt(2));
                PostRepository2.sendLike(context(), post, like);
                logUnlike(post);
            } else {
                setLiked((CheckBox) container.getChildAt(0),
                        (TextView) container.getChildAt(2));
                PostRepository2.publishPostAsync(context(), post);
                logLike(post);
            }
        };
        this.shareClickListener = new PostClickListener2(this);
        this.commentClickListener = new PostActionClickListener(this);
        this.announcementClickListener = new AnnouncementClickListener(this);
        // These count listeners read the plain position tag set in bindClickListeners and do
        // nothing for posts still pending upload.
        this.likeCountClickListener = view -> {
            Post post = getItem((Integer) view.getTag());
            if (post == null || findPendingItem(post) != null) {
                return;
            }
            PostInteractionActivity.start(view.getContext(), post, 0);
        };
        this.postDetailClickListener = view -> {
            Post post = getItem((Integer) view.getTag());
            if (post == null || findPendingItem(post) != null) {
                return;
            }
            PostDetailActivity.start(view.getContext(), true, post.getRemoteId());
        };
        this.shareCountClickListener = view -> {
            Post post = getItem((Integer) view.getTag());
            if (post == null || findPendingItem(post) != null) {
                return;
            }
            PostInteractionActivity.start(view.getContext(), post, 2);
        };
        this.viewCountClickListener = view -> {
            Post post = getItem((Integer) view.getTag());
            if (post == null || findPendingItem(post) != null) {
                return;
            }
            PostInteractionActivity.start(view.getContext(), post, 3);
        };
        // The avatar tag is the header target chosen in bindHeader: a User opens the profile, a
        // GroupDefault opens the group, and null or anything else is ignored.
        this.userClickListener = view -> {
            final Object userTag = view.getTag();
            if (userTag instanceof User) {
                UserProfileFullActivity.start(view.getContext(), ((User) userTag).getRemoteId());
            } else if (userTag instanceof GroupDefault) {
                GroupPostActivity.start(context(), (GroupDefault) userTag);
            }
        };
        // The first long press makes the text selectable and removes this listener, so later long
        // presses reach the selection handling.
        this.textLongClickListener = view -> {
            ( (TextView) view ).setTextIsSelectable( true );
            view.setOnLongClickListener( null );
            return true;
        };

        this.posts = posts;
        this.fragment = fragment;
        this.postToggleListener = postToggleListener;
        this.postContentListener = postContentListener;
        this.postActionListener = postActionListener;
        this.postShareListener = postShareListener;
        this.linkClickListener = linkClickListener;
        this.postClickListener = postClickListener;
        this.currentUser = SessionManager.getCurrentUser( fragment.getContext() );
        cardMargin = this.fragment.getResources().getDimensionPixelSize(R.dimen.cardMargin);
        attachmentSize = context().getResources().getDimensionPixelSize(R.dimen.feed_attachment_width_and_height);
        this.shortcutListener = shortcutListener;
        // Both the "composer.view" permission and the constructor flag must hold; the value is
        // fixed for the adapter's life.
        this.composerEnabled = PermissionLoader.hasPermission( "composer.view" ) && isComposerEnable;
        this.secondaryColor = Theme.resolveColor( SessionManager.getTheme(fragment.getContext()), "secondary" );
        this.defaultActionColor = ResourcesCompat.getColor(this.fragment.getResources(), R.color.post_card_default_action_colors, null);
        this.horizontalMargin = this.fragment.getResources().getDimensionPixelSize( R.dimen.other_attachment_horizontal_margin );
        this.verticalMargin = this.fragment.getResources().getDimensionPixelSize( R.dimen.other_attachment_vertical_margin );
        final Point point = new Point();
        // Reads the size of the activity's default display, so the width does not follow later
        // rotations.
        final Display display = this.fragment.getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(point);
        this.screenWidth = point.x;
        this.dateFormat = new SimpleDateFormat(fragment.getContext().getString(R.string.post_modal_title), Locale.getDefault());
    }

    /**
     * Subtracts one for the announcement row and one for the composer row. Example: composer on,
     * announcements set, position 2 gives posts index 0. Position 0 then gives -1, and the
     * exception from posts.get(-1) is turned into null.
     */
    public Post getItem(int position) {
        try {
            if (announcements != null) {
                --position;
            }
            if (composerEnabled) {
                --position;
            }
            return postAt(position);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Extra rows: 2 with the composer on and the shortcut visible, 1 with the composer on and the
     * shortcut hidden, 0 with the composer off. Example: 10 posts, composer on, shortcut visible
     * gives 12.
     */
    @Override
    public int getItemCount() {
        final int extra = composerEnabled ? (shortcutVisible ? 2 : 1) : 0;
        return posts.size() + extra;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty feed shows only the loading type.
        if (posts.isEmpty()) {
            if (!composerEnabled) {
                return TYPE_POST_SHARED;
            }
            return TYPE_LOADING;
        }

        if (position == 0 && composerEnabled) {
            return TYPE_SHORTCUT;
        }

        // Example: composer on, 5 posts, position 6 is past the last post and becomes the loading
        // row.
        if (position > posts.size()) {
            if (!composerEnabled) {
                return TYPE_POST_SHARED;
            }
            return TYPE_LOADING;
        }

        if (announcements != null && position == 1) {
            return composerEnabled ? TYPE_ANNOUNCEMENT : TYPE_LOADING;
        }

        Post post = getItem(position);

        // Both values here fall through onCreateViewHolder to a plain post card, which
        // onBindViewHolder then leaves unbound.
        if (post == null) {
            return composerEnabled ? TYPE_POST : TYPE_SHORTCUT;
        }

        // Post types map to different constants with the composer on or off, but every case except
        // "pinnned" inflates the same post card; "pinnned" uses the pinned card layout.
        switch (post.getType()) {
            case "system":
                return !composerEnabled ? TYPE_PINNED_POST : TYPE_SYSTEM_POST;
            case "pinnned":
                return TYPE_REAL_PINNED_POST;
            case "shared":
                return !composerEnabled ? TYPE_SYSTEM_POST : TYPE_POST_SHARED;
            case "post":
            default:
                return composerEnabled ? TYPE_PINNED_POST : TYPE_POST;
        }
    }

    /**
     * The order matters: bindHeader sets the menu icon before bindPendingState may replace it,
     * bindClickListeners sets the menu listener before bindPendingState may swap in the retry
     * listener, and resetLikeText runs before bindLikes sets the liked state. A
     * NullPointerException stops binding and is logged, leaving the card partly bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int postIndex) {
        if (holder instanceof PostViewHolder) {
            PostViewHolder post = (PostViewHolder) holder;
            Post item = getItem(postIndex);
            if (item == null) return;
            try {
                bindHeader(postIndex, post, item);
                bindPinnedBadge(postIndex, post, item);
                // A share is drawn as an embedded PostShareView unless SocialUtils.isLoadingPost
                // is true; in that case the parent's attachments and links are drawn directly.
                if (item.getParent() != null && !SocialUtils.isLoadingPost((context()), item)) {
                    bindSharedPost(post, postIndex, item);
                }else {
                    bindAttachments(post,postIndex, item);
                    bindLinks(post.linksContainer, item);
                }
                bindCounts(post, item);
                bindActionVisibility(post);
                bindClickListeners(postIndex, post);
                // Keyed by the adapter position, as in expandItem; these cards skip
                // bindPendingState.
                if (expandedPositions.contains(postIndex)) {
                    post.postTime.setVisibility(View.GONE);
                    post.sendingProgress.setVisibility(View.VISIBLE);
                    post.postAction.setVisibility(View.GONE);
                } else {
                    bindPendingState(item, post);
                }
                resetLikeText(post);
                bindLikeSection(postIndex, post, item);
            } catch (NullPointerException ex) {
                logBindError(ex, item);
            }
        } else if (holder instanceof ShortcutViewHolder) {
            ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;
            shortcutViewHolder.bindUser(currentUser);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).startShimmer();

        } else if (holder instanceof AnnouncementViewHolder) {
            AnnouncementViewHolder announcementHolder = (AnnouncementViewHolder) holder;
            announcementHolder.bindAnnouncements(announcements);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Checked in this order because the same view type value means a different row depending
        // on composerEnabled and whether announcements are set.
        if (viewType == TYPE_SHORTCUT && composerEnabled) {
            return new ShortcutViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.new_post_shortcut, parent, false)
            );
        } else if ((announcements != null) && ((!composerEnabled && viewType == TYPE_LOADING) || (composerEnabled && viewType == TYPE_ANNOUNCEMENT))) {
            return new AnnouncementViewHolder(LayoutInflater
                    .from(context())
                    .inflate(R.layout.adapter_annoucment_indicator, parent, false)
            );
        } else if ((composerEnabled && viewType == TYPE_LOADING) || (!composerEnabled && viewType == TYPE_POST_SHARED)) {
            return new LoadingViewHolder(LayoutInflater
                    .from(context())
                    .inflate(R.layout.adapter_feed_loading, parent, false));
        } else if(viewType == TYPE_REAL_PINNED_POST){
            return new PostViewHolder(LayoutInflater.from(context())
                    .inflate(R.layout.adapter_pinned_post_card, parent, false));
        } else {
            return new PostViewHolder(LayoutInflater.from(context())
                    .inflate(R.layout.new_adapter_post_card_wrapper, parent, false));
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the shimmer so a recycled loading row does not keep animating.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).stopShimmer();
        }
    }

    /**
     * Fragment.getContext returns null once the fragment is detached, so callers after that point
     * get null.
     */
    final Context context() {
        return fragment.getContext();
    }

    /**
     * posts.indexOf finds the existing copy. Attachments, comments, likes, counts and file links
     * are carried over from it onto the incoming object, so those local values win over the new
     * one. When no match is found, the card of the same local row is overwritten, or else the post
     * is inserted at index 0.
     * A replaced post of the pinned set is replaced there too, keeping the old copy's pin type and pinboard id.
     */
    private void replacePost(@NonNull Post post) {
        int index = posts.indexOf(post);

        if (index == -1) {
            index = indexOfRow(post);
            if (index == -1) {
                posts.add(0, post);
                return;
            }
        } else {
            Post oldPost = posts.get(index);
            post.setAttachments(oldPost.getAttachments());
            post.setCommentCount(oldPost.getCommentCount());
            post.setComments(oldPost.getComments());
            post.setLikes(oldPost.getLikes());
            post.setShareCount(oldPost.getShareCount());
            post.setViewCount(oldPost.getViewCount());
            post.setFileLinks(oldPost.getFileLinks());
            // removeAll and addAll in addNewPost re-insert the objects held in pinnedPosts, so
            // replacing the entry here keeps the old object from being put back at the front.
            if (pinnedPosts.contains(post)) {
                post.setType(oldPost.getType());
                post.setPinboardId(oldPost.getPinboardId());
                pinnedPosts.set(pinnedPosts.indexOf(post), post);
            }
        }

        posts.set(index, post);
    }

    /** The index of the card of the same local row as the post, or -1. */
    private int indexOfRow(@NonNull Post post) {
        int index = -1;
        for (int i = 0; i < posts.size(); i++) {
            // The loop does not stop at a match, so the last card with the same local id wins;
            // with matches at 1 and 4 it returns 4. The post's own id must not be null.
            if (posts.get(i) != null && post.getId().equals(posts.get(i).getId())) index = i;
        }
        return index;
    }

    /**
     * Each call makes a new spring and sets its end value to 0.75; ScaleUpdateListener receives
     * the spring's updates for the given view.
     */
    private void animateAlpha(View view) {
        com.facebook.rebound.Spring request = imageLoader.createSpring();

        request.addListener(new ScaleUpdateListener(this, view));
        request.setEndValue(0.75);
    }

    public boolean isComposerEnabled() {
        return this.composerEnabled;
    }

    /**
     * Affects only getItemCount: with the composer on it chooses between 2 and 1 extra rows.
     */
    private boolean shortcutVisible = true;

    /**
     * Does nothing when already hidden, which avoids a needless full refresh.
     */
    public void hideShortcut() {
        if (shortcutVisible) {
            shortcutVisible = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Takes an adapter position, the same key that onBindViewHolder and onInteractionResult use
     * for expandedPositions.
     */
    public void expandItem(int position) {
        expandedPositions.add(position);
        notifyItemChanged(position);
    }

    public boolean hasAnnouncements() {
        return announcements != null;
    }


    /**
     * View type 0 is the shortcut type, so shortcut holders stop being kept in the pool. The
     * argument must not be the adapter's own list, since that list is cleared before the copy.
     */
    public void setItems(RecyclerView recyclerView, List<Post> posts) {
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        pinnedPosts.clear();
        this.posts.clear();
        recyclerView.getRecycledViewPool().clear();
        this.posts.addAll(posts);
        this.notifyDataSetChanged();
        recyclerView.setLayoutFrozen(false);
    }

    /**
     * Makes the given posts the pinned set and moves them to the front, removing them first so
     * each is listed once; null only clears the pinned set. Layout is frozen during the change.
     */
    public void replaceAll(RecyclerView recyclerView, @Nullable List<Post> posts) {
        pinnedPosts.clear();
        recyclerView.setLayoutFrozen(true);
        recyclerView.getRecycledViewPool().clear();

        if (posts != null) {
            pinnedPosts.addAll(posts);
            this.posts.removeAll(posts);
            this.posts.addAll(0, posts);
        }

        this.notifyDataSetChanged();
        recyclerView.setLayoutFrozen(false);
    }

    /**
     * False when either the post's user or the current user is unknown.
     */
    final boolean isOwnPost(Post post) {
        User postUser = post.getUser();

        return postUser != null &&
                currentUser != null &&
                postUser.getRemoteId() == currentUser.getRemoteId();
    }

    /**
     * Matches the post's local id against each pending item id and returns the first match; a post
     * without a local id is never pending.
     */
    final PendingIten findPendingItem(Post post) {
        if (pendingItems == null || pendingItems.size() == 0) {
            return null;
        }
        Long postId = post.getId();
        if (postId == null) {
            return null;
        }

        for (int i = 0, length = pendingItems.size(); i < length; i++) {
            if (postId == pendingItems.get(i).getItemId()) {
                return pendingItems.get(i);
            }
        }
        return null;
    }

    /**
     * Runs off the main thread. When the in-memory post has no user, the stored copy is loaded by
     * local id to fill the analytics properties. A group id of 0 means the post is not in a group.
     * A missing user is reported as 0 and any failure is recorded in Crashlytics.
     */
    private void logUnlike(@NonNull Post post) {
        logLikeAction(post, "Descurtir", "ID do post descurtido", "Usu\u00e1rio criador do post descurtido");
    }

    /**
     * Supplies the chips that AnnouncementViewHolder places in its row.
     */
    private static class AnnouncementItemFactory extends ContextLoader<GroupIndicatorView> {

        @Override
        protected GroupIndicatorView createValue(Context context) {
            return new GroupIndicatorView(context);
        }
    }

    public void setListener(PostUpdateListener listener) {
        this.listener = listener;
    }

    public interface PostUpdateListener {
        void onPostUpdated(Post post);
        void onPostRemoved(Post post);
    }

    PostUpdateListener listener;

    public interface PostShareListener {

        void onShare(Post post);
    }

    public interface PostActionListener {

        void onAction(Post post, int action);
    }

    public interface PostContentListener {

        void onContent(Post post);
    }

    public interface PostClickListener {

        void onPostClick(Post post);
    }

    public interface PostToggleListener {

        void onToggle(Post post, boolean isExpanded);
    }

    /**
     * ShortcutViewHolder sends 0 for the top container, 1 for photo, 2 for file, 3 for mention and
     * 4 for drafts.
     */
    public interface ShortcutListener {

        void onShortcutClick(int shortcutType);
    }

    /**
     * Returns the live list, so changes by the caller change the adapter's pinned set.
     */
    public List<Post> getPinnedPosts() {
        return pinnedPosts;
    }

    /**
     * bindLinks uses this stand-alone layout only for a single link.
     */
    private static class SingleLinkFactory extends LinkFactory {
        @Override
        protected LinkView createValue(Context context) {
            return new LinkView(context, R.layout.view_link_alone);
        }
    }

    private static class LinkFactory extends ContextLoader<LinkView> {
        @Override
        protected LinkView createValue(Context context) {
            return new LinkView(context, R.layout.view_link);
        }
    }

    /**
     * An inner class, because it reads the adapter's margins and file link listener.
     */
    private class LinkItemFactory extends ContextLoader<FileLinkView> {
        @Override
        protected FileLinkView createValue(Context context) {
            FileLinkView fileLinkView = new FileLinkView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins( horizontalMargin, verticalMargin, horizontalMargin, verticalMargin );
            fileLinkView.setLayoutParams( params );
            fileLinkView.setOnClickListener( fileLinkClickListener );
            return fileLinkView;
        }
    }

    /**
     * Same as logUnlike, under the like's event and property names.
     */
    private void logLike(@NonNull Post post) {
        logLikeAction(post, "Curtir", "ID do post curtido", "Usu\u00e1rio criador do post curtido");
    }

    /** The worker that logUnlike and logLike share; the keys name the post id and its creator. */
    private void logLikeAction(@NonNull Post post, String action, String postKey, String creatorKey) {
        // Each call submits its task to a newly created cached pool, so the analytics and any
        // database load run off the calling thread. If Model.load finds nothing, the exception is
        // caught and recorded.
        Executors.newCachedThreadPool().execute(() -> {
            try {
                Post tempPost = post;

                if (tempPost.getUser() == null) {
                    tempPost = Model.load(Post.class, tempPost.getId());
                }

                Map<String, Object> properties = new HashMap<>(3);
                properties.put(postKey, tempPost.getRemoteId());
                properties.put(creatorKey, tempPost.getUser() == null ? 0 : tempPost.getUser().getRemoteId());
                properties.put("Onde foi postado", tempPost.getGroup() == null ? 0 : tempPost.getGroup().getGroupId());

                AnalyticsTracker.trackActionWithProperties(context(), action, properties);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        });
    }



    /**
     * Synchronized with updateUser and onInteractionResult. With a non-empty list and an offset of
     * 1 or more, the post is taken only when it and the first post have groups with the same id.
     * Example: offset 1, both in group 7, continues; the new post has no group, dropped. An offset
     * of 0 skips this check.
     */
    public synchronized void addNewPost(@NonNull RecyclerView listView, int offset, @Nullable Post newPost, @NonNull List<PendingIten> pendingItems) {
        if (newPost == null) return;

        if (!posts.isEmpty() && offset >= 1 && (posts.get(0) == null ||
                posts.get(0).getGroup() == null || newPost.getGroup() == null ||
                posts.get(0).getGroup().getGroupId() != newPost.getGroup().getGroupId())) {
            return;
        }

        listView.setLayoutFrozen(true);

        // A remote id of 0 is a post not yet on the server: it replaces the card of the same local
        // row, or else it is inserted at the top. Otherwise it replaces its existing copy.
        if (newPost.getRemoteId() == 0) {
            int index = indexOfRow(newPost);
            if (index == -1) posts.add(0, newPost);
            else posts.set(index, newPost);
        } else {
            replacePost(newPost);
        }

        // The pinned posts are moved to the front again after the insert, removed first as in
        // replaceAll so they are not listed twice.
        if (!pinnedPosts.isEmpty()) {
            posts.removeAll(pinnedPosts);
            posts.addAll(0, pinnedPosts);
        }

        // The pending list is replaced before the refresh so the new card binds with its pending
        // state.
        this.pendingItems = pendingItems;
        notifyDataSetChanged();
        listView.setLayoutFrozen(false);
    }

    /**
     * A null list is ignored. Each reference's meta and pinboard item id are copied onto its post,
     * and the result goes through replaceAll, which makes these posts the pinned set.
     */
    public void setPostsWithMeta(RecyclerView recyclerView, @Nullable List<PostReference> posts) {
        if (posts == null) {
            return;
        }

        final List<Post> finalList = new ArrayList<>();
        Post post;

        for (PostReference postReference : posts) {
            post = postReference.getActivity();
            post.setMeta(postReference.getMeta());
            // A non-zero pinboard id makes bindPinnedBadge show the pin icon.
            post.setPinboardId(postReference.getRemoteId());

            finalList.add(post);
        }

        replaceAll(recyclerView, finalList);
    }

    /**
     * The post must have a group, which is dereferenced without a check.
     */
    final boolean isGroupFeedVisible(Post post) {
        GroupDefault group = post.getGroup();

        return group.isFeedVisible();
    }

    /**
     * Static so that callers without an adapter instance can send the delete event with the post's
     * remote id.
     */
    static void logDeletePost(@NonNull Context context, @NonNull Post post) {
        AnalyticsTracker.trackActionWithValue(
                context,
                "Deletar",
                "ID do post deletado",
                post.getRemoteId());
    }

    /**
     * An index at or past the end yields the last post; a negative index throws, which getItem
     * turns into null.
     */
    private Post postAt(int postIndex) {

        if(postIndex >= this.posts.size()) {
            return  this.posts.get(this.posts.size() - 1);
        }

        return this.posts.get(postIndex);
    }

    private void setUnliked(@NonNull CheckBox checkBox, @NonNull TextView likePostText) {
        checkBox.setChecked(false);
        Theme.applyTextColorValue(likePostText, defaultActionColor);
        likePostText.setText(R.string.like);
    }

    /**
     * The icon is hidden first because the holder may still show a previous post's state. The
     * published label appears only on the first post of pinnedPosts; a post outside that list
     * gives -1 and stays hidden.
     */
    private void bindPinnedBadge(int postIndex, PostViewHolder post, Post postItem) {
        post.pinPostImage.setVisibility(View.GONE);

        if(postItem == null) {
            return;
        }

        if(postItem.getType().equals("pinnned") || postItem.getPinboardId() != 0) {
            post.pinPostImage.setVisibility(View.VISIBLE);
            post.publishPinned.setVisibility(pinnedPosts.indexOf(postItem) == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void onCommentAdded(@NonNull Intent intent) {
        // The position comes from a probe Post built from the remote id extra; a missing comment
        // id extra defaults to 0, which leaves the count unchanged.
        int postPosition = posts.indexOf(new Post(intent.getIntExtra("zalnovel.comment.post.REMOTE_ID", 0)));
        if ((postPosition > -1) && intent.getIntExtra("zalnovel.comment.REMOTE_ID",0) > 0) {
            Post post = posts.get(postPosition);
            post.setCommentCount(post.getCommentCount() + 1);
            // Adding 1 because we have a shortcut view in the list adapter that takes position
            notifyItemChanged(composerEnabled ? postPosition + 1 : postPosition);
        }
    }

    /**
     * For a share where SocialUtils.isLoadingPost is true, the parent's body is shown instead of
     * the post's own. An empty body gives null, which leaves the text view empty.
     */
    private CharSequence getPostText(Post post) {
        if (post.getParent() != null && SocialUtils.isLoadingPost((context()), post)) {
            if (TextUtils.isEmpty(post.getParent().getBody())) {
                return null;
            }
            return post.getParent().getSpannedBody();
        }

        if (TextUtils.isEmpty(post.getBody())) {
            return null;
        } else {
            return post.getSpannedBody();
        }

    }

    /**
     * Unlike setItems, the pinned set and recycled pool are kept, and the posts are added at the
     * end.
     */
    public void appendPosts(RecyclerView recyclerView, List<Post> posts) {
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        this.posts.addAll(posts);
        this.notifyDataSetChanged();
        recyclerView.setLayoutFrozen(false);
    }

    public void showShortcut() {
        if (!shortcutVisible) {
            shortcutVisible = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Restores the default like label so a reused holder does not keep a previous post's liked
     * look before bindLikes runs.
     */
    private void resetLikeText(PostViewHolder post) {
        post.likeText.setTextColor(defaultActionColor);
        post.likeText.setText(R.string.like);
    }

    private void logBindError(NullPointerException exc, Post post) {
        Logger.logError(
                exc,
                "PostAdapter",
                post == null ? "Null Post" : "Object: " + post.toString() + " Body: " + post.getBody());
    }

    /**
     * bindPendingState may still hide or show the icon afterwards.
     */
    private void bindActionVisibility(PostViewHolder post) {
        post.postAction.setVisibility(postActionListener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Every count view is tagged with the adapter position so the constructor's listeners can call
     * getItem on it.
     */
    @TargetApi(17)
    private void bindClickListeners(int position, PostViewHolder post) {
        post.postAction.setOnClickListener(postMenuClickListener);
        post.userTarget.setOnClickListener(groupClickListener);
        post.commentPost.setOnClickListener(commentClickListener);
        post.sharePostAction.setOnClickListener(shareClickListener);
        post.sharePostAction.setTag(position);
        post.viewContainer.setOnClickListener(viewCountClickListener);
        post.viewContainer.setTag(position);
        post.shareContainer.setOnClickListener(shareCountClickListener);
        post.shareContainer.setTag(position);
        post.commentContainer.setOnClickListener(postDetailClickListener);
        post.commentContainer.setTag(position);
        post.likeCount.setOnClickListener(likeCountClickListener);
        post.likeCount.setTag(position);
        // A post that is neither pending nor lacking a link listener gets a click listener.
        // Otherwise selection is turned off on each bind, because textLongClickListener turns it
        // on for good and a reused holder would keep it.
        if (linkClickListener != null && post.contentText != null && findPendingItem( getItem( position ) ) == null) {
            post.contentText.setClickable(true);
            post.contentText.setTag(position);
            post.contentText.setOnClickListener(linkClickListener);
            post.contentText.setMovementMethod(new ProfileLinkMovementMethod(fragment.getActivity()));
        } else if (post.contentText != null) {
            post.contentText.setMovementMethod( new ProfileLinkMovementMethod( fragment.getActivity() ) );
            post.contentText.setTextIsSelectable( false );
            post.contentText.setOnLongClickListener( textLongClickListener );
        }
        if (post.sharedHeader != null) {
            post.sharedHeader.setTag(position);
            post.sharedHeader.setOnClickListener(sharedHeaderClickListener);
        }
        // Hides the arrow once the scroll offset passes the end minus one thumbnail. Example:
        // content 1000 px, scroller 400 px, thumbnail 200 px gives a threshold of 400, so l = 401
        // hides it and l = 400 shows it.
        post.imageScroller.setScrollChangedListener((l, t, oldl, oldt) -> {
            if (l > (post.imageScroller.getChildAt(0).getWidth() - post.imageScroller.getWidth() - attachmentSize)) {
                if (post.moreImagesIndicator.getVisibility() != View.GONE) {
                    post.moreImagesIndicator.setVisibility(View.GONE);
                }
            } else {
                if (post.moreImagesIndicator.getVisibility() != View.VISIBLE) {
                    post.moreImagesIndicator.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each tap scrolls three thumbnails to the right.
        post.moreImagesIndicator.setOnClickListener(view -> post.imageScroller.smoothScrollBy((attachmentSize * 3), 0));
    }

    /**
     * The like count is not set here; bindLikes takes it from the size of the likes list.
     */
    private void bindCounts(PostViewHolder post, Post postItem) {
        post.shareCount.setText( String.valueOf( postItem.getShareCount() ) );
        post.commentCount.setText( String.valueOf( postItem.getCommentCount() ) );
        post.viewCount.setText( String.valueOf( postItem.getViewCount() ) );
    }

    private void bindLikeSection(int position, PostViewHolder post, Post postItem) {
        bindLikes(position, post.likePost, post.likeCount, postItem);
    }

    /**
     * The containers are cleared because the holder may still hold a previous post's attachments
     * and links.
     */
    private void bindSharedPost(PostViewHolder post, int position, Post postItem) {
        post.linksContainer.removeAllViews();
        post.otherAttachmentWrapper.removeAllViews();
        post.attachmentWrapper.removeAllViews();
        PostShareView shareView = postViewFactory.load(context());
        shareView.bindPost(postItem.getParent(), true);
        shareView.setTag(position);

        // The post is looked up from the view's tag when clicked, so the share opens the parent of
        // the post bound at that moment.
        shareView.setOnClickListener(view -> {
            Post sharedPost = getItem((Integer) view.getTag()).getParent();

            if (sharedPost != null) {
                postShareListener.onShare(sharedPost);
            }
        });
        post.attachmentWrapper.addView(shareView);
    }

    /**
     * Does not notify; the caller must refresh the rows for the new pending state to show.
     */
    public void setPendingItems(List<PendingIten> pendingItems) {
        this.pendingItems = pendingItems;
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        final ShimmerFrameLayout shimmerContainer;

        LoadingViewHolder(View itemView) {
            super(itemView);

            shimmerContainer = itemView.findViewById(R.id.shimmer_container);
        }

        void stopShimmer() {
            shimmerContainer.stopShimmerAnimation();
        }

        void startShimmer() {
            shimmerContainer.startShimmerAnimation();
        }
    }

    private void setLiked(@NonNull CheckBox checkBox, @NonNull TextView likePostText) {
        checkBox.setChecked(true);
        Theme.applyTextColorValue(likePostText, secondaryColor);
        likePostText.setText(R.string.liked);
    }

    /**
     * Refreshes row 0 only when the composer is on, since that row's avatar is the current user.
     * Each post by the same user gets the new object, and its row is refreshed at the index
     * shifted for the composer row.
     */
    public synchronized void updateUser(@NonNull User user) {
        if (currentUser != null && currentUser.getRemoteId() == user.getRemoteId()) {
            currentUser = user;
            if (composerEnabled) {
                notifyItemChanged(0);
            }
        }

        for (int i = 0, length = posts.size(); i < length; ++i) {
            Post post = posts.get(i);
            if (post.getUser() != null && post.getUser().getRemoteId() == user.getRemoteId()) {
                post.setUser(user);
                notifyItemChanged(composerEnabled ? i + 1 : i);
            }
        }
    }

    private class ShortcutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView userImage;
        final View fileAddClick;
        final View photoAddClick;

        ShortcutViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.user_image);
            fileAddClick = itemView.findViewById(R.id.file_add_click);
            photoAddClick = itemView.findViewById(R.id.photo_add_click);
            fileAddClick.setOnClickListener(this);
            photoAddClick.setOnClickListener(this);
            itemView.findViewById(R.id.top_container).setOnClickListener(this);
            itemView.findViewById(R.id.mention_add_click).setOnClickListener(this);
            itemView.findViewById(R.id.drafts).setOnClickListener(this);
        }

        /**
         * The photo loads only for a non-empty URL, and the upload permission is checked again on
         * each bind.
         */
        void bindUser(User user) {
            if (user != null) {
                if (!TextUtils.isEmpty(user.getPhoto())) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(user.getPhoto(), userImage);
                }
            }
            final boolean canUploadFiles = PermissionLoader.hasPermission("file.upload");
            int visibility = canUploadFiles ? View.VISIBLE : View.GONE;
            fileAddClick.setVisibility(visibility);
            photoAddClick.setVisibility(visibility);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when no ShortcutListener was given.
            if (shortcutListener == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.file_add_click:
                    shortcutListener.onShortcutClick(2);
                    break;
                case R.id.photo_add_click:
                    shortcutListener.onShortcutClick(1);
                    break;
                case R.id.mention_add_click:
                    shortcutListener.onShortcutClick(3);
                    break;
                case R.id.drafts:
                    shortcutListener.onShortcutClick(4);
                    break;
                case R.id.top_container:
                    shortcutListener.onShortcutClick(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null removes the announcement row; any change triggers a full refresh because every later
     * position shifts.
     */
    public void setAnnouncements(@Nullable List<SummaryItem> items) {
        announcements = items;
        notifyDataSetChanged();
    }

    private class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout announcementWrapper;

        AnnouncementViewHolder(View itemView) {
            super(itemView);
            announcementWrapper = itemView.findViewById(R.id.annoucment_wrapper);
        }

        /**
         * The row is rebuilt on each bind: a 12 dp space, chips separated by 6 dp spaces, then a
         * 12 dp space after the last chip. Example: 3 items give 7 children; an empty list leaves
         * only the left space.
         */
        void bindAnnouncements(@NonNull List<SummaryItem> items) {
            announcementWrapper.removeAllViews();

            // Margin
            Space spaceLeft = new Space(context());
            spaceLeft.setLayoutParams(new LinearLayout.LayoutParams(com.facebook.rebound.ui.Util.dpToPx(12, context().getResources()), 1));
            announcementWrapper.addView(spaceLeft);

            int spacing = com.facebook.rebound.ui.Util.dpToPx(6, context().getResources());
            int itemCount = items.size();
            for (int i = 0; i < itemCount ; i++) {
                if (i > 0) {
                    Space space = new Space(context());
                    space.setLayoutParams(new LinearLayout.LayoutParams(spacing, 1));
                    announcementWrapper.addView(space);
                }
                GroupIndicatorView chipView = announcementFactory.load(itemView.getContext());
                SummaryItem item = items.get(i);
                chipView.bind(item, secondaryColor);
                // The id and title tags are what announcementClickListener reads from the chip.
                chipView.setTag(R.id.annoucment_key_id, item.getId());
                chipView.setTag(R.id.annoucment_key_name, item.getTitle());
                chipView.setOnClickListener(announcementClickListener);
                announcementWrapper.addView(chipView);

                if (i == itemCount - 1) {
                    // Margin
                    Space spaceRight = new Space(context());
                    spaceRight.setLayoutParams(new LinearLayout.LayoutParams(com.facebook.rebound.ui.Util.dpToPx(12, context().getResources()), 1));
                    announcementWrapper.addView(spaceRight);
                }
            }
        }
    }

    /**
     * Synchronized with addNewPost and updateUser. The post is found from a probe Post built from
     * the remote id extra, and the adapter position is shifted one for the composer and one for
     * announcements. Example: index 3 with both gives position 5. An unknown post or event type
     * does nothing.
     */
    public synchronized void onInteractionResult(@NonNull Intent intent) {
        int event = intent.getIntExtra("zalnovel.extras.interaction.TYPE", 0);
        int postPosition = posts.indexOf(new Post(intent.getIntExtra("zalnovel.extras.post.REMOTE_ID", 0)));
        boolean validPostPosition = postPosition > -1;

        if (validPostPosition) {
            int listItemPosition = postPosition;

            if (composerEnabled) {
                listItemPosition = listItemPosition + 1;
            }

            if (hasAnnouncements()) {
                listItemPosition = listItemPosition + 1;
            }

            switch (event) {
                case 1:
                    // A positive like id creates a like for the current user, saves it and adds it
                    // to the post; without one, only the row is refreshed.
                    int likeRemoteId = intent.getIntExtra("zalnovel.extras.like.REMOTE_ID", 0);
                    if (likeRemoteId > 0) {
                        Like like = new Like();
                        like.setUser(currentUser);
                        like.setRemoteId(likeRemoteId);
                        like.setType(Post.class.getName());
                        like.save();
                        posts.get(postPosition).addLike(like);
                    }
                    notifyItemChanged(listItemPosition);
                    break;
                case 2:
                    likeRemoteId = intent.getIntExtra("zalnovel.extras.like.REMOTE_ID", 0);
                    if (likeRemoteId > 0) {
                        // Finds the like through a probe Like built from the remote id, then
                        // removes it from the post and passes it to LikeService.deleteLike.
                        int likeIndex = posts.get(postPosition).getLikes().indexOf(new Like(likeRemoteId));
                        if (likeIndex > -1) {
                            LikeService.deleteLike(posts.get(postPosition).getLikes().remove(likeIndex));
                        }
                    }
                    notifyItemChanged(listItemPosition);
                    break;
                case 3:
                    // Both branches clear the expanded state by adapter position; with an error
                    // status the card stays and is redrawn.
                    if (intent.hasExtra("zalnovel.extras.error.STATUS_CODE")) {
                        expandedPositions.remove(listItemPosition);
                        notifyItemChanged(listItemPosition);
                    } else {
                        expandedPositions.remove(listItemPosition);
                        // Removing a post shifts every later position, so a full refresh is used
                        // instead of a single row change.
                        posts.remove(postPosition);
                        notifyDataSetChanged();
                    }
                    break;
                case 4:
                    Post post = posts.get(postPosition);
                    post.setCommentCount(post.getCommentCount() - 1);
                    notifyItemChanged(listItemPosition);
                    break;
                case 9:
                    // Cases 6 to 9 set a count from its extra, which defaults to 0 when missing.
                    posts.get(postPosition).setCommentCount(intent.getIntExtra("zalnovel.extras.count.COMMENT_COUNT", 0));
                    notifyItemChanged(listItemPosition);
                    break;
                case 8:
                    posts.get(postPosition).setLikeCount(intent.getIntExtra("zalnovel.extras.count.LIKE_COUNT", 0));
                    notifyItemChanged(listItemPosition);
                    break;
                case 7:
                    posts.get(postPosition).setShareCount(intent.getIntExtra("zalnovel.extras.count.SHARE_COUNT", 0));
                    notifyItemChanged(listItemPosition);
                    break;
                case 6:
                    posts.get(postPosition).setViewCount(intent.getIntExtra("zalnovel.extras.count.VIEW_COUNT", 0));
                    notifyItemChanged(listItemPosition);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A share takes its links from the parent. The parent's or the post's attachments list must
     * not be null, since isEmpty is called on it.
     */
    private void bindLinks(ViewGroup container, Post post) {
        container.removeAllViews();

        List<LinkPreview> linkList;
        if (post.getParent() == null) {
            linkList = post.parseLinks();
        } else {
            linkList = post.getParent().parseLinks();
        }
        if (linkList != null && linkList.size() > 0) {
            container.setVisibility(View.VISIBLE);
            ContextLoader<LinkView> factory = linkFactory;
            List<Attachment> attachments = (post.getParent() != null ? post.getParent() : post).getAttachments();

            // The stand-alone layout is chosen only for one link on a post without attachments,
            // and only when SocialUtils.isDefaultAvatar is false for that link.
            if (linkList.size() == 1 && attachments.isEmpty() && !SocialUtils.isDefaultAvatar( linkList.get( 0 ) )) {
                factory = singleLinkFactory;
            }

            LinkView linkView;

            for (LinkPreview link : linkList) {
                linkView = factory.load(context());
                linkView.setLink(link);
                linkView.setOnClickListener( linkItemClickListener );
                container.addView(linkView);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Share views are given the screen width measured at construction.
     */
    private class PostViewFactory extends ContextLoader<PostShareView> {
        @Override
        protected PostShareView createValue(Context context) {
            PostShareView postShareView = new PostShareView(context);
            postShareView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return postShareView;
        }
    }

    /**
     * An inner class, because it reads the adapter's margins and attachment click listener.
     */
    private class AttachmentFactory extends ContextLoader<CompactAttachmentView> {
        @Override
        protected CompactAttachmentView createValue(Context context) {
            CompactAttachmentView compactAttachmentView = new CompactAttachmentView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins( horizontalMargin, verticalMargin, horizontalMargin, verticalMargin );
            compactAttachmentView.setLayoutParams( params );
            compactAttachmentView.setOnClickListener( attachmentClickListener );
            return compactAttachmentView;
        }
    }

    /**
     * An inner class, because it reads secondaryColor. publishesText and sharedHeader are
     * null-checked where they are used, but announcementIndicator and contentText are used in the
     * constructor, so both card layouts must contain them.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {

        private View announcementIndicator;
        private TextView userName;
        private TextView userTarget;
        private AvatarView avatarView;
        private TextView postTime;
        private LinearLayout likePost;
        private View commentPost;
        private View sharePostAction;
        private LinearLayout attachmentWrapper;
        private ViewGroup linksContainer;
        private ImageView pinPostImage;
        private ProgressBar sendingProgress;
        private TextView likeCount;
        private TextView shareCount;
        private TextView viewCount;
        private TextView likeText;
        private View viewContainer;
        private View shareContainer;
        private ImageView postAction;
        private View commentContainer;
        private View moreImagesIndicator;
        private ListenerHorizontalScrollView imageScroller;
        private LinearLayout otherAttachmentWrapper;
        private TextView contentText;
        private View attachmentWrapperContainer;
        private View postActionsContainer;
        private View postInteractionContainer;
        private TextView publishesText;
        private TextView publishPinned;
        private TextView commentCount;
        private TextView sharedHeader;




        public PostViewHolder(View itemView) {
            super(itemView);
            announcementIndicator = itemView.findViewById(R.id.annoucement_indicator);
            announcementIndicator.setBackgroundColor(secondaryColor);

            userName = itemView.findViewById(R.id.post_user_name);
            avatarView = itemView.findViewById(R.id.post_user_image);
            userTarget = itemView.findViewById(R.id.post_user_target);
            postTime = itemView.findViewById(R.id.post_when);
            likePost = itemView.findViewById(R.id.like_post);
            sharePostAction = itemView.findViewById(R.id.share_post_action);
            commentPost = itemView.findViewById(R.id.comment_post);
            contentText = itemView.findViewById(R.id.post_content_text);
            postAction = itemView.findViewById(R.id.post_action);
            pinPostImage = itemView.findViewById(R.id.pin_post_image);
            attachmentWrapper = itemView.findViewById(R.id.attachment_wrapper);
            linksContainer = itemView.findViewById(R.id.vgLinks);
            sendingProgress = itemView.findViewById(R.id.pbSending);
            likeCount = itemView.findViewById(R.id.post_like_count);
            sharedHeader = itemView.findViewById(R.id.shared_header);
            commentCount = itemView.findViewById(R.id.comment_count);
            shareCount = itemView.findViewById(R.id.share_count);
            viewCount = itemView.findViewById(R.id.view_count);
            likeText = itemView.findViewById(R.id.like_text);
            publishesText = itemView.findViewById(R.id.publishes_text);
            publishPinned = itemView.findViewById(R.id.publish_pinned);
            viewContainer = itemView.findViewById(R.id.view_container);
            shareContainer = itemView.findViewById(R.id.share_container);
            commentContainer = itemView.findViewById(R.id.comment_container);
            moreImagesIndicator = itemView.findViewById(R.id.more_images_indicator);
            imageScroller = itemView.findViewById(R.id.image_attachment_scroller);
            attachmentWrapperContainer = itemView.findViewById(R.id.attachment_wrapper_container);
            postActionsContainer = itemView.findViewById(R.id.post_actions_container);
            postInteractionContainer = itemView.findViewById(R.id.post_interaction_container);
            contentText.setLinkTextColor(secondaryColor);
            otherAttachmentWrapper = itemView.findViewById(R.id.attachment_other_wrapper);

            applyInteractionVisibility();
        }

        /**
         * Runs only when the holder is created, so a permission change reaches only new holders.
         * Each group container is hidden when all of its children are hidden.
         */
        private void applyInteractionVisibility() {
            if (!PermissionLoader.hasPermission("activity.like.view")) {
                likePost.setVisibility(View.GONE);
            }
            if (!PermissionLoader.hasPermission("activity.comment.view")) {
                commentPost.setVisibility(View.GONE);
            }
            if (!PermissionLoader.hasPermission("activity.share")) {
                sharePostAction.setVisibility(View.GONE);
            }
            if (likePost.getVisibility() == View.GONE &&
                    commentPost.getVisibility() == View.GONE &&
                    sharePostAction.getVisibility() == View.GONE) {
                postInteractionContainer.setVisibility(View.GONE);
            }
            if (!PermissionLoader.hasPermission("activity.view.count")) {
                viewContainer.setVisibility(View.GONE);
            }
            if (!PermissionLoader.hasPermission("activity.shared.count.view")) {
                shareContainer.setVisibility(View.GONE);
            }
            if (!PermissionLoader.hasPermission("activity.comment.count.view")) {
                commentContainer.setVisibility(View.GONE);
            }
            if (!PermissionLoader.hasPermission("activity.like.users.list")) {
                likeCount.setVisibility(View.GONE);
            }
            if (viewContainer.getVisibility() == View.GONE &&
                    shareContainer.getVisibility() == View.GONE &&
                    commentContainer.getVisibility() == View.GONE &&
                    likeCount.getVisibility() == View.GONE) {
                postActionsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each thumbnail opens the gallery through attachmentTapListener.
     */
    private class MediaFactory extends ContextLoader<ThumbView> {
        @Override
        protected ThumbView createValue(Context context) {
            ThumbView thumbView = new ThumbView(context);
            thumbView.setTapListener( attachmentTapListener );
            return thumbView;
        }
    }

    /**
     * Takes the parent's file links for a share, otherwise the post's own.
     */
    private void bindFileLinks(PostViewHolder post, Post postItem) {
        post.otherAttachmentWrapper.removeAllViews();
        List<FileLink> attachments = (postItem.getParent() != null ? postItem.getParent() : postItem).getFileLinks();
        FileLinkView fileLinkView;

        for (FileLink link : attachments) {
            fileLinkView = linkItemFactory.load(context());
            fileLinkView.setFileLink(link);
            post.otherAttachmentWrapper.addView(fileLinkView);
        }
    }

    /**
     * A pending post's text gets the pending item as its tag, replacing the position tag, and its
     * menu is hidden. If the item can retry, the spinner shows; otherwise the menu icon comes back
     * as a retry button with retryClickListener.
     */
    private void bindPendingState(Post postItem, PostViewHolder post) {
        final PendingIten pendingItem = findPendingItem( postItem );
        final boolean isPending = pendingItem != null;
        if (isPending) {
            post.contentText.setTag(pendingItem);
            post.postAction.setVisibility(View.GONE);
        }

        if (isPending && pendingItem.canRetry()) {
            post.postTime.setVisibility(View.GONE);
            post.sendingProgress.setVisibility(View.VISIBLE);
        } else if (isPending) {
            post.postTime.setVisibility(View.GONE);
            post.sendingProgress.setVisibility(View.GONE);
            post.postAction.setVisibility(View.VISIBLE);
            post.postAction.setImageResource(R.drawable.retry_post);
            post.postAction.setOnClickListener(retryClickListener);
        } else {
            post.sendingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Each kind is bound only when at least one attachment of it exists; a share uses its parent's
     * attachments.
     */
    private void bindAttachments(PostViewHolder post,int postIndex, Post postItem) {
        // Clean container
        post.otherAttachmentWrapper.removeAllViews();
        post.attachmentWrapper.removeAllViews();
        post.moreImagesIndicator.setVisibility(View.INVISIBLE);
        // Split images and files
        List<Attachment> attachments = postItem.getParent() == null ? postItem.getAttachments() : postItem.getParent().getAttachments();
        List<Attachment> imageAttachments = new ArrayList<>();
        List<Attachment> fileAttachments = new ArrayList<>();
        for (Attachment attach : attachments) {
            if (attach.isImage()) {
                imageAttachments.add(attach);
            } else {
                fileAttachments.add(attach);
            }
        }
        // Images
        if (imageAttachments.size() > 0) {
            bindImageAttachments(post, postIndex, imageAttachments);
        }
        // Files
        if (fileAttachments.size() > 0) {
            bindFileAttachments(post, postIndex, postItem, fileAttachments);
        }
    }

    private void bindFileAttachments( PostViewHolder post,int position, Post postItem, List<Attachment> attachments) {
        bindFileLinks( post, postItem );
        // Clean container
        post.otherAttachmentWrapper.removeAllViews();
        CompactAttachmentView fileAttachmentView;

        for ( Attachment attach : attachments ) {
            fileAttachmentView = attachmentFactory.load(context());
            fileAttachmentView.setAttachment( attach );
            fileAttachmentView.setTag(position);
            post.otherAttachmentWrapper.addView( fileAttachmentView );
        }

        // The file container is shown only when at least one view was added.
        if ( post.otherAttachmentWrapper.getChildCount() > 0 ) {
            post.otherAttachmentWrapper.setVisibility(View.VISIBLE);
        } else {
            post.otherAttachmentWrapper.setVisibility(View.GONE);
        }
    }

    private void bindImageAttachments(PostViewHolder post,int postIndex, List<Attachment> imageAttachments) {
        post.isRecyclable();
        // Clean container
        post.attachmentWrapper.removeAllViews();

        if (imageAttachments == null || imageAttachments.isEmpty()) {
            post.attachmentWrapperContainer.setVisibility( View.GONE );
            return;
        }

        int attachmentsCount = 0;
        ThumbView thumbView;
        LinearLayout.LayoutParams params;

        // Each thumbnail is an attachmentSize square with a cardMargin gap on its right. A
        // non-image entry hides the whole row and stops, leaving earlier thumbnails in place.
        for (Attachment attach : imageAttachments) {
            if (attach.isImage()){
                thumbView = mediaFactory.load(context());
                thumbView.setCropTargetImage(ImageView.ScaleType.CENTER_CROP);
                params = new LinearLayout.LayoutParams(attachmentSize, attachmentSize);
                params.setMargins(0, 0, cardMargin, 0);
                thumbView.setTarget(attach);
                thumbView.setLayoutParams(params);
                thumbView.setTag(postIndex);
                post.attachmentWrapper.addView(thumbView);
                ++attachmentsCount;
            } else {
                post.attachmentWrapperContainer.setVisibility( View.GONE );
                return;
            }
        }

        if (attachmentsCount > 0) {
            post.attachmentWrapperContainer.setVisibility(View.VISIBLE);
            // A single image is stretched to screen width with its own height and no margin.
            if (attachmentsCount == 1){
                thumbView = ( (ThumbView) post.attachmentWrapper.getChildAt(0) );
                params = (LinearLayout.LayoutParams) (thumbView.getLayoutParams());
                params.width = screenWidth;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.setMargins(0, 0, 0, 0);
                thumbView.setTarget(imageAttachments.get(0));
                thumbView.setLayoutParams(params);
                thumbView.setTag(postIndex);
            }
            // More than three images show the arrow; with four images it becomes visible.
            if (attachmentsCount > 3){
                post.moreImagesIndicator.setVisibility(View.VISIBLE);
            } else {
                post.moreImagesIndicator.setVisibility(View.INVISIBLE);
            }
        } else {
            post.attachmentWrapperContainer.setVisibility( View.GONE );
            post.moreImagesIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An error post gets the red alert icon; otherwise the menu icon is set. The relative time
     * goes into the target label, which is visible only for user posts with non-empty text.
     */
    private void bindHeader(int position, PostViewHolder post, Post postItem) {
        if (postItem.hasError()){
            post.postAction.setImageResource(R.drawable.alert_icon);
            ImageViewCompat.setImageTintList(post.postAction,
                    ColorStateList.valueOf
                            (ContextCompat.getColor(context(),
                                    R.color.standard_red)));
        } else {
        post.postAction.setImageResource( R.drawable.vertical_more_options );
        }
        post.postTime.setText(postItem.getDateText(context()));

        CharSequence formattedDate = SocialUtils.getRelativeTimeText(context(), postItem);
        post.postAction.setTag(position);
        post.commentPost.setTag(position);
        post.contentText.setText(getPostText( postItem ));

        if(post.publishesText != null) {
            // Shown only on the first card after the pinned posts: with 2 pinned posts, the card
            // at posts index 2.
            post.publishesText.setVisibility(posts.indexOf(postItem) == pinnedPosts.size() ? View.VISIBLE : View.GONE);
        }

        GroupDefault postGroup = postItem.getGroup();
        zalnovel.model.Model target = null;
        String targetText = null;
        int target_visibility = View.GONE;

        // A post counts as a group post when its group's type is ANNOUNCEMENT or its own type is
        // "announcement", ignoring case. Such a post must have a group.
        boolean isGroupPost = isAnnouncement(postGroup) ||
                "announcement".equalsIgnoreCase(postItem.getType());

        if (isGroupPost) {
            target = postGroup;
            post.avatarView.setImageUrl(postGroup.getPhoto());
            targetText = postGroup.getTitle();
            post.announcementIndicator.setVisibility(View.VISIBLE);
            target_visibility = View.GONE;
        } else if (postItem.getUser() != null) {
            target = postItem.getUser();
            post.avatarView.setUser(postItem.getUser());
            targetText = postItem.getUser().getDisplayName();
            target_visibility = TextUtils.isEmpty(formattedDate) ? View.GONE : View.VISIBLE;
            post.announcementIndicator.setVisibility(View.GONE);
        }

        // A share where SocialUtils.isLoadingPost is true gets an underlined header naming the
        // origin: the group title for an announcement parent, otherwise the parent's author plus
        // any origin detail in parentheses.
        if (postItem.getParent() != null && SocialUtils.isLoadingPost((context()), postItem)) {
            String sharedByText;
            if ("announcement".equalsIgnoreCase( postItem.getParent().getType() ) ) {
                sharedByText = context().getString(R.string.origin_shared_in, postItem.getParent().getGroup().getTitle());
            } else {
                sharedByText = context().getString(R.string.origin_shared_by, postItem.getParent().getUser().getDisplayName());
                sharedByText = postItem.getParent().getOriginDetail() != null ? sharedByText + " (" + postItem.getParent().getOriginDetail() + ")" : sharedByText;
            }
            Spannable spannableText = new SpannableString(sharedByText);
            spannableText.setSpan(new UnderlineSpan(), 0, sharedByText.length(), 0);
            post.sharedHeader.setText(spannableText);
            post.sharedHeader.setVisibility(View.VISIBLE);
        } else {
            post.sharedHeader.setVisibility(View.GONE);
            post.sharedHeader.setText("");
        }

        post.userTarget.setVisibility(target_visibility);
        post.userTarget.setText(formattedDate);
        post.userTarget.setTag(postGroup);
        // The avatar tag is the group, the user, or null when the post has neither, which
        // userClickListener then ignores.
        post.avatarView.setTag(target);
        post.avatarView.setOnClickListener(userClickListener);
        post.userName.setText(targetText);
    }

    boolean isAnnouncement(GroupDefault postGroup) {
        return postGroup != null && "ANNOUNCEMENT".equalsIgnoreCase(postGroup.getType());
    }

    /**
     * The liked state comes from whether likeFinder finds the current user's like. The count is
     * the size of the likes list, so 0 shows the no-likes text and 1 selects the singular plural
     * form.
     */
    private void bindLikes(int position, @NonNull View likeWidget, @NonNull TextView likeCountView, Post postItem) {
        List<Like> likes = postItem.getLikes();
        Like like = likeFinder.findLikeForUser(currentUser, likes);
        ViewGroup likeContainer = (ViewGroup) likeWidget;

        if (like != null) {
            setLiked((CheckBox) likeContainer.getChildAt(0), (TextView) likeContainer.getChildAt(2));
        } else {
            setUnliked((CheckBox) likeContainer.getChildAt(0), (TextView) likeContainer.getChildAt(2));
        }

        final int unparsedLikesCount = likes.size();

        if (unparsedLikesCount == 0) {
            likeCountView.setText(R.string.card_action_no_likes);
        } else {
            likeCountView.setText(
                    context().getResources().getQuantityString(
                            R.plurals.like_activity_title, unparsedLikesCount, unparsedLikesCount));
        }

        // These tags are what likeClickListener reads. Own posts get no click listener, but every
        // post gets the long-press listener.
        likeWidget.setTag(R.id.position_tag, position);
        likeWidget.setTag(R.id.has_like_tag, like);
        likeWidget.setOnClickListener(isOwnPost(postItem) ? null : likeClickListener);
        likeWidget.setOnLongClickListener(postLongClickListener);
    }
}
