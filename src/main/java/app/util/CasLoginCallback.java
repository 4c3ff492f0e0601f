/*
 * Handles the reply to the anonymous login request. A 401 reply carries JSON with returnUrl, which
 * is loaded in the WebView with the PHPSESSID session taken from the reply headers. Other positive
 * codes log the message, show a poor-connection dialog and hide the loading dialog. A non-positive
 * code loads the message itself as page text and prepares the session through finishLoading, and a
 * success reply is only logged as an exception.
 */
package app.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.social.AuthService;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import okhttp3.Headers;

import zalnovel.barbosasm.R;

class CasLoginCallback implements AuthService.AuthCallback {

    final WebLoginController owner;

    CasLoginCallback(WebLoginController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(@NonNull String sessionId, @NonNull String sessionIdHeader) {
        Logger.logException(new Exception("Nao deveria dar sucesso no CAS REDIRECT"));
    }

    @Override
    public void onFailure(int reason, @Nullable Headers headers, @Nullable String message) {
        Context context = owner.webView.getContext();

        switch (reason) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                try {
                    JSONObject json = new JSONObject(message);

                    String url = json.getString("returnUrl");

                    // sessionId must be stored before loadWithSession, which writes it into the
                    // cookie for the page being loaded.
                    owner.sessionId = WebLoginController.extractSessionId(headers);
                    owner.loadWithSession(url, owner.listener);
                } catch (Exception e) {
                    // Escreve no canal de erros
                    Logger.logException(e);
                }
                return;
            default:
                if (reason > 0) {
                    Logger.logException(new Exception(message));
                    SocialUtils.showErrorDialog(context, context.getString(R.string.error_poorConnection));
                    owner.showLoading(false, context);
                } else {
                    owner.webView.loadData(message, "text/text", "utf-8");
                    owner.finishLoading(context);

                    return;
                }
        }
    }
}
