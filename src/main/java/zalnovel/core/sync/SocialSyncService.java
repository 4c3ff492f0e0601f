/*
 * Bound service that gives the sync framework one shared SocialSyncAdapter. The adapter lives in a
 * static field, is built once under a lock with the application context, and onBind returns its
 * binder.
 */
package zalnovel.core.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SocialSyncService extends Service {
    private static final Object syncLock = new Object();
    private static SocialSyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SocialSyncAdapter(getApplicationContext());
            }
        }
    }
}
