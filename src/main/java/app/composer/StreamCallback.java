/*
 * Receives a group photo stream and routes it on the fragment. When the fragment's arguments carry
 * a user remote id, the stream is processed directly with the request id. Otherwise a
 * StreamSaveTask saves it on a new cached thread pool.
 */
package app.composer;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.social.GroupRepository;

import java.io.InputStream;
import java.util.concurrent.Executors;

class StreamCallback implements GroupRepository.PhotoCallback {

    final int requestId;
    final GroupListFragment fragment;

    StreamCallback(GroupListFragment fragment, int requestId) {
        this.fragment = fragment;
        this.requestId = requestId;
    }

    @Override
    public void onStream(@NonNull InputStream stream) {
        Activity activity = fragment.getActivity();
        // A missing or finishing activity drops the stream, so no work starts for a closing
        // screen.
        if (activity == null || activity.isFinishing()) return;

        if (fragment.getArguments().containsKey("zalnovel.group.extras.USER_REMOTE_ID")) {
            fragment.processStream(stream, requestId);
        } else {
            fragment.new StreamSaveTask().executeOnExecutor(Executors.newCachedThreadPool(), stream);
        }
    }

    /**
     * An empty result is ignored.
     */
    @Override
    public void onEmpty() {

    }

}
