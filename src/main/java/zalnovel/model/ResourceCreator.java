/*
 * Parcelable creator that rebuilds Poll instances through Poll's Parcel constructor and allocates
 * Poll arrays.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

class ResourceCreator implements Parcelable.Creator<Poll> {

    @Override
    public Poll createFromParcel(Parcel source) {
        return new Poll(source);
    }

    @Override
    public Poll[] newArray(int size) {
        return new Poll[size];
    }
}
