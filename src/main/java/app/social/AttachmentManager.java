/*
 * Manages post attachments stored with ActiveAndroid. It derives thumbnail, file-name and download
 * paths from an attachment's URL, resolves content URIs to files that exist, and uploads
 * attachments that have no remote id yet. Uploads walk the list in order, and a video may first be
 * transcoded and have its URL replaced. Each file is then handed to FileUploader with one shared
 * UploadCallback. That callback writes the server's url, type and id back into the attachment and
 * broadcasts progress through the shared TranscodeCallback.
 */
package app.social;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.activeandroid.query.Select;

import app.util.AndroidUtils;
import app.util.FileExtensionUtils;
import app.util.Logger;
import app.util.VideoMimeChecker;
import app.util.VideoShrinker;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.callback.TranscodeCallback;
import zalnovel.model.Attachment;

public class AttachmentManager {

    /**
     * For image MIME types, strips the extension and the dot before it, then appends "_320x240."
     * and the extension again. For "pics/photo.jpg" with extension "jpg" this gives
     * "pics/photo_320x240.jpg". A null URL or any non-image type returns null.
     */
    public String getThumbnailPath(Attachment attachment) {
        String url = attachment.getUrl();
        if (url == null) return null;

        String ext = AndroidUtils.getFileExtension(url);
        String mime = AndroidUtils.getMimeType(url);

        if (mime != null && mime.startsWith("image/")) {
            String basePath = url.substring(0, url.length() - ext.length() - 1);
            return basePath + "_320x240." + ext;
        }
        return null;
    }

    /**
     * Returns the text after the last "/" in the URL, the whole URL when it has no slash, and ""
     * for a null URL.
     */
    public String getFileName(Attachment attachment) {
        String url = attachment.getUrl();
        if (url == null) return "";
        String[] parts = url.split("/");
        return parts[parts.length - 1];
    }

    public String getDownloadPath(String name) {
        File root = Environment.getExternalStorageDirectory();
        // Falls back to the data directory when external storage is null; the result is prefix,
        // then the Downloads folder name, then the given name.
        String prefix = (root != null) ? root + "/" : Environment.getDataDirectory() + "/";
        return prefix + Environment.DIRECTORY_DOWNLOADS + "/" + name;
    }

    /**
     * Uses the raw URI string when no path can be resolved, and returns null unless a file
     * actually exists at the chosen path.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String path = FileExtensionUtils.getPathFromUri(context, uri);
        if (path == null || path.isEmpty()) {
            path = uri.toString();
        }
        File f = new File(path);
        return f.exists() ? path : null;
    }

    /**
     * Returns false as soon as an upload returns null while no network is active. A null result
     * while connected moves on to the next attachment, so true does not mean every upload
     * succeeded.
     */
    public boolean uploadAttachments(List<Attachment> list, Context context) {
        TranscodeCallback cb = new TranscodeCallback(context);
        UploadCallback uploadCb = new UploadCallback(context, cb);

        for (Attachment att : list) {
            // Skips null entries and attachments that already carry a positive remote id.
            if (att != null && att.getRemoteId() <= 0) {
                // Both callbacks are re-pointed at the current attachment before its upload
                // because the same two instances serve the whole list.
                uploadCb.setAttachment(att);
                cb.setAttachment(att);

                // Runs before the URL is read below, so a transcoded video's new path is the one
                // that is checked and uploaded.
                processVideoThumbnail(att, context, cb);

                boolean isVideo = VideoMimeChecker.isVideoUrl(att.getUrl());
                File file = new File(att.getUrl());

                String result = FileUploader.uploadFile(context, file, !isVideo, uploadCb);
                if (result == null && !AndroidUtils.isActiveNetworkConnected(context)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Transcodes only when three conditions all hold: a video MIME type, API level 18 or higher,
     * and write-external-storage permission. addFile and completeFile bracket the call on the
     * progress callback. A non-null result replaces the URL and persists the attachment; otherwise
     * the attachment is left untouched.
     */
    private void processVideoThumbnail(Attachment att, Context context, TranscodeCallback cb) {
        String url = att.getUrl();
        String mime = AndroidUtils.getMimeType(url);
        String transcoded = null;

        if (mime != null && mime.startsWith("video/")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && AndroidUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            cb.addFile();
            transcoded = VideoShrinker.transcodeVideo(url, context, cb);
            cb.completeFile();
        }

        if (transcoded != null) {
            att.setUrl(transcoded);
            att.save();
        }
    }

    public static List<Attachment> getPostAttachments(long postId) {
        return new Select()
                .from(Attachment.class)
                .where("post = ?", postId)
                .execute();
    }

    /**
     * Handles the upload result for whichever attachment was set last. A null or empty response
     * counts as an error and broadcasts 0 progress. A parsed response stores url, type and remote
     * id, saves, and broadcasts 100. A malformed JSON body is only logged, and no progress is
     * broadcast.
     */
    private class UploadCallback implements FileUploader.UploadResultCallback {
        private TranscodeCallback callback;
        private Context context;
        private Attachment attachment;

        public UploadCallback(Context context, TranscodeCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public void setAttachment(Attachment att) {
            this.attachment = att;
        }

        @Override
        public void onUploaded(String response) {
            if (response == null || response.length() == 0) {
                onError();
                return;
            }

            try {
                JSONObject json = new JSONObject(response);
                attachment.setUrl(json.getString("url"));
                attachment.setType(json.getString("type"));
                attachment.setRemoteId(json.getInt("id"));
                attachment.save();
                callback.broadcastProgress(attachment, 100, context);
            } catch (JSONException ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onError() {
            callback.broadcastProgress(attachment, 0, context);
        }
    }
}
