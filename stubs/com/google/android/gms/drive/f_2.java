// Plain stand-in for Google Drive for Android (unserved): a Drive file whose metadata can be fetched
// (a(client), then a(timeout, unit) waits for the result).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.TimeUnit;

public interface f_2 {
    Pending a(GoogleApiClient client);

    interface Pending {
        a_2 a(long timeout, TimeUnit unit);
    }

    /** The metadata request's outcome: t() its status, then the metadata. */
    interface a_2 {
        Status t();

        h_2 getMetadata();
    }

    interface Status {
        /** Whether the request succeeded. */
        boolean y();
    }
}
