/*
 * Endless-scroll hook for FilesFragment. Each load-more request advances the fragment's own offset
 * by 20 and loads it, but only once a GalleryAdapter holds the first page.
 */
package app.files;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.feed.GalleryAdapter;

import zalnovel.ui.view.EndlessScrollListener;

class ListScrollListener extends EndlessScrollListener {
    final FilesFragment files;

    ListScrollListener(FilesFragment files, LinearLayoutManager manager) {
        super(manager);
        this.files = files;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        if (files.list.getAdapter() instanceof GalleryAdapter) {
            files.page += 20;
            files.loadPage();
        }
    }
}
