/*
 * Turns a deep link into an in-app screen. On a background thread, links from the email tracking
 * host are resolved to their redirect target. The result is then posted to the main thread, cut
 * down to the part after any "#!" marker, and routed by its path segments to a poll, post, profile
 * or group screen. Any failure is recorded to Crashlytics and the link is dropped.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PollListActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.UserProfileActivity;

public final class DeepLinkRouter {

    public static void handleLink(@NonNull final Context context, @NonNull final String deepLink) {
        Executors.newSingleThreadExecutor().execute(() -> {
            String actualLink;
            try {
                if (deepLink.contains("track.email.platform.example")) {
                    HttpURLConnection con =
                            (HttpURLConnection) server.LocalServerInterceptor.resolve(HttpUrl.get(deepLink)).url().openConnection();
                    // Redirects are not followed, so that the target address can be read from the
                    // Location header; a missing header makes the URL constructor throw, which the
                    // catch below handles.
                    con.setInstanceFollowRedirects(false);
                    con.connect();
                    actualLink = new URL(con.getHeaderField("Location")).toString();
                } else {
                    actualLink = deepLink;
                }

                String finalActualLink = actualLink;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (finalActualLink.contains("#!/")) {
                        Uri uri = Uri.parse(finalActualLink.substring(finalActualLink.lastIndexOf("#!/") + 2));

                        routeUri(context, uri);
                    } else {
                        Uri uri = Uri.parse(finalActualLink);

                        routeUri(context, uri);
                    }
                });
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        });
    }

    private static void routeUri(
            @NonNull final Context context,
            @NonNull final Uri uri) {
        List<String> segments = uri.getPathSegments();

        // Fewer than two segments cannot hold a section name and an id, so the link is ignored.
        if (segments == null || segments.size() < 2) {
            return;
        }

        try {
            // Six or more segments take the name from index 5 and the id from index 4, so
            // /a/b/c/d/7/activities opens post 7; shorter paths use indexes 0 and 1. A non-numeric
            // id throws and is only recorded.
            if (segments.size() >= 6) {
                openSection(context, segments.get(5), Integer.parseInt(segments.get(4)));
            } else {
                openSection(context, segments.get(0), Integer.parseInt(segments.get(1)));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private static void openSection(@NonNull final Context context,
                                    @NonNull final String sectionName,
                                    final int id) {
        // The poll sections ignore the id, and unknown section names open nothing.
        switch (sectionName) {
            case "participate":
            case "result":
                PollListActivity.start(context);
                break;
            case "activities":
                PostDetailActivity.startPostDetailById(context, true, id);
                break;
            case "members":
                UserProfileActivity.startById(context, id);
                break;
            case "grupos":
            case "groups":
                GroupPostActivity.startFromName(context, null, id);
                break;
        }
    }

}
