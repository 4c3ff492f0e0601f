/*
 * Link from a post to a Drive file, stored through ActiveAndroid and mapped to JSON by Jackson.
 * The post reference is excluded from JSON, and the cascade on post_id removes this row when its
 * post row is deleted.
 */
package zalnovel.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.drive.DriveId;

@Table(name = "file_link", id = "_id")
public class FileLink extends com.activeandroid.Model {
    @Column(name = "post_id", onDelete = Column.ForeignKeyAction.CASCADE)
    @JsonIgnore
    private Post post;

    /**
     * The JSON "id" is the Drive file id text, kept apart from the table's _id row id.
     */
    @Column(name = "drive_id")
    @JsonProperty("id")
    private String driveId;

    @Column(name = "title")
    @JsonProperty("title")
    private String title;

    @Column(name = "description")
    @JsonProperty("description")
    private String description;

    @Column(name = "origin")
    @JsonProperty("origin")
    private String origin;

    @Column(name = "self_link")
    @JsonProperty("selfLink")
    private String selfLink;

    @Column(name = "embed_link")
    @JsonProperty("embedLink")
    private String embedLink;

    @Column(name = "icon_link")
    @JsonProperty("iconLink")
    private String iconLink;

    @Column(name = "mime_type")
    @JsonProperty("mimeType")
    private String mimeType;

    public FileLink() {
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public String getDescription() {
        return description;
    }

    public String getDriveId() {
        return driveId;
    }

    public String getEmbedLink() {
        return embedLink;
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getOrigin() {
        return origin;
    }

    public String getSelfLink() {
        return selfLink;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fills the drive id, mime type, title, description, self link and embed link from the two
     * arguments. Origin, icon link and the post are left unset here.
     */
    public FileLink(DriveId driveId, com.google.android.gms.drive.h_2 metadata) {
        this.driveId = driveId.y();
        this.mimeType = metadata.f();
        this.title = metadata.g();
        this.description = metadata.b();
        this.selfLink = metadata.a();
        this.embedLink = metadata.c();
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
