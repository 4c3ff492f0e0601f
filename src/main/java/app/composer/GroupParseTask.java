/*
 * Parses a list of groups from an input stream on a background thread with GroupSync.parseGroups,
 * then hands the result to the owning GroupListFragment on the main thread.
 */
package app.composer;

import android.os.AsyncTask;

import app.sync.GroupSync;

import java.io.InputStream;
import java.util.List;

import zalnovel.model.GroupDefault;

/**
 * {@link AsyncTask} that parses a stream of groups in the background.
 */
class GroupParseTask extends AsyncTask<Void, Void, List<GroupDefault>> {
    final GroupListFragment listener;
    final InputStream stream;
    final int requestId;

    GroupParseTask(GroupListFragment listener, InputStream stream, int requestId) {
        super();
        this.listener = listener;
        this.stream = stream;
        this.requestId = requestId;
    }

    @Override
    protected List<GroupDefault> doInBackground(Void... voids) {
        return GroupSync.parseGroups(stream);
    }

    @Override
    protected void onPostExecute(List<GroupDefault> groups) {
        // Runs on the main thread after doInBackground returns, passing the parsed list along with
        // the request id fixed at construction so the fragment can match the result to its
        // request.
        listener.updateGroups(groups, requestId);
    }
}
