/*
 * Opens a tapped file link's self link in an external viewer, starting the view intent from the
 * owning adapter's fragment.
 */
package app.feed;

import android.view.View;

import app.util.AndroidUtils;

import zalnovel.model.FileLink;
import zalnovel.ui.view.link.FileLinkView;

class FileLinkClickListener implements View.OnClickListener {
    final PostAdapter owner;

    FileLinkClickListener(PostAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The clicked view must be a FileLinkView; any other view fails this cast.
        FileLink link = ((FileLinkView) view).getFileLink();
        this.owner.fragment.startActivity(AndroidUtils.buildViewIntent(
                link.getSelfLink(), this.owner.context()));
    }
}
