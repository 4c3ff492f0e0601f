/*
 * Tag value read from JSON by Jackson, with an owning category and a nested list of subtags.
 * Parcelling recurses, because each subtag is itself written and read as a Tag. The owner is not
 * parcelled, so it is null after a round trip.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Tag implements Parcelable {

    public static final Parcelable.Creator<Tag> CREATOR = new ParcelCreator();

    @JsonProperty("id")
    private int id;

    @JsonProperty("label")
    private String label;

    @JsonProperty("default")
    private boolean isDefault;

    @JsonProperty("owner")
    private Category owner;

    @JsonProperty("subtags")
    private ItemList<Tag> subtags;

    public Tag() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public ItemList<Tag> getSubtags() {
        return subtags;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Tag(Parcel) constructor. Missing subtags are written as a null
     * array.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getLabel());
        dest.writeInt(isDefault() ? 1 : 0);
        dest.writeTypedArray(getSubtags() != null ? getSubtags().getItems() : null, 0);
    }

    public Tag(@NonNull Parcel in) {
        setId(in.readInt());
        setLabel(in.readString());
        setDefault(in.readInt() == 1);

        // Subtags are always wrapped in a fresh ItemList. When a null array was written,
        // createTypedArray returns null, so the list exists but its items are null.
        ItemList<Tag> subtags = new ItemList<>();
        subtags.setItems(in.createTypedArray(Tag.CREATOR));
        setSubtags(subtags);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setSubtags(ItemList<Tag> subtags) {
        this.subtags = subtags;
    }
}
