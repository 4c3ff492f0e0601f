/*
 * Closes the shared UserStatusSocket on each ON_STOP of the lifecycle it observes, which App
 * registers as the process lifecycle.
 */
package zalnovel.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.social.UserStatusSocket;

public class ForegroundBackgroundLifecycleObserver implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onCreateLifecycleEvent() {
        UserStatusSocket.getInstance().close();
    }
}
