/*
 * Parcelable creator for Attachment: rebuilds one instance through Attachment's Parcel constructor
 * and allocates typed arrays for the framework.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

class AttachmentCreator implements Parcelable.Creator<Attachment> {

    @Override
    public Attachment createFromParcel(Parcel source) {
        return new Attachment(source);
    }

    @Override
    public Attachment[] newArray(int size) {
        return new Attachment[size];
    }
}
