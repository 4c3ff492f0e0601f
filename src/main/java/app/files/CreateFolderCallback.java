/*
 * Ends a folder creation: the progress dialog closes either way, and only success reloads the
 * folder listing from offset 0.
 */
package app.files;

import app.social.SocialApi;

import zalnovel.model.Tag;

class CreateFolderCallback implements SocialApi.ObjectCallback {
    final FilesFragment files;

    CreateFolderCallback(FilesFragment files) {
        this.files = files;
    }

    @Override
    public void onLoaded(Tag object) {
        files.dismissProgress();
        files.onRefresh();
    }

    @Override
    public void onError() {
        files.dismissProgress();
    }
}
