/*
 * WebView client for the login flow. Every finished page hides the loading dialog, and each
 * navigation shows it only for app-host URLs. Reaching the network host hides it, hands
 * owner.sessionId to the listener and hides the WebView. Returning false lets the WebView load
 * every URL itself.
 */
package app.util;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoginWebViewClient extends WebViewClient {

    final WebLoginController owner;
    final WebLoginController.SessionListener listener;

    LoginWebViewClient(WebLoginController owner, WebLoginController.SessionListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.showLoading(false, owner.webView.getContext());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        owner.showLoading(url.startsWith("https://app.platform.example/"), owner.webView.getContext());

        if (url.startsWith("https://network.platform.example")) {
            owner.showLoading(false, owner.webView.getContext());

            listener.onSessionId(owner.sessionId);
            owner.webView.setVisibility(View.INVISIBLE);
        }

        return false;
    }
}
