/*
 * Builds the JSON text of two client messages, each an object with a "type" string and a nested
 * "payload" object. Failures surface as IOException, so callers can treat them like other I/O
 * errors.
 */
package app.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.core.SessionManager;

public class AuthMessages {

  public static String buildAuthenticateMessage(@NonNull Context context) throws IOException {
    try {
      String authToken = SessionManager.getAuthToken(context);
      // A missing token becomes an exception here, so no authenticate message is ever built
      // without a token.
      if (authToken == null) {
        throw new NullPointerException("TOKEN == null");
      }
      JSONObject tokenPayload = new JSONObject();
      tokenPayload.put("token", authToken);
      JSONObject payload = new JSONObject();
      payload.put("type", "authenticate");
      payload.put("payload", tokenPayload);
      return payload.toString();
    } catch (Exception e) {
      // Every exception, including the null-token case above, is wrapped in an IOException.
      throw new IOException(e);
    }
  }

  /**
   * The payload carries only the username, under the type "user_status"; only JSONException is
   * wrapped here.
   */
  public static String buildUserStatusMessage(@NonNull String username) throws IOException {
      try {
          JSONObject statusPayload = new JSONObject();
          statusPayload.put("username", username);
          JSONObject payload = new JSONObject();
          payload.put("type", "user_status");
          payload.put("payload", statusPayload);
          return payload.toString();
      } catch (JSONException e) {
        throw new IOException(e);
      }
  }

}
