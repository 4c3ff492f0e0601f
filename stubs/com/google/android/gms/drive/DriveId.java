// Plain stand-in for Google Drive for Android (unserved): the id of a picked Drive file. The stand-in picker
// returns no file, so none is ever made.
package com.google.android.gms.drive;

import android.os.Parcelable;

public abstract class DriveId implements Parcelable {
    /** The file as a Drive resource, to read its metadata. */
    public abstract f_2 u();

    /** The file's resource id. */
    public abstract String y();
}
