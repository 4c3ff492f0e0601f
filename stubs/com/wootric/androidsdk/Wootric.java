// Plain stand-in for the unserved Wootric survey service: it takes the account and the user's email, and the
// survey shows nothing.
package com.wootric.androidsdk;

import android.app.Activity;

public class Wootric {
    public static Wootric init(Activity activity, String clientId, String accountToken) {
        return new Wootric();
    }

    public void setEndUserEmail(String endUserEmail) {
    }

    public void survey() {
    }
}
