/*
 * Reacts to the folder-deleted broadcast that FilesFragment registers for. It reads the deleted
 * folder's id from the extras and refreshes only when the current GalleryAdapter contains that
 * folder, so unrelated deletions leave the list alone.
 */
package app.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.GalleryAdapter;

class RefreshReceiver extends BroadcastReceiver {
    final FilesFragment files;

    RefreshReceiver(FilesFragment files) {
        this.files = files;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int folderId = intent.getExtras().getInt("zalnovel.extras.TAG_ID");

        RecyclerView.Adapter adapter = files.list.getAdapter();
        if (adapter instanceof GalleryAdapter && ((GalleryAdapter) adapter).containsFolder(folderId)) {
            files.onRefresh();
        }
    }
}
