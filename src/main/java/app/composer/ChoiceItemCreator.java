package app.composer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates new instances of {@code ChoiceItem}. Used to implement the Parcelable interface methods
 * in order to pass instances of this class via the fragment's arguments {@code Bundle} instance.
 */
class ChoiceItemCreator implements Parcelable.Creator<ChooserBottomSheet.ChoiceItem> {
    @Override
    public ChooserBottomSheet.ChoiceItem createFromParcel(Parcel source) {
        return new ChooserBottomSheet.ChoiceItem(source);
    }

    @Override
    public ChooserBottomSheet.ChoiceItem[] newArray(int size) {
        return new ChooserBottomSheet.ChoiceItem[size];
    }
}
