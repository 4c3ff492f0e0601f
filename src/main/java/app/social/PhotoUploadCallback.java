/*
 * Continues a group save after the photo upload: it reads the uploaded photo's URL and id from the
 * response JSON, puts them on the group and passes it to GroupRepository.syncGroup, which then
 * calls the same callback. A null response, bad JSON, a missing field or an upload error are all
 * posted to the main looper as onError(false).
 */
package app.social;

import android.content.Context;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.model.GroupDefault;

class PhotoUploadCallback implements FileUploader.UploadResultCallback {
    final GroupRepository.GroupCallback callback;
    final GroupDefault group;
    final Context context;

    PhotoUploadCallback(GroupRepository.GroupCallback callback, GroupDefault group, Context context) {
        this.callback = callback;
        this.group = group;
        this.context = context;
    }

    @Override
    public void onUploaded(String response) {
        try {
            if (response == null) {
                (new android.os.Handler(Looper.getMainLooper())).post(() -> callback.onError(false));
            } else {
                JSONObject json = new JSONObject(response);
                // getString and getInt throw JSONException when the field is missing, which the
                // catch below reports as onError(false).
                String upload = json.getString("url");
                if (upload != null) {
                    group.setPhoto(upload);
                    group.setPhotoId(json.getInt("id"));
                    // syncGroup runs on its own executor and calls the callback itself, so nothing
                    // is posted from here on this path.
                    GroupRepository.syncGroup(context, group, callback);
                } else {
                    (new android.os.Handler(Looper.getMainLooper())).post(() -> callback.onError(false));
                }
            }
        } catch (JSONException ex) {
            (new android.os.Handler(Looper.getMainLooper())).post(() -> callback.onError(false));
        }
    }

    @Override
    public void onError() {
        (new android.os.Handler(Looper.getMainLooper())).post(() -> callback.onError(false));
    }
}
