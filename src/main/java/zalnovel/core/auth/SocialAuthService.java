/*
 * Bound service that creates a new AccountAuthenticator on each onBind call and returns that
 * authenticator's binder.
 */
package zalnovel.core.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SocialAuthService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
