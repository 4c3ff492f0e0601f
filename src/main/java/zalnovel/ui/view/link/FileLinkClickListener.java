/*
 * Click handler for a file link's remove control: it passes the view's fileLink to the removal
 * listener, reading the field at click time, so the most recently set link is reported.
 */
package zalnovel.ui.view.link;

import android.view.View;

class FileLinkClickListener implements View.OnClickListener {
    final FileLinkView view;
    final FileLinkView.OnFileLinkRemovedListener listener;

    FileLinkClickListener(FileLinkView view, FileLinkView.OnFileLinkRemovedListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void onClick(View v) {
        listener.onFileLinkRemoved(view.fileLink);
    }
}
