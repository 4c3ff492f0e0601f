package app.composer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates new instances of {@code OptionItem}. Used to implement the Parcelable interface methods
 * in order to pass instances of this class via the fragment's arguments {@code Bundle} instance.
 */
class OptionItemCreator implements Parcelable.Creator<ShareOptionsSheet.OptionItem> {
    /**
     * Rebuilds the item through its Parcel constructor, which reads the id first and then the
     * text.
     */
    @Override
    public ShareOptionsSheet.OptionItem createFromParcel(Parcel source) {
        return new ShareOptionsSheet.OptionItem(source);
    }

    /**
     * Used by the framework to size arrays when it unparcels lists of items.
     */
    @Override
    public ShareOptionsSheet.OptionItem[] newArray(int size) {
        return new ShareOptionsSheet.OptionItem[size];
    }
}
