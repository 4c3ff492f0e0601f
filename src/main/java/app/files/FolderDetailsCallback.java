package app.files;

import app.feed.GalleryAdapter;
import app.social.SocialApi;

import zalnovel.model.ItemList;
import zalnovel.model.Tag;

/**
 * Stores the subfolders of the current folder; an error leaves the old subtags as they were.
 */
class FolderDetailsCallback implements SocialApi.ResponseCallback {
    final FilesFragment files;

    FolderDetailsCallback(FilesFragment files) {
        this.files = files;
    }

    @Override
    public void onLoaded(ItemList<Tag> result) {
        // buildItems reads these subtags, so a first page that was built before they came is
        // loaded again.
        files.folder.setSubtags(result);
        if (files.getActivity() != null && files.page == 0 && files.list.getAdapter() instanceof GalleryAdapter) {
            files.loadPage();
        }

    }

    @Override
    public void onError() {
    }
}
