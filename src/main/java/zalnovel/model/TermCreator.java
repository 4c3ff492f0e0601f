package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Term from a parcel through its parcel constructor.
 */
class TermCreator implements Parcelable.Creator<Term> {
    @Override
    public Term createFromParcel(Parcel source) {
        // The Term constructor must read the fields in the order Term writes them.
        return new Term(source);
    }

    @Override
    public Term[] newArray(int size) {
        // The array is returned empty at the requested size; the Parcel fills it.
        return new Term[size];
    }
}
