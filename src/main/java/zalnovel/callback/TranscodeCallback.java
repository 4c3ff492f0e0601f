/*
 * Tracks upload progress across a batch of files and broadcasts one overall percentage for the
 * current attachment whenever a file's progress value changes. An attachment must be set before
 * progress arrives, since the broadcast reads its id. setAttachment also resets the per-file
 * progress to 0, and addFile grows the batch.
 */
package zalnovel.callback;

import android.content.Context;
import android.content.Intent;

import app.social.FileUploader.UploadTag;

import zalnovel.model.Attachment;

public class TranscodeCallback implements UploadTag {
    private Context context;
    private Attachment attachment;
    private int total;
    private int completedCount;
    private int lastProgress;

    public TranscodeCallback(Context context) {
        this(context, 1);
    }

    public TranscodeCallback(Context context, int total) {
        this.context = context;
        this.total = total;
    }

    @Override
    public void updateProgress(long localId, int progress) {
        if (progress != lastProgress) {
            lastProgress = progress;
            broadcastProgress(attachment, computeProgress(), context);
        }
    }

    public int computeProgress() {
        // Each finished file counts 100/total points, plus the current file's share. With total 3,
        // one file done and progress 50, this gives 33 + 16 = 49. A total of 0 throws
        // ArithmeticException.
        return (100 / total * completedCount) + (lastProgress / total);
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        lastProgress = 0;
    }

    public void completeFile() {
        completedCount++;
    }

    public void addFile() {
        total++;
    }

    public void broadcastProgress(Attachment attachment, int progress, Context context) {
        Intent intent = new Intent();
        intent.setAction("zalnovel.actionProgress");
        intent.putExtra("attachment", attachment.getId());
        intent.putExtra("progress", progress);
        context.sendBroadcast(intent);
    }
}
