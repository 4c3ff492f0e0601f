/*
 * Static Android helpers for keyboard control, view and launch intents, connectivity checks, file
 * download and MIME lookup, permission checks, white-text snackbars, action-bar and status-bar
 * theming from the session theme, and letter icons. Most methods stand alone. The snackbar helpers
 * chain from a string resource to makeSnackbar, getMimeType relies on getFileExtension, and
 * openUrl relies on buildViewIntent. Several methods return early, or report false, when given a
 * null context.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Theme;

public class AndroidUtils {

    public static final Pattern URL_PATTERN = Pattern.compile(
            "(https?:\\/\\/(?:www\\.|(?!www))[^\\s\\.]+\\.[^\\s]{2,}|www\\.[^\\s]+\\.[^\\s]{2,})",
            Pattern.CASE_INSENSITIVE);

    /**
     * hide the keyboard
     *
     * @param context is the application context
     * @param view    with focus
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the keyboard with focus on EditText
     *
     * @param context is the application context
     * @param view    focus returned after removal of keyboard
     */
    public static void showKeyboard(Context context, View view) {
        // The keyboard is only requested when the view actually takes focus; the view must be
        // non-null.
        if (view.requestFocus()) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
        }
    }

    public static void restartApp(Context ctx) {
        Intent i = ctx.getPackageManager()
                .getLaunchIntentForPackage(ctx.getApplicationContext().getPackageName());

        // NEW_TASK together with CLEAR_TASK discards the current task and starts the launcher
        // activity fresh, so the app restarts from its entry screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(i);
    }

    /**
     * hide the keyboard
     *
     * @param c      is the application context
     * @param window with focus
     */
    public static void hideKeyboardFromWindow(Context c, Window window) {
        ((InputMethodManager) c.getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
    }

    public static Intent buildViewIntent(String url, Context context) {
        if (context == null) {
            return null;
        }

        if (!url.startsWith("http")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
        } else {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

    public static void openUrl(String url, Context context) {
        if (context == null) {
            return;
        }

        context.startActivity(buildViewIntent(url, context));
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        // Checks only the mobile network type, so a device on Wi-Fi alone reports false here;
        // isActiveNetworkConnected checks whichever network is active instead.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isActiveNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getFileExtension(String url) {
        // Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
        // string comes back: "a/b.PDF" gives "PDF", and "file" gives "file".
        return url.substring(url.lastIndexOf(".") + 1);
    }

    public static File downloadFile(Context context, String path, Uri uri, String title) {
        // Returns a File for the path whether or not a download was started. An existing file is
        // returned untouched, and a missing one is enqueued with DownloadManager and returned
        // before it arrives. Enqueue failures are printed but still return the File, and a null or
        // empty path returns null.
        if (path == null || path.isEmpty()) {
            return null;
        }

        File file = new File(path);

        if (!file.exists()) {
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(uri);

                String referer = SessionManager.getDefaultNetworkUrl(context);

                // The Referer header is only added when the session has a default network URL.
                if (referer != null) {
                    request.addRequestHeader("Referer", referer);
                }

                request.addRequestHeader("User-Agent", "MobileClient/Android")
                        .addRequestHeader("Version", "2.20.63");

                // Wi-Fi and mobile networks are allowed but roaming is not, so the download is not
                // carried out while the device roams.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle(title);
                request.setDescription(context.getString(R.string.attachment_description));
                request.setDestinationUri(Uri.fromFile(file));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                downloadManager.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    public static String getMimeType(String url) {
        MimeTypeMap mType = MimeTypeMap.getSingleton();
        // Lowercased with Locale.US so that "PDF" matches the map's "pdf" regardless of device
        // locale; unknown extensions give null.
        String extension = mType.getMimeTypeFromExtension(
                getFileExtension(url).toLowerCase(Locale.US));

        return extension;
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showSnackbar(View view, int resStringId) {
        makeSnackbarFromRes(view, resStringId).show();
    }

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity can handle the bare action under MATCH_DEFAULT_ONLY.
        return list.size() > 0;
    }

    public static boolean allGranted(@NonNull int[] grantResults) {
        // An empty result array counts as not granted; otherwise every entry must be
        // PERMISSION_GRANTED.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    public static Snackbar makeSnackbarFromRes(View view, int resStringId) {
        CharSequence text = view.getContext().getText(resStringId);
        return makeSnackbar(view, text);
    }

    public static Snackbar makeSnackbar(View view, CharSequence text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        TextView textView = (TextView) snackbar.getView()
                .findViewById(R.id.snackbar_text);

        // The snackbar's text view is looked up by id and forced to white only if it is found; the
        // snackbar is returned unshown for the caller to show.
        if (textView != null) {
            textView.setTextColor(Color.WHITE);
        }

        return snackbar;
    }

    public static void applyTheme(AppCompatActivity activity) {
        ActionBar bar = activity.getSupportActionBar();

        if (bar != null) {
            // The action bar gets the theme background and an up arrow; the status bar colour
            // needs Lollipop or later and a stored session theme.
            Theme.applyActionBarBackground(bar, null);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Theme theme = SessionManager.getTheme(activity);

            if (theme != null) {
                activity.getWindow().setStatusBarColor(theme.getPrimaryDark());
            }
        }
    }

    public static Drawable createLetterIcon(@NonNull String name, int bgColor, int fgColor) {
        // Uses the first character, uppercased with Locale.US; an empty name yields an empty
        // letter rather than failing.
        String letter = name.length() > 0 ? name.substring(0, 1).toUpperCase(Locale.US) : "";

        b.a.a.b_2.c_2 drawable = b.a.a.b_2.a().c();
        drawable.a(48);
        drawable.c(48);
        drawable.b(20);
        drawable.b();
        drawable.d(bgColor);

        return drawable.a().a(letter, fgColor);
    }
}
