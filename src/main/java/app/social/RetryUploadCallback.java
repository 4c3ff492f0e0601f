/*
 * Continues a file upload after FileUploader got a 401 and asked AuthService to renew the session.
 * On success it runs FileUploader.uploadFile again with the same file, retry flag and callback. On
 * failure it either logs the user out or reports an upload error.
 */
package app.social;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.Headers;

import app.util.Logger;
import app.util.SocialUtils;

import java.io.File;

class RetryUploadCallback implements AuthService.AuthCallback {
    final Context context;
    final File file;
    final boolean retry;
    final FileUploader.UploadResultCallback callback;

    RetryUploadCallback(Context ctx, File file, boolean retry, FileUploader.UploadResultCallback callback) {
        this.context = ctx;
        this.file = file;
        this.retry = retry;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@NonNull String token, @NonNull String renewToken) {
        // The new tokens are not passed on, so uploadFile reads the auth token from SessionManager
        // again. An exception from the second attempt is logged and does not reach the callback.
        try {
            FileUploader.uploadFile(context, file, retry, callback);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onFailure(int statusCode, @Nullable Headers headers, @Nullable String response) {
        // Only negative status codes log the user out; other failures end the upload with an
        // error.
        if (statusCode < 0) {
            SocialUtils.logout(context);
            FirebaseCrashlytics.getInstance().recordException(new Exception());
        } else {
            callback.onError();
        }
    }
}
