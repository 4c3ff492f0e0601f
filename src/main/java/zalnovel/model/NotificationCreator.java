/*
 * Parcelable creator that rebuilds a Notification from its remote id through the Parcel
 * constructor and allocates Notification arrays.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

class NotificationCreator implements Parcelable.Creator<Notification> {

    @Override
    public Notification createFromParcel(Parcel in) {
        return new Notification(in);
    }

    @Override
    public Notification[] newArray(int size) {
        return new Notification[size];
    }
}
