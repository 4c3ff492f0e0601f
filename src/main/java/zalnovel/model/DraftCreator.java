/*
 * Parcelable creator that rebuilds a Draft through its Parcel constructor and allocates Draft
 * arrays of the requested size.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

class DraftCreator implements Parcelable.Creator<Draft> {

    @Override
    public Draft createFromParcel(Parcel in) {
        return new Draft(in);
    }

    @Override
    public Draft[] newArray(int size) {
        return new Draft[size];
    }
}
