/*
 * Parcelable creator for PollOption: createFromParcel delegates to the Parcel constructor, and
 * Poll's readTypedList uses it to rebuild each option.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

class PollOptionCreator implements Parcelable.Creator<PollOption> {
    @Override
    public PollOption createFromParcel(final Parcel source) {
        return new PollOption(source);
    }

    @Override
    public PollOption[] newArray(final int size) {
        return new PollOption[size];
    }
}
