/*
 * Parcel creator for Category: it delegates to Category's Parcel constructor and sizes arrays on
 * request.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

class CategoryCreator implements Parcelable.Creator<Category> {
    @Override
    public Category createFromParcel(Parcel source) {
        return new Category(source);
    }

    @Override
    public Category[] newArray(int size) {
        return new Category[size];
    }
}
