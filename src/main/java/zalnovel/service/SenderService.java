package zalnovel.service;

import android.app.IntentService;
import android.content.Intent;

import com.activeandroid.Model;

import app.social.PendingQueue;
import zalnovel.model.PendingIten;

/**
 * Sends the offline queue: PendingQueue starts it with the ids of PendingIten rows ("itens"), and
 * each one still in the queue and within its retry limit is sent in turn on the worker thread. An
 * item sent is dropped from the queue; one that fails counts an attempt and is sent again until
 * its limit, after which it waits for a manual retry (which resets its attempts).
 */
public class SenderService extends IntentService {

    public SenderService() {
        super("SenderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long[] ids = intent == null ? null : intent.getLongArrayExtra("itens");
        if (ids == null) {
            return;
        }
        PendingQueue queue = new PendingQueue(this);
        for (long id : ids) {
            PendingIten item = Model.load(PendingIten.class, id);
            // An id may already be gone: an earlier start sent it.
            while (item != null && item.canRetry() && !queue.processItem(item)) {
                // Each failed attempt is counted by processItem; the limit ends the loop.
            }
        }
    }
}
