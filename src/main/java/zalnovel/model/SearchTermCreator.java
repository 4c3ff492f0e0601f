/*
 * Parcel creator for SearchTerm. It can call the protected Parcel constructor because both classes
 * share a package.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

class SearchTermCreator implements Parcelable.Creator<SearchTerm> {
    @Override
    public SearchTerm createFromParcel(Parcel source) {
        return new SearchTerm(source);
    }

    @Override
    public SearchTerm[] newArray(int size) {
        return new SearchTerm[size];
    }
}
