/*
 * Renders a post as a read-only share card with a header, a text body, media thumbnails, other
 * attachments with file links, and link previews. bindPost fills the header from the group for
 * announcements or from the user otherwise, then rebuilds the three content areas in turn, each
 * clearing its container first so the view can be bound again. When isPostEnabled is true, the
 * post is stored in the package-private post field and the helper listeners are attached to
 * children; those listeners read that field at click time to open the gallery. When it is false,
 * the share header is shown and no child gets a listener.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AndroidUtils;
import app.util.SocialUtils;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Attachment;
import zalnovel.model.FileLink;
import zalnovel.model.LinkPreview;
import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.ui.view.link.FileLinkView;

public class PostShareView extends FrameLayout {

    /**
     * Each listener is created once and shared by every child view it is attached to; it reads
     * this view's state only when it fires.
     */
    private View.OnClickListener fileLinkClickListener = new FileLinkClickListener(this);
    private View.OnClickListener linkClickListener = new LinkClickListener(this);
    private View.OnClickListener galleryClickListener = new GalleryClickListener(this);
    private ThumbView.TapListener attachmentTapListener = new AttachmentTapListener(this);

    private View shareHeader;

    private AvatarView avatarView;
    private TextView userNameView;
    private TextView userTargetView;
    private TextView contentView;
    private LinearLayout attachmentWrapper;
    private View moreImagesIndicator;
    private View attachmentWrapperContainer;
    private LinearLayout otherAttachmentWrapper;
    private ViewGroup linksContainer;
    private View announcementIndicator;
    /**
     * Assigned only by an enabled bind; a disabled bind leaves the previous value in place.
     */
    Post post;

    public PostShareView(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * Turns every attachment whose URL gives both a MIME type and an extension, where the
     * extension does not end in svg and the MIME type is image or video, into a fixed-size square
     * ThumbView with a right margin.
     */
    private void addImageAttachments(Post post, boolean isPostEnabled) {
        attachmentWrapper.removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.cardMargin);
        int size = getResources().getDimensionPixelSize(R.dimen.feed_attachment_width_and_height);
        Point point = new Point();
        ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        List<Attachment> attachments = post.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            int adds = 0;
            Attachment shown = null;
            for (Attachment att : attachments) {
                String mime = AndroidUtils.getMimeType(att.getUrl());
                String ext = AndroidUtils.getFileExtension(att.getUrl());
                if (ext != null && mime != null && !ext.endsWith("svg") && (mime.startsWith("image") || mime.startsWith("video"))) {
                    ThumbView thumb = new ThumbView(this.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    lp.setMargins(0, 0, margin, 0);
                    thumb.setCropTargetImage(ImageView.ScaleType.CENTER_CROP);
                    thumb.setTarget(att);
                    thumb.setLayoutParams(lp);
                    // Without an enabled post the thumbnail gets no tag or listener, so
                    // AttachmentTapListener never sees a missing post or tag.
                    if (isPostEnabled) {
                        thumb.setTag(att.getRemoteId());
                        thumb.setTapListener(this.attachmentTapListener);
                    }

                    this.attachmentWrapper.addView(thumb);
                    shown = att;
                    ++adds;
                }
            }

            // For example, a post with a PDF and one JPEG adds one thumb: it stretches to the
            // screen width, wraps its height (-2 is WRAP_CONTENT) and loses its margin.
            if (adds > 0) {
                this.attachmentWrapperContainer.setVisibility(View.VISIBLE);
                if (adds == 1) {
                    // With one addition, child 0 is that thumb, and shown still holds its
                    // attachment.
                    ThumbView thumb = (ThumbView) this.attachmentWrapper.getChildAt(0);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumb.getLayoutParams();
                    lp.width = point.x;
                    lp.height = -2;
                    lp.setMargins(0, 0, 0, 0);
                    // This is the attachment shown in the single thumb.
                    thumb.setTarget(shown);
                    thumb.setLayoutParams(lp);
                }

                // With four or more media thumbnails the indicator is shown; with three or fewer
                // it is INVISIBLE, which still keeps its layout space.
                if (adds > 3) {
                    this.moreImagesIndicator.setVisibility(View.VISIBLE);
                } else {
                    this.moreImagesIndicator.setVisibility(View.INVISIBLE);
                }
            } else {

                // Reached when attachments exist but none qualify, for example only SVG or
                // unknown-type files.
                this.attachmentWrapperContainer.setVisibility(View.GONE);
                this.moreImagesIndicator.setVisibility(View.INVISIBLE);
            }
        } else {
            attachmentWrapperContainer.setVisibility(GONE);
        }
    }

    /**
     * Uses the parent post's attachments when a parent exists, while addImageAttachments always
     * reads the post's own list.
     */
    private void addCompactAttachments(Post post, boolean isPostEnabled) {
        this.otherAttachmentWrapper.removeAllViews();
        List<Attachment> attachments;
        if(post.getParent() == null)
            attachments = post.getAttachments();
        else
            attachments = post.getParent().getAttachments();

        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment att : attachments) {
                String mime = AndroidUtils.getMimeType(att.getUrl());
                String ext = AndroidUtils.getFileExtension(att.getUrl());
                // This is the exact inverse of the thumbnail filter, so SVGs and URLs with no
                // detectable MIME type or extension end up here as compact rows.
                if (mime != null && ext != null && !ext.endsWith("svg") && (mime.startsWith("image") || mime.startsWith("video"))) {
                    continue;
                }
                CompactAttachmentView view = new CompactAttachmentView(this.getContext());
                if (isPostEnabled) {
                    view.setTag(att.getRemoteId());
                    view.setOnClickListener(this.galleryClickListener);
                }

                view.setAttachment(att);
                this.otherAttachmentWrapper.addView(view);
            }
        }

        // File links are appended to the same wrapper, and that method sets the wrapper's
        // visibility, so it must run after the attachment rows are added.
        this.addFileLinks(post,isPostEnabled);
    }

    /**
     * Does not clear the wrapper itself and relies on addCompactAttachments having cleared it;
     * getFileLinks must not return null, because a for-each over null throws.
     */
    private void addFileLinks(Post post, boolean isPostEnabled) {
        Post postFiles;
        if(post.getParent() != null)
            postFiles = post.getParent();
        else
            postFiles = post;

        for(FileLink link: postFiles.getFileLinks()){
            FileLinkView fileLinkView = new FileLinkView(getContext());
            fileLinkView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fileLinkView.setFileLink(link);

            if(isPostEnabled)
                fileLinkView.setOnClickListener(fileLinkClickListener);

            this.otherAttachmentWrapper.addView(fileLinkView);
        }

        // The count covers both attachment rows and file links, so one of either keeps the wrapper
        // visible.
        if (this.otherAttachmentWrapper.getChildCount() > 0)
            this.otherAttachmentWrapper.setVisibility(View.VISIBLE);
        else
            this.otherAttachmentWrapper.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the link previews parsed from the post body, hiding the container when there are
     * none.
     */
    private void addLinks(Post post, boolean isPostEnabled) {
        linksContainer.removeAllViews();

        List<LinkPreview> links = post.parseLinks();

        if (links == null || links.isEmpty()) {
            linksContainer.setVisibility(GONE);
            return;
        }

        linksContainer.setVisibility(VISIBLE);

        int itemLayout = R.layout.view_link;
        // The standalone layout is used only for exactly one link on a post with no attachments
        // whose preview is not a default avatar; two links, for example, both use view_link.
        // getAttachments must not be null here.
        if (links.size() == 1 && post.getAttachments().isEmpty() && !app.util.SocialUtils.isDefaultAvatar(links.get(0)) )
            itemLayout = R.layout.view_link_alone;

        for (LinkPreview link : links) {
            LinkView linkView = new LinkView(getContext(), itemLayout);
            linkView.setLink(link);

            if (isPostEnabled)
                linkView.setOnClickListener(linkClickListener);

            linksContainer.addView(linkView);
        }

    }

    /**
     * Click handling is routed to the body text only, so the frame itself never gets this
     * listener.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        this.contentView.setOnClickListener(onClickListener);
    }

    /**
     * Copies the tag onto the body text, so a listener set through setOnClickListener gets the tag
     * from the view it receives.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        this.contentView.setTag(tag);
    }

    /**
     * Every field used by the bind methods is looked up here, so this must run before any bind.
     */
    private void initView() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.post_share_view, this, true);
        this.shareHeader = this.findViewById(R.id.share_header);
        this.avatarView = this.findViewById(R.id.post_user_image);
        this.userNameView = this.findViewById(R.id.post_user_name);
        this.userTargetView = this.findViewById(R.id.post_user_target);
        this.contentView = this.findViewById(R.id.post_content_text);
        this.attachmentWrapper = this.findViewById(R.id.attachment_wrapper);
        this.moreImagesIndicator = this.findViewById(R.id.more_images_indicator);
        this.attachmentWrapperContainer = this.findViewById(R.id.attachment_wrapper_container);
        this.otherAttachmentWrapper = this.findViewById(R.id.attachment_other_wrapper);
        this.linksContainer = this.findViewById(R.id.vgLinks);
        this.announcementIndicator = this.findViewById(R.id.annoucement_indicator);
        Theme theme = SessionManager.getTheme(this.getContext());
        // Without a theme, the indicator keeps the background color from the layout.
        if (theme != null) {
            this.announcementIndicator.setBackgroundColor(theme.getSecondary());
        }
        // The shared post layout includes action, interaction and divider areas; all of them are
        // hidden here, and the top container gets the share background.
        this.findViewById(R.id.post_action).setVisibility(View.GONE);
        this.findViewById(R.id.top_view_container).setBackgroundResource(R.color.share_post_bg);
        this.findViewById(R.id.post_actions_container).setVisibility(View.GONE);
        this.findViewById(R.id.post_interaction_container).setVisibility(View.GONE);
        this.findViewById(R.id.action_dividers).setVisibility(View.GONE);
    }

    public void bindPost(@NonNull Post post, boolean isPostEnabled) {
        // A disabled bind shows the share header and leaves the post field unchanged.
        if (!isPostEnabled)
            this.shareHeader.setVisibility(View.VISIBLE);
        else{
            this.post = post;
        }

        boolean isGroupPost = post.getGroup() != null;
        // Only a group post can be an announcement, either by group type or by post type.
        boolean isAnnoucement = isGroupPost && ("ANNOUNCEMENT".equalsIgnoreCase(post.getGroup().getType()) || "announcement".equalsIgnoreCase(post.getType()));
        // An announcement shows the group's photo and title in place of the author and hides the
        // time line.
        if (isAnnoucement) {
            this.avatarView.setImageUrl(post.getGroup().getPhoto());
            this.userNameView.setText(post.getGroup().getTitle());
            this.userTargetView.setVisibility(View.GONE);
            this.announcementIndicator.setVisibility(View.VISIBLE);
        } else if (post.getUser() != null) {
            this.avatarView.setUser(post.getUser());
            this.userNameView.setText(post.getUser().getDisplayName());
            CharSequence time = SocialUtils.getRelativeTimeText(this.getContext(), post);
            this.userTargetView.setText(time);
            this.userTargetView.setVisibility(View.VISIBLE);
            this.announcementIndicator.setVisibility(View.GONE);
        }

        this.contentView.setText(post.getSpannedBody());
        this.addImageAttachments(post, isPostEnabled);
        this.addCompactAttachments(post, isPostEnabled);
        this.addLinks(post, isPostEnabled);
    }
}
