/*
 * Holds a button's type and mobile value from JSON and lets the button be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, with a 1 or 0 flag marking whether casButtonMobile is present.
 */
package zalnovel.api.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A DTO that represents a typed button.
 */
public class TypedButton implements Parcelable {

    /**
     * Android looks up this field by name to rebuild instances from a Parcel; it delegates to
     * TypedButtonCreator.
     */
    public static final Parcelable.Creator<TypedButton> CREATOR = new TypedButtonCreator();

    @JsonProperty("type")
    private String type;

    @JsonProperty("casButtonMobile")
    private String casButtonMobile;

    public TypedButton() {
    }

    /**
     * Gets the mobile button value.
     * @return the mobile button value or {@code null}.
     */
    public String getCasButtonMobile() {
        return casButtonMobile;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // The flag lets a null value round-trip: when the reader sees 0, it skips the string, so
        // casButtonMobile stays null.
        if (casButtonMobile != null) {
            dest.writeInt(1);
            dest.writeString(casButtonMobile);
        } else {
            dest.writeInt(0);
        }
    }

    public TypedButton(Parcel in) {
        type = in.readString();
        if (in.readInt() > 0) { //casButtonMobile != null
            casButtonMobile = in.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
