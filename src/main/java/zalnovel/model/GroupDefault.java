/*
 * Describes a social group that Jackson fills from server JSON and ActiveAndroid stores in the
 * GroupDefault table. Most fields are both a JSON property and a column. The accent-stripped name
 * is stored but never read from JSON, and tags are read from JSON but never stored.
 * createPublicGroup builds an in-memory placeholder group whose title comes from a string
 * resource. getActiveTag picks the default tag from the JSON tag list.
 */
package zalnovel.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.util.SocialUtils;
import zalnovel.barbosasm.R;

@Table(name = "GroupDefault", id = "_id")
public class GroupDefault extends Model {

    @Column(name = "groupId")
    @JsonProperty("groupId")
    private int groupId;

    @Column(name = "title")
    @JsonProperty("title")
    private String title;

    /**
     * Is excluded from JSON, so groups built by Jackson keep this null unless a caller sets it.
     * Here only createPublicGroup fills it, from SocialUtils.removeAccents of the title.
     */
    @Column(name = "titleNormalized")
    @JsonIgnore
    private String displayNameNormalized;

    @Column(name = "memberStatus")
    @JsonProperty("memberStatus")
    private String memberStatus;

    @Column(name = "description")
    @JsonProperty("description")
    private String description;

    @Column(name = "type")
    @JsonProperty("type")
    private String type;

    @Column(name = "isGroupAdmin")
    @JsonProperty("isGroupAdmin")
    private boolean groupAdmin;

    @Column(name = "invite")
    @JsonProperty("invite")
    private boolean invite;

    @Column(name = "privacy")
    @JsonProperty("privacy")
    private boolean privacy;

    @Column(name = "search")
    @JsonProperty("search")
    private boolean search;

    @Column(name = "feedVisible")
    @JsonProperty("feedVisible")
    private boolean feedVisible;

    @Column(name = "photo")
    @JsonProperty("photo")
    private String photo;

    @Column(name = "photo_id")
    @JsonProperty("photo_id")
    private int photoId;

    @JsonProperty("tags")
    private ItemList<Tag> tags;

    public GroupDefault() {
    }

    public String getDescription() {
        return description;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDisplayNameNormalized() {
        return displayNameNormalized;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public int getPhotoId() {
        return photoId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isGroupAdmin() {
        return groupAdmin;
    }

    public boolean isInvite() {
        return invite;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public boolean isSearch() { return search; }

    public boolean isFeedVisible() {
        return feedVisible;
    }

    /**
     * Sends the JSON "id" key into the same groupId field that "groupId" fills. If a payload has
     * both keys, whichever one Jackson applies last wins.
     */
    @JsonProperty("id")
    public void setId(int groupId) {
        this.groupId = groupId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayNameNormalized(String displayNameNormalized) {
        this.displayNameNormalized = displayNameNormalized;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public void setMemberStatus(String memberStatus) {
        this.memberStatus = memberStatus;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns an unsaved group with groupId 0 and no other fields set. Its normalized name is
     * derived from the localized title, so it matches titles the same way accent-stripped names
     * would.
     */
    public static GroupDefault createPublicGroup(Context context) {
        GroupDefault group = new GroupDefault();
        group.setTitle(context.getString(R.string.to_public));
        group.setDisplayNameNormalized(SocialUtils.removeAccents(group.getTitle()));
        return group;
    }

    /**
     * Returns the first tag whose isDefault is true, in list order. It returns null when the tag
     * wrapper is absent, its item array is null or empty, or no tag is default.
     */
    public Tag getActiveTag() {
        if (tags == null) {
            return null;
        }
        if (tags.getItems() == null || tags.getItems().length == 0) {
            return null;
        }
        for (Tag tag : tags.getItems()) {
            if (tag.isDefault()) {
                return tag;
            }
        }
        return null;
    }
}
