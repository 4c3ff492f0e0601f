/*
 * Process-wide WebSocket client that reports users going online or offline. getInstance lazily
 * creates the single instance. The first observe call opens the socket and sends an authentication
 * message, and each observe call then registers a listener under the username and requests that
 * user's status. Incoming messages of type "user_status" go to the listener named by the payload's
 * first key. onFailure drops the failed socket so the next observe call reconnects, and close
 * tears down the socket, the listeners and the instance together.
 */
package app.social;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import app.auth.AuthMessages;
import app.util.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.model.User;

public class UserStatusSocket extends WebSocketListener {

    private WebSocket socket;
    private static UserStatusSocket instance;
    private final OkHttpClient client;
    /**
     * Synchronized because messages arrive on OkHttp's thread while callers add and remove
     * listeners. There is one listener per username, and a later observe for the same name
     * replaces the earlier listener.
     */
    private final Map<String, StatusListener> observers = Collections.synchronizedMap(new ArrayMap<>());

    private UserStatusSocket() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Keeps the connection alive by pinging every 50 seconds.
        builder.pingInterval(50, TimeUnit.SECONDS);
        builder.addInterceptor(new server.LocalServerInterceptor());
        client = builder.build();
    }

    /**
     * Checks the field, then checks again under the class lock, so two callers cannot both open a
     * socket. The authentication message is queued right after opening. If send refuses it, an
     * IOException is thrown and the socket field stays set.
     */
    private void connectSocket(@NonNull Context context) throws IOException {
        if (socket == null) {
            synchronized (UserStatusSocket.class) {
                if (socket == null) {
                    Request.Builder reqBuilder = new Request.Builder();
                    reqBuilder.url("wss://notifications.example/ws");
                    Request request = reqBuilder.build();

                    socket = client.newWebSocket(request, this);
                    if (!socket.send(AuthMessages.buildAuthenticateMessage(context))) {
                        throw new IOException("Cannot connect to websocket");
                    }
                }
            }
        }
    }

    public static UserStatusSocket getInstance() {
        if (instance == null) {
            synchronized (UserStatusSocket.class) {
                if (instance == null) {
                    instance = new UserStatusSocket();
                }
            }
        }
        return instance;
    }

    private void handleMessage(@NonNull String raw) {
        try {
            JSONObject root = new JSONObject(raw);
            String type = root.getString("type");
            if (type.equals("user_status")) {
                dispatchStatus(root.getJSONObject("payload"));
            }
        } catch (JSONException ex) {
            Logger.logException(ex);
        }
    }

    public void close() {
        if (socket != null) {
            synchronized (UserStatusSocket.class) {
                if (socket != null) {
                    // 1001 is the standard WebSocket "going away" close code.
                    socket.close(1001, "Closed by the application");
                    socket = null;
                    Logger.logDebug("Stop websocket");
                }
            }
        }
        observers.clear();
        // Clearing the singleton makes the next getInstance build a fresh client.
        instance = null;
    }

    public void observeUser(@NonNull Context context, @NonNull User user, @NonNull StatusListener listener) {
        observeUsername(context, user.getUsername(), listener);
    }

    public void observeUsername(@NonNull Context context, @NonNull String username, @NonNull StatusListener listener) {
        try {
            connectSocket(context);
            Logger.logDebug("Observing username " + username);
            // Registers the listener before the request is sent, so a reply arriving on the socket
            // thread finds it. The listener stays registered even when sending fails.
            observers.put(username, listener);
            // Reads the field once into a local because onFailure or close may set it to null from
            // another thread.
            final WebSocket current = socket;
            if (current == null || !current.send(AuthMessages.buildUserStatusMessage(username))) {
                throw new IOException("Cannot retrieve user status");
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
    }

    public void stopObserving(@NonNull String username) {
        observers.remove(username);
    }

    @Override
    public void onMessage(WebSocket webSocket, String message) {
        super.onMessage(webSocket, message);
        Logger.logDebug("Received " + message);
        handleMessage(message);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
        super.onFailure(webSocket, throwable, response);
        Logger.logException(throwable);
        synchronized (UserStatusSocket.class) {
            // Clears the field only when the failed socket is still the current one, so a newer
            // connection is not discarded.
            if (socket == webSocket) {
                socket = null;
            }
        }
    }

    /**
     * Uses the payload's first field name as the username and its boolean as the status. For
     * {"alice": true}, the "alice" listener gets onStatusChanged("alice", true). Names with no
     * listener are ignored.
     */
    private void dispatchStatus(@NonNull JSONObject obj) throws JSONException {
        String key = obj.names().getString(0);
        StatusListener listener = observers.get(key);
        if (listener != null) {
            listener.onStatusChanged(key, obj.getBoolean(key));
        }
    }

    public interface StatusListener {
        void onStatusChanged(@NonNull String username, boolean isOnline);
    }
}
