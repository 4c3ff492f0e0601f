package app.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

import zalnovel.model.Network;
import zalnovel.model.User;

/**
 * Analytics facade: each event is an action name with an optional value, properties or JSON. No
 * analytics service is bundled, so events go to the debug log.
 */
public class AnalyticsTracker {

    /**
     * Every method here ignores context and writes only to the debug log. Nothing is sent
     * anywhere.
     */
    public static void trackAction(Context context, String action) {
        Logger.logDebug("event " + action);
    }

    public static void trackActionWithValue(Context context, String action, String key, Object value) {
        // String concatenation prints a null key or value as "null" rather than throwing.
        Logger.logDebug("event " + action + " {" + key + "=" + value + "}");
    }

    public static void trackActionWithProperties(Context context, String action, Map<String, Object> properties) {
        Logger.logDebug("event " + action + " " + properties);
    }

    public static void trackActionWithJson(Context context, String action, JSONObject json) {
        Logger.logDebug("event " + action + " " + json);
    }

    /**
     * Identifies the signed-in user and the network in session for the events that follow.
     */
    public static void trackUser(Context context, User user, Network network) {
        // Both user and network must be non-null; either one null throws NullPointerException.
        Logger.logDebug("user " + user.getRemoteId() + " network " + network.getRemoteId());
    }
}
