/*
 * Opens a clicked file link by building a view intent for its self link and starting it from the
 * clicked view's context.
 */
package zalnovel.ui.view;

import android.view.View;

import app.util.AndroidUtils;

import zalnovel.model.FileLink;
import zalnovel.ui.view.link.FileLinkView;

class FileLinkClickListener implements View.OnClickListener {
    private final  PostShareView owner;

    FileLinkClickListener(PostShareView ref) {
        owner = ref;
    }

    @Override
    public void onClick(View view) {
        // PostShareView registers this listener only on FileLinkView children, so the cast holds.
        FileLink link = ((FileLinkView) view).getFileLink();

       view.getContext().startActivity(AndroidUtils.buildViewIntent(link.getSelfLink(), owner.getContext()));
    }
}
