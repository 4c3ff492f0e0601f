// Plain stand-in for Google Drive for Android (unserved): a Drive file's metadata.
package com.google.android.gms.drive;

public interface h_2 {
    /** Link to open the file. */
    String a();

    String b(); // description

    String c(); // embed link

    String d(); // file extension

    long e(); // size in bytes

    String f(); // MIME type

    String g(); // title
}
