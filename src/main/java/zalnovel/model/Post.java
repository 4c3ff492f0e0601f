/*
 * Represents a feed post that Jackson fills from server JSON and ActiveAndroid stores in the Post
 * table. Several JSON properties arrive as objects and go through JsonNode setters, which unwrap a
 * count/items envelope and pass typed lists to the @JsonIgnore list setters. Those list setters
 * link each child back to this post. The target setter can look up or save a GroupDefault through
 * GroupRepository. Identity and hashing use the server action id, and attachments can be re-read
 * from the database by local id.
 */
package zalnovel.model;

import android.content.ContentValues;
import android.content.Context;
import android.text.Spanned;

import com.activeandroid.Cache;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import app.social.GroupRepository;
import app.social.PostHelper;
import app.social.PostRepository;
import app.util.DateFormatter;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import zalnovel.barbosasm.R;

@Table(name = "Post", id = "_id")
public class Post extends BaseModel {

    @JsonProperty("type")
    @Column(name = "type", notNull = true)
    private String type;

    @JsonProperty("links")
    @Column(name = "links")
    private String links;

    /**
     * Is boxed so that a missing action id stays null; getRemoteId turns that into 0.
     */
    @JsonProperty("actionId")
    @Column(name = "actionId")
    private Integer remoteId;

    /**
     * Is neither a column nor JSON. getSpannedBody builds it on first use and setSpannedBody
     * replaces it.
     */
    private Spanned spannedBody;

    @JsonProperty("error")
    private boolean error;

    @JsonProperty("originDetail")
    private String originDetail;

    @JsonProperty("meta")
    private JsonNode meta;

    @JsonProperty("comments")
    private List<Comment> comments = new ArrayList<>();

    @JsonProperty("likes")
    private List<Like> likes = new ArrayList<>();

    @JsonProperty("fileLinks")
    private List<FileLink> fileLinks = new ArrayList<>();

    @JsonProperty("attachments")
    private List<Attachment> attachments;

    /**
     * Has no JSON property of its own; only setTarget, for group targets, or setGroup fills it.
     */
    @Column(name = "feedGroup", onDelete = Column.ForeignKeyAction.CASCADE)
    private GroupDefault feedGroup;

    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    @JsonProperty("user")
    private User user;

    @Column(name = "body")
    @JsonProperty("body")
    private String body;

    /**
     * Is neither stored nor read from JSON, so it stays 0 unless setCommentCount is called.
     */
    @JsonIgnore
    private int commentCount;

    /**
     * Is stored but ignored in JSON. The likes setters derive it from the payload count or the
     * list size.
     */
    @Column(name = "likeCount")
    @JsonIgnore
    private int likeCount;

    @Column(name = "date", notNull = true)
    @JsonProperty("date")
    private Date date;

    @Column(name = "target")
    @JsonProperty("target")
    private String target;

    /**
     * Defaults to 1 for every new post; toContentValues writes the current value.
     */
    @Column(name = "showInFeed")
    private int showInFeed = 1;

    @JsonIgnore
    private int pinboardId;

    @Column(name = "parent", onDelete = Column.ForeignKeyAction.CASCADE)
    @JsonIgnore
    private Post parent;

    @Column(name = "hasUserLiked")
    @JsonProperty("hasUserLiked")
    private boolean userLiked;

    @Column(name = "isViewed")
    @JsonProperty("isViewed")
    private boolean viewed;

    @Column(name = "interest")
    @JsonProperty("interest")
    private boolean interest;

    @Column(name = "lastModifiedAt")
    @JsonProperty("lastModifiedAt")
    private Date lastModifiedAt;

    @Column(name = "shareCount")
    @JsonProperty("shareCount")
    private int shareCount;

    @Column(name = "viewCount")
    @JsonProperty("viewCount")
    private int viewCount;

    @Column(name = "report")
    private boolean report;

    public Post() {
    }

