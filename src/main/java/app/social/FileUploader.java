/*
 * Uploads one file as multipart form data to a files endpoint, tagged with a default tag read from
 * preferences, and reports the result through UploadResultCallback. uploadFile blocks.
 * uploadFileAsync runs it on a new single-thread executor, and the callback runs on whichever
 * thread runs uploadFile. A 401 reply hands off to AuthService.loginWithToken with a
 * RetryUploadCallback, which calls uploadFile again once the session is renewed. A 426 reply logs
 * the user out.
 */
package app.social;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.util.ImageUtils;
import app.util.SocialUtils;

import zalnovel.core.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FileUploader {

    /**
     * Returns null when the tag is missing or when a 401 hands off to renewal. Otherwise it
     * returns the response body, which is null if the call threw.
     */
    public static String uploadFile(@NonNull Context context, File file, boolean retry, UploadResultCallback callback) {
        Request.Builder builder;

        SharedPreferences preferences = context.getSharedPreferences("prefs_controls", Context.MODE_PRIVATE);
        long tag = preferences.getLong("pref_default_tag", -1L);
        // A missing tag fires onError and ends the upload.
        if (tag < 0) {
            callback.onError();
            return null;
        }
        String path = file.getAbsolutePath();
        // A path such as "/file:/sdcard/a.jpg" loses its first six characters and becomes
        // "/sdcard/a.jpg".
        if (path.startsWith("/file:")) {
            path = path.substring(6);
        }
        // When retry is set, the file is first compressed with ImageUtils; if compression throws,
        // the original path is uploaded unchanged.
        if (retry) {
            try {
                path = ImageUtils.compressImage(path, context);
            } catch (Exception ignored) {
            }
        }
        File compressedFile = new File(path);
        // A random UUID is the multipart boundary, and the same value is written into the
        // Content-Type header below so that the parts can be split.
        String boundary = UUID.randomUUID().toString();
        RequestBody fileBody = RequestBody.create(null, compressedFile);
        MultipartBody.Builder port = new MultipartBody.Builder(boundary);
        MediaType multipartType = MediaType.parse("multipart/form-data");
        port.setType(multipartType);
        port.addFormDataPart("file", compressedFile.getName(), fileBody);
        MultipartBody multipartBody = port.build();
        builder = new Request.Builder();
        builder.header("Accept", "application/json; charset=UTF-8");
        String authToken = SessionManager.getAuthToken(context);
        StringBuilder sb = new StringBuilder();
        sb.append("Bearer ");
        sb.append(authToken);
        builder.header("Authorization", sb.toString());
        builder.header("Origin", SessionManager.getDefaultNetworkUrl(context));
        builder.header("User-Agent", "FeedApp/Android");
        StringBuilder ct = new StringBuilder();
        ct.append("multipart/form-data; boundary=");
        ct.append(boundary);
        String contentType = ct.toString();
        builder.header("Content-Type", contentType);
        builder.post(multipartBody);
        StringBuilder url = new StringBuilder();
        url.append("https://api.feedapp.example/v3/files?tags=");
        // The tag id becomes the tags query parameter; for example, tag 42 gives
        // "...files?tags=42".
        url.append(tag);
        String requestUrl = url.toString();
        builder.url(requestUrl);
        Request request = builder.build();
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.writeTimeout(15000L, TimeUnit.MILLISECONDS);
        client.connectTimeout(15000L, TimeUnit.MILLISECONDS);
        client.readTimeout(15000L, TimeUnit.MILLISECONDS);
        client.addInterceptor(new server.LocalServerInterceptor());
        OkHttpClient httpClient = client.build();
        // code stays -1 and body stays null when execute throws, and -1 then falls into the
        // non-2xx branch and calls onError. If reading the body throws instead, the real code is
        // kept and body stays null.
        int code = -1;
        String body = null;
        try {
            Response response = httpClient.newCall(request).execute();
            code = response.code();
            body = response.body().string();
        } catch (IOException ignored) {
        }
        if (code == 401) {
            // Renew the session, then retry the upload
            AuthService.loginWithToken(context, SessionManager.getRenewToken(context), new RetryUploadCallback(context, compressedFile, retry, callback));
            return null;
        } else if (code == 426) {
            // A 426 reply logs out and records a Crashlytics exception without calling the
            // callback, and the body is still returned.
            SocialUtils.logout(context);
            FirebaseCrashlytics.getInstance().recordException(new Exception());
        } else if (code == 500) {
            callback.onError();
        } else if (code < 200 || code > 299) {
            callback.onError();
        } else {
            callback.onUploaded(body);
        }
        return body;
    }

    public static void uploadFileAsync(@NonNull Context context, File file, boolean retry, UploadResultCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> uploadFile(context, file, retry, callback));
    }

    public interface UploadResultCallback {
        void onError();

        void onUploaded(String str);
    }

    public interface UploadTag {
        void updateProgress(long localId, int progress);
    }
}
