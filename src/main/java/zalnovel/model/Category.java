/*
 * Plain category value read from JSON by Jackson and passed through parcels. writeToParcel and the
 * Parcel constructor handle id, label, type and translated type in the same order, and
 * CategoryCreator rebuilds instances from that layout.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Category implements Parcelable {
    public static final Parcelable.Creator<Category> CREATOR = new CategoryCreator();

    @JsonProperty("id")
    private int id;

    @JsonProperty("label")
    private String label;

    @JsonProperty("type")
    private String type;

    @JsonProperty("type_translated")
    private String typeTranslated;

    public Category() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeTranslated(String typeTranslated) {
        this.typeTranslated = typeTranslated;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getTypeTranslated() {
        return typeTranslated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getLabel());
        dest.writeString(getType());
        dest.writeString(getTypeTranslated());
    }

    /**
     * Must read the four fields in exactly the order writeToParcel writes them, or values shift
     * into the wrong fields.
     */
    public Category(@NonNull Parcel in) {
        setId(in.readInt());
        setLabel(in.readString());
        setType(in.readString());
        setTypeTranslated(in.readString());
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