    public boolean isUserLiked() {
        return userLiked;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setInterest(boolean interest) {
        this.interest = interest;
    }

    public void setLastModifiedAt(Date lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setShowInFeed(int showInFeed) {
        this.showInFeed = showInFeed;
    }

    /**
     * Compares action ids only. Two posts without an action id both report 0 and compare equal,
     * and hashCode returns the same id so the two stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Post)) {
            return false;
        }
        return ((Post) obj).getRemoteId() == getRemoteId();
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * Creates and stores an empty list when none is set, so callers can add to the returned list.
     */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    @JsonIgnore
    public String getLinksRaw() {
        return links;
    }

    @Override
    public int getRemoteId() {
        return remoteId == null ? 0 : remoteId;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int hashCode() {
        return getRemoteId();
    }

    public void setSpannedBody(String formattedBody) {
        spannedBody = PostHelper.toSpanned(formattedBody);
    }

    public boolean hasError() {
        return error;
    }

    public String getOriginDetail() {
        return originDetail;
    }

    public void setMeta(JsonNode meta) {
        this.meta = meta;
    }

    /**
     * Formats body through PostHelper on the first call and caches the result. Later calls return
     * the cache until setSpannedBody replaces it.
     */
    public Spanned getSpannedBody() {
        if (spannedBody == null) {
            spannedBody = PostHelper.toSpanned(body);
        }
        return spannedBody;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Date getDate() {
        return date;
    }

    public List<FileLink> getFileLinks() {
        return fileLinks;
    }

    public GroupDefault getGroup () {
        return feedGroup;
    }

    public Date getLastModifiedAt() {
        return lastModifiedAt;
    }

    /**
     * Returns a new empty list when likes is null without storing it, so changes to that list do
     * not reach the post.
     */
    public List<Like> getLikes() {
        return likes == null ? new ArrayList<Like>() : likes;
    }

    /**
     * Reads the stored raw links JSON into previews. It returns null when no links are set or when
     * parsing throws an IOException.
     */
    public List<LinkPreview> parseLinks() {
        if (links == null) {
            return null;
        }
        try {
            return JsonMapper.getInstance().readValue(links, new SearchItemListReference(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Post getParent() {
        return parent;
    }

    public int getPinboardId() {
        return pinboardId;
    }

    /**
     * Leaves attachments unchanged when "count" is missing or not positive. Conversion errors are
     * printed and swallowed, so a bad item list also leaves the previous value.
     */
    @JsonProperty("attachments")
    public void setAttachments(JsonNode node) throws Exception {
        if (!node.has("count") || node.get("count").asInt() <= 0) {
            return;
        }
        try {
            setAttachments(JsonMapper.getInstance().<List<Attachment>>convertValue(node.get("items"), new AttachmentListReference(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the "report" flag; if the key is absent, report keeps its previous value.
     */
    @JsonProperty("capabilities")
    public void setCapabilities(JsonNode node) {
        if (node.has("report")) {
            report = node.get("report").asBoolean();
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Expects a "count" key. A count of 0 or less keeps the existing list, which is empty for a
     * new post. Unlike attachments, conversion errors propagate to the caller.
     */
    @JsonProperty("comments")
    public void setComments(JsonNode node) throws Exception {
        if (node.get("count").asInt() <= 0) {
            return;
        }
        setComments(JsonMapper.getInstance().<List<Comment>>convertValue(node.get("items"), new CommentListReference(this)));
    }

    /**
     * Sets likeCount from the payload first, then lets setLikes(List) overwrite it with the item
     * count. For example, count 5 with three items ends at 3, while count 0 stops at 0 and keeps
     * the list.
     */
    @JsonProperty("likes")
    public void setLikes(JsonNode node) throws Exception {
        likeCount = node.get("count").asInt();
        if (likeCount <= 0) {
            return;
        }
        setLikes(JsonMapper.getInstance().<List<Like>>convertValue(node.get("items"), new LikeListReference(this)));
    }

    @JsonProperty("links")
    public void setLinks(JsonNode node) {
        // Keeps the whole links node as JSON text for the "links" column; parseLinks turns it back
        // into previews.
        links = node.toString();
    }

    /**
     * Clears target, then derives it from the node. If the node has neither "userId" nor
     * "groupId", target stays null.
     */
    @JsonProperty("target")
    public void setTarget(JsonNode node) {
        target = null;
        if (node.has("userId")) {
            long id = node.get("userId").asLong();
            // Names the target only when the poster is known and is a different user. A post by
            // the target user, or one whose user is not yet set, keeps target null.
            if (getUser() != null && id != getUser().getRemoteId()) {
                target = node.get("displayName").asText();
            }
        } else if (node.has("groupId")) {
            // Uses the locally stored group when there is one. Otherwise it builds a group from
            // the same node, titles it with the target name and saves it. A failure is logged and
            // leaves group null.
            GroupDefault group = GroupRepository.findLocalGroup(node.get("groupId").asInt());
            if (group == null) {
                try {
                    group = JsonMapper.getInstance().treeToValue(node, GroupDefault.class);
                    group.setTitle(getTargetName(node));
                    group.save();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Assigns the group even when it is null, so a failed lookup clears any earlier group.
            setGroup(group);
            target = getTargetName(node);
        }
    }

    /**
     * Prefers "title" and otherwise uses "name"; the node must have one of the two.
     */
    private static String getTargetName(JsonNode node) {
        if (node.has("title")) {
            return node.get("title").asText();
        }
        return node.get("name").asText();
    }

    public int getShareCount() {
        return shareCount;
    }

    @Deprecated
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("actionId", getRemoteId());
        values.put("type", getType());
        values.put("user", getUser().getId());
        values.put("date", getDate().getTime());
        values.put("body", getBody());
        // getTarget may parse a raw JSON target here and, for a group, look it up or save it
        // before the value is written.
        values.put("target", getTarget());
        values.put("feedGroup", getGroup() != null ? getGroup().getId() : null);
        values.put("showInFeed", showInFeed);
        values.put("links", links);
        values.put("likeCount", likeCount);
        values.put("hasUserLiked", isUserLiked());
        values.put("isViewed", isViewed());
        values.put("interest", isInterest());
        // parent and lastModifiedAt are left out when unset, so an update with these values keeps
        // whatever those columns already hold.
        if (getParent() != null) {
            values.put("parent", getParent().getId());
        }
        if (lastModifiedAt != null) {
            values.put("lastModifiedAt", getLastModifiedAt().getTime());
        }
        values.put("shareCount", shareCount);
        values.put("viewCount", getViewCount());
        return values;
    }

    /**
     * Text that starts like a JSON object is parsed and run through setTarget, which swaps it for
     * the display name or group title. It can also set the group or save one. Parse errors are
     * printed and the raw text is returned.
     */
    public String getTarget() {
        if (target != null && target.startsWith("{\"")) { // target may still hold a raw JSON object
            try {
                JsonNode node = JsonMapper.getInstance().readTree(target);
                setTarget(node);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    /**
     * Falls back to "post" when no type was set.
     */
    public String getType() {
        return type == null ? "post" : type;
    }

    public User getUser() {
        return user;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isInterest() {
        return interest;
    }

    public boolean isReport() {
        return report;
    }

    public void setFileLinks(List<FileLink> fileLinks) {
        this.fileLinks = fileLinks;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPinboardId(int pinboardId) {
        this.pinboardId = pinboardId;
    }

    /**
     * Reloads from the database when no list is held, or when the first attachment belongs to a
     * post with another action id. It can return null when this post has no local id.
     */
    public List<Attachment> getFreshAttachments() {
        if (attachments == null || (attachments.size() > 0 && attachments.get(0).getPost().getRemoteId() != getRemoteId())) {
            attachments = selectRelated(Attachment.class, "post");
        }
        return attachments;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setTargetText(String target) {
        this.target = target;
    }

    public void setParent(Post parent) {
        this.parent = parent;
    }

    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    public Post(int remoteId) {
        this();
        setRemoteId(remoteId);
    }

    /**
     * Links each comment without a post to this one. Comments already tied to a post keep their
     * link, and a null list is stored as is.
     */
    @JsonIgnore
    public void setComments(List<Comment> comments) {
        if (comments != null) {
            for (Comment comment : comments) {
                if (comment.getPost() == null) {
                    comment.setPost(this);
                }
            }
        }
        this.comments = comments;
    }

    /**
     * Shows the edited label with the modification time when both dates exist. Otherwise it
     * formats the post date, and returns an empty string without a context or date.
     */
    public String getDateText(Context context) {
        if (date != null && lastModifiedAt != null && context != null) {
            return context.getString(R.string.post_edited_at_label,
                    DateFormatter.format(lastModifiedAt.getTime(), context));
        } else if (date != null && context != null) {
            return DateFormatter.format(date.getTime(), context);
        }
        return "";
    }

    /**
     * Ignores a null list, so existing attachments are kept. Each attachment without a post is
     * linked to this one.
     */
    @JsonIgnore
    public void setAttachments(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        for (Attachment attachment : attachments) {
            if (attachment.getPost() == null) {
                attachment.setPost(this);
            }
        }
        this.attachments = attachments;
    }

    @JsonIgnore
    public void setLikes(List<Like> likes) {
        // Tags likes only when the post has a non-zero local id, so likes set before the post is
        // saved keep their item id and type unset.
        if (likes != null && getId() != null && getId() != 0) {
            // link each like to this post
            String type = Post.class.getName();
            for (Like like : likes) {
                like.setItemId(this.getId());
                like.setType(type);
            }
        }
        this.likes = likes;
        // Keeps likeCount in step with the list: 0 for null, otherwise its size.
        likeCount = likes != null ? likes.size() : 0;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Queries rows of the given model whose column equals this post's local id. It returns null,
     * not an empty list, for an unsaved post.
     */
    protected <T extends com.activeandroid.Model> List<T> selectRelated(Class<T> clazz, String column) {
        if (getId() == null) {
            return null;
        }
        return new Select().from(clazz).where(Cache.getTableName(clazz) + "." + column + "=?", getId()).execute();
    }

    /**
     * Adds to the stored list and leaves likeCount unchanged.
     */
    public void addLike(Like like) {
        likes.add(like);
    }

    /**
     * Leaves it to PostRepository to find the post by action id and to decide whether to save it
     * when missing.
     */
    public static Post getPost(int actionId, boolean saveIfNot) {
        return PostRepository.loadPostByAction(actionId, saveIfNot);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setGroup(GroupDefault group) {
        this.feedGroup = group;
    }

    /**
     * Replaces links with a one-element JSON array for this preview. If serialization fails, the
     * previous links stay.
     */
    public void setLinkList(LinkPreview linkPreview) {
        try {
            links = JsonMapper.getInstance().writeValueAsString(Collections.singletonList(linkPreview));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
