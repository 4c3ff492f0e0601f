/*
 * Parcelable creator that rebuilds Tag objects through Tag's Parcel constructor and allocates Tag
 * arrays of a requested size.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelCreator implements Parcelable.Creator<Tag> {
	@Override
	public Tag createFromParcel(final Parcel source) {
		return new Tag(source);
	}

	@Override
	public Tag[] newArray(final int size) {
		return new Tag[size];
	}
}
