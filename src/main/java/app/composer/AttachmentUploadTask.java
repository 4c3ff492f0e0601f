/*
 * Resolves a picked file's path in the background. Then, on the main thread, it saves a new
 * Attachment bound to the owner's post, adds it to the post's list, shows its preview and logs
 * analytics with the file extension and source. The owner's pendingUploadCount goes up when the
 * background work starts and goes down on both outcomes of onPostExecute, so the owner can tell
 * whether uploads are still in flight.
 */
package app.composer;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.social.AttachmentManager;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;

class AttachmentUploadTask extends AsyncTask<Void, Void, String> {
    final boolean resolveFromUri;
    final Uri uri;
    final String source;
    final PostComposerFragment owner;

    AttachmentUploadTask(PostComposerFragment owner, boolean resolveFromUri, Uri uri, String source) {
        this.owner = owner;
        this.resolveFromUri = resolveFromUri;
        this.uri = uri;
        this.source = source;
    }

    @Override
    protected String doInBackground(Void... voidArr) {
        // Raised on the worker thread and lowered on the main thread in onPostExecute.
        this.owner.pendingUploadCount++;
        if (!this.resolveFromUri) {
            // Without resolution, the Uri's own path is taken as the file path.
            return this.uri.getPath();
        }
        return AttachmentManager.getFilePathFromUri(this.owner.getActivity(), this.uri);
    }

    @Override
    protected void onPostExecute(String str) {
        // A null path means resolution failed: the counter is lowered, an error toast is shown and
        // nothing is saved.
        if (str == null) {
            this.owner.pendingUploadCount--;
            Toast.makeText(this.owner.getActivity(), R.string.errorAddingFile, 1).show();
            return;
        }
        Attachment attachment = new Attachment();
        attachment.setPost(this.owner.post);
        attachment.setUrl(str);
        // The label is the file name, the last path segment.
        attachment.setLabel(new File(str).getName());
        attachment.save();
        this.owner.post.getAttachments().add(attachment);
        this.owner.showAttachmentPreview(attachment);
        String extension = AndroidUtils.getFileExtension(str);
        // Analytics is sent only when the path yields a non-empty extension; the attachment is
        // added either way.
        if (!TextUtils.isEmpty(extension)) {
            Map<String, Object> hashMap = new HashMap<>(2);
            hashMap.put("Extensão do anexo", extension);
            hashMap.put("Source", this.source);
            AnalyticsTracker.trackActionWithProperties(this.owner.getContext(), "Adicionar anexo", hashMap);
        }
        this.owner.pendingUploadCount--;
    }
}
