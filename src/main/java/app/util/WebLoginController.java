package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import app.social.AuthService;

import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import zalnovel.barbosasm.R;
import zalnovel.callback.CallbackManager;

/**
 * Drives the web login: an anonymous request gets the login URL and session cookie, then the
 * WebView loads it with that cookie.
 */
public final class WebLoginController implements CallbackManager.Listener {


    SessionListener listener;

    String sessionId;
    WebView webView;
    private ProgressDialog progressDialog;
    private CallbackManager sessionHandler;

    private WebLoginController() {
    }

    /**
     * Carrega a página de login, fazendo um post anônimo no servidor para conseguir a URL de
     * login do CAS
     */
    void loadLoginPage() {
        // Clears any earlier touch listener before a new login round.
        webView.setOnTouchListener(null);

        showLoading(true, webView.getContext());
        AuthService.loginAnonymously(webView.getContext(), new CasLoginCallback(this));
    }

    final void finishLoading(Context context) {
        // Prepara a criação da sessão
        initSession(context);
        // Retira a tela de carregamento
        showLoading(false, context);
    }

    /**
     * Extrai da resposta da requisição a sessão de login do CAS
     *
     * @param headers Cabeçalhos contendo o Cookie, se a requisição tem sucesso
     * @return Em caso de sucesso retorna a ID da sessão, caso contrário retorna null
     */
    static String extractSessionId(Headers headers) {
        String cookie = null;

        // Only the first value of each header is checked; the first one containing PHPSESSID is
        // used.
        for (Map.Entry<String, List<String>> stringListEntry : headers.toMultimap().entrySet()) {
            if (!stringListEntry.getValue().isEmpty()) {
                String value = stringListEntry.getValue().get(0);

                if (value.contains("PHPSESSID")) {
                    cookie = value;
                    break;
                }
            }
        }

        return cookie == null ? null : extractCookieValue("PHPSESSID", cookie);
    }


    /**
     * @param show    Mostra se for verdadeiro
     * @param context Será utilizado com prioridade em alguns casos
     */
    void showLoading(boolean show, Context context) {
        try {
            if (show) {
                // Not cancelable, so the user cannot dismiss it while the login runs.
                progressDialog = ProgressDialog.show(
                        context,
                        "",
                        context.getString(R.string.loading_message),
                        true, false);
            } else if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    public static WebLoginController create() {
        return new WebLoginController();
    }

    public void start(WebView webView, SessionListener listener) {
        this.webView = webView;
        this.listener = listener;

        loadLoginPage();
    }

    /**
     * Carrega o server mandando o sessionId via Cookie.
     *
     * @param url      Página a ser carregada
     * @param listener Recebe o sessionId ao final do login
     */
    void loadWithSession(String url, SessionListener listener) {
        webView.setWebViewClient(new LoginWebViewClient(this, listener));

        // The cookie must be set before loadUrl, so the first request already carries the session.
        CookieManager.getInstance().setCookie("https://app.platform.example/", "PHPSESSID=" + sessionId + ";");

        webView.loadUrl(url);
    }

    /**
     * @see CallbackManager
     */
    private void initSession(Context context) {
        // At most one handler exists at a time.
        if (sessionHandler == null) {
            sessionHandler = CallbackManager.register(this, context);
        }
    }

    @Override
    public void onConnectivityChanged(boolean sessionLoadingStatus) {
        // Releases the handler and then restarts login from the beginning.
        if (sessionHandler != null) {
            sessionHandler.unregister(webView.getContext());
            sessionHandler = null;
        }

        // Carrega a página de login novamente
        loadLoginPage();
    }

    /**
     * O Cookie recebido
     *
     * @param name Nome do cookie
     * @param line A linha com o Cookie
     * @return A Id da sessão
     */
    private static String extractCookieValue(String name, String line) {
        final String prefix = name + "=";
        // Splits on spaces and strips the trailing character, e.g. "PHPSESSID=abc;" gives "abc".
        final String[] parts = line.split(" ");

        String result = null;

        for (String part : parts) {
            if (part.startsWith(prefix)) {
                result = part;

                break;
            }
        }

        return result != null ? result.substring(prefix.length(), result.length() - 1) : null;
    }

    public static void clearCookies(Context context) {
        try {
            // Limpa sessão no Webview
            CookieSyncManager.createInstance(context);

            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public interface SessionListener {
        void onSessionId(String sessionId);
    }
}
