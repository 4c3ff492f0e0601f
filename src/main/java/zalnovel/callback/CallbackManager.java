/*
 * Shares one process-wide connectivity receiver among listeners. On first use, register creates
 * the single instance, registers it on the application context and adds the listener. Each
 * connectivity broadcast reports the current connected state to every listener, and unregister
 * removes a listener and tears the receiver down once none remain. The static instance is created
 * and cleared under the class lock.
 */
package zalnovel.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CallbackManager extends BroadcastReceiver {

    private static CallbackManager instance;

    /**
     * Keyed by the registering context's class name, so a second register from the same class
     * replaces the first listener.
     */
    private final HashMap<String, Listener> listeners = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listeners.isEmpty()) {
            unregister(context);

        } else {
            // Iterating over a copy lets a listener unregister during its callback without
            // disturbing the loop.
            ArrayList<Listener> listenerArray = new ArrayList<>(listeners.values());
            boolean hasConnection = AndroidUtils.isActiveNetworkConnected(context);

            for (Listener listener : listenerArray) {
                listener.onConnectivityChanged(hasConnection);
            }
        }
    }

    public void unregister(Context context) {
        listeners.remove(context.getClass().getName());
        synchronized (CallbackManager.class) {
            if (listeners.isEmpty() && (instance != null)) {
                context.getApplicationContext().unregisterReceiver(instance);
                instance = null;
            }
        }
    }

    public static CallbackManager register(Listener listener, Context context) {
        synchronized (CallbackManager.class) {
            if (instance == null) {
                instance = new CallbackManager();
                context.getApplicationContext().registerReceiver(instance,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                );
            }

            instance.listeners.put(context.getClass().getName(), listener);
        }

        return instance;
    }

    public interface Listener {
        void onConnectivityChanged(boolean isConnected);
    }
}
