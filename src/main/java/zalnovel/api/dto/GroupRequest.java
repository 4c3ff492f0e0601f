/*
 * Builds the JSON body for a group request by copying a GroupDefault's flags, title, description,
 * type and photo fields.
 */
package zalnovel.api.dto;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import zalnovel.model.GroupDefault;

public class GroupRequest {

    @JsonProperty("invite")
    private boolean invite;

    @JsonProperty("photo")
    private String photo;

    /**
     * Boxed Integer, so that a missing photo id can be held as null instead of a number.
     */
    @JsonProperty("photo_id")
    private Integer photoId;

    @JsonProperty("privacy")
    private boolean privacy;

    @JsonProperty("search")
    private boolean search;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("type")
    private String type;

    public GroupRequest(@NonNull GroupDefault group) {
        this.invite = group.isInvite();
        this.photo = group.getPhoto();
        this.privacy = group.isPrivacy();
        this.search = group.isSearch();
        this.title = group.getTitle();
        this.description = group.getDescription();
        this.type = group.getType();
        // A photo id of zero or below becomes null rather than 0. For example, getPhotoId()
        // returning 0 leaves photoId null, while 42 stores 42.
        this.photoId = group.getPhotoId() > 0 ? Integer.valueOf(group.getPhotoId()) : null;
    }
}
