package app.files;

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
        // buildItems reads these subtags, so if the list arrives first, folders are left out until
        // the next refresh.
        files.folder.setSubtags(result);

    }

    @Override
    public void onError() {
    }
}
