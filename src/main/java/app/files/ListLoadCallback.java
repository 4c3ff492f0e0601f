/*
 * Handles one list response for FilesFragment. At offset 0 the adapter is replaced with folder and
 * file rows, later offsets append file rows, and both outcomes enable pull-to-refresh again.
 */
package app.files;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.GalleryAdapter;
import app.social.SocialApi;

import java.util.List;

import zalnovel.model.MediaFile;
import zalnovel.model.result.Outcome;

class ListLoadCallback implements SocialApi.ListCallback {
    final FilesFragment files;

    ListLoadCallback(FilesFragment files) {
        this.files = files;
    }

    @Override
    public void onLoaded(List<MediaFile> result) {
        // Results that arrive once the fragment has no activity, or while that activity is
        // finishing, are dropped, including the re-enable of pull-to-refresh.
        if (files.getActivity() == null || files.getActivity().isFinishing()) {
            return;
        }

        if (files.page == 0) {
            List<Outcome> list = files.buildItems(result);

            files.list.setAdapter(new GalleryAdapter(files.getContext(), list, files.canUpload));

            // With no subfolders and no files, the empty view takes the list's place.
            if (list.isEmpty()) {
                files.list.setVisibility(View.GONE);
                files.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            RecyclerView.Adapter adapter = files.list.getAdapter();
            // Later pages are appended only to a GalleryAdapter; if another adapter is in place,
            // the rows are dropped.
            if (adapter instanceof GalleryAdapter) {
                List<Outcome> list = files.buildFileItems(result);
                ((GalleryAdapter) adapter).addItems(list);
            }
        }

        files.refreshLayout.setEnabled(true);
    }

    @Override
    public void onError() {
        files.refreshLayout.setEnabled(true);
    }
}
