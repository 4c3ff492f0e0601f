/*
 * Target and term pair read from JSON by Jackson and carried through parcels as two strings,
 * target first. Both constructors are protected, so SearchTermCreator reaches the Parcel
 * constructor through package access.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SearchTerm implements Parcelable {
    public static final Parcelable.Creator<SearchTerm> CREATOR = new SearchTermCreator();

    @JsonProperty("target")
    private String target;

    @JsonProperty("term")
    private String term;

    protected SearchTerm() {
    }

    public String getTarget() {
        return target;
    }

    public String getTerm() {
        return term;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.target);
        dest.writeString(this.term);
    }

    protected SearchTerm(Parcel in) {
        this.target = in.readString();
        this.term = in.readString();
    }
}
