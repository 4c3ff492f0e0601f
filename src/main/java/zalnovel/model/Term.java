/*
 * Holds a term with an id, body text and an integer setting, read from JSON and passed between
 * Android components as a Parcelable. The field order in writeToParcel must match the order in the
 * Parcel constructor.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Term implements Parcelable {
    @JsonProperty("termId")
    private String id;

    @JsonProperty("termBody")
    private String body;

    @JsonProperty("termSetting")
    private int setting;

    public Term() {
    }

    public String getBody() {
        return body;
    }

    public int getSetting() {
        return setting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, body and setting in that order. The Parcel constructor reads them in the same
     * sequence, so adding a field means changing both in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.body);
        dest.writeInt(this.setting);
    }

    /**
     * Rebuilds a term from a parcel made by writeToParcel, reading the values in the order they
     * were written.
     */
    protected Term(Parcel in) {
        this.id = in.readString();
        this.body = in.readString();
        this.setting = in.readInt();
    }

    public static final Parcelable.Creator<Term> CREATOR = new TermCreator();
}
