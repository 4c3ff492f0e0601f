/*
 * Attachment of a post, stored in its own ActiveAndroid table, read from JSON with Jackson and
 * passed between components as a Parcelable. The remote id column is unique with REPLACE, so
 * saving a copy whose id is already present overwrites that row. Only label, url and remote id
 * travel through a parcel; type, alternatives, the post link and the selection state are dropped.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Attachment", id = "_id")
public class Attachment extends BaseModel implements Parcelable {
    public static final Parcelable.Creator<Attachment> CREATOR = new AttachmentCreator();

    public static final String VIDEO = "video";

    @Column(name = "post", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    private Post post;

    @Column(name = "label")
    @JsonProperty("label")
    private String label;

    @Column(name = "type")
    @JsonProperty("type")
    private String type;

    @Column(name = "url")
    @JsonProperty("url")
    private String url;

    @Column(name = "alternatives")
    @JsonProperty("alternatives")
    private String alternatives;

    /**
     * Boxed so that JSON without an id leaves it null; getRemoteId reports that case as 0.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @JsonProperty("id")
    private Integer remoteId;

    /**
     * Not a column, so the selection state is neither stored nor written to a parcel.
     */
    private boolean selected;

    public Attachment(String label, String url) {
        setLabel(label);
        setUrl(url);
    }

    /**
     * Reads in the order writeToParcel writes: label, url, then remote id. A null id was written
     * as 0 and comes back as 0, not null.
     */
    public Attachment(Parcel parcel) {
        this(parcel.readString(), parcel.readString());
        setRemoteId(parcel.readInt());
    }

    public Attachment() {
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlternatives() {
        return alternatives;
    }

    public String getLabel() {
        return label;
    }

    @JsonIgnore
    public String getRealUrl() {
        if (!this.url.startsWith("http") && !this.url.startsWith("file://")) {
            return "file://" + url;
        }

        return this.url;
    }

    @Override
    public int getRemoteId() {
        if (remoteId == null) {
            return 0;
        }

        return remoteId;
    }

    public Post getPost() {
        return post;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isMedia() {
        // These are substring tests on the type, so MIME-style values like "image/png" or
        // "video/mp4" count as media.
        return getType().contains("video") || getType().contains("image");
    }

    public boolean isImage() {
        return getType().contains("image");
    }

    /**
     * The alternatives object is kept as its JSON text so it fits a single text column;
     * getAlternativeValue parses it back.
     */
    @JsonProperty("alternatives")
    public void setAlternatives(JsonNode alternatives) {
        this.alternatives = alternatives.toString();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getLabel());
        dest.writeString(getUrl());
        dest.writeInt(getRemoteId());
    }

    public String getAlternativeValue(String key){
        String value = null;
        // Text of two characters or fewer, such as "{}", is skipped. A missing key or text that is
        // not a JSON object yields null.
        if (getAlternatives() != null && getAlternatives().length() > 2) {
            try {
                JSONObject alternatives = new JSONObject(getAlternatives());

                if (alternatives.has(key)) {
                    value = alternatives.getString(key);
                }
            } catch (JSONException ignore) {
            }
        }
        return value;
    }

}
