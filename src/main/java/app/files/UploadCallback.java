/*
 * Ends an upload started by FilesFragment. The progress dialog closes in both cases; success then
 * reloads the folder from offset 0, and failure shows a long error toast.
 */
package app.files;

import android.widget.Toast;

import app.social.SocialApi;

import zalnovel.barbosasm.R;

class UploadCallback implements SocialApi.UploadCallback {

    final FilesFragment files;

    UploadCallback(FilesFragment files) {
        this.files = files;
    }

    @Override
    public void onError() {
        files.dismissProgress();
        Toast.makeText(files.getActivity(), R.string.errorAddingFile, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess() {
        files.dismissProgress();
        files.onRefresh();
    }
}
