/*
 * Opens a URL in a Custom Tab coloured with the session theme's primary and secondary colours, so
 * a session theme must be present. URLUtil.guessUrl turns bare addresses into full URLs, and
 * NEW_TASK lets a non-activity context launch the tab.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.browser.customtabs.CustomTabsIntent;

import zalnovel.core.SessionManager;
import zalnovel.model.Theme;

public class CustomTabLauncher {

    public static void openCustomTab(Context context, String url) {
        Theme theme = SessionManager.getTheme(context);

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(theme.getPrimary())
                .setSecondaryToolbarColor(theme.getSecondary())
                .build();
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(context, Uri.parse(URLUtil.guessUrl(url)));
    }
}
