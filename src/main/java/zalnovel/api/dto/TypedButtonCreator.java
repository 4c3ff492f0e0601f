/*
 * Rebuilds TypedButtons from a Parcel by calling their Parcel constructor, and creates arrays of
 * the requested size.
 */
package zalnovel.api.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper to send {@code TypedButton}s to other processes.
 */
class TypedButtonCreator implements Parcelable.Creator<TypedButton> {
    @Override
    public TypedButton createFromParcel(Parcel source) {
        return new TypedButton(source);
    }

    @Override
    public TypedButton[] newArray(int size) {
        // Every slot of the new array starts as null.
        return new TypedButton[size];
    }
}
