package zalnovel.ui.view;

import android.content.Context;
import android.view.View;

import app.util.AndroidUtils;

import zalnovel.model.FileLink;
import zalnovel.ui.view.link.FileLinkView;

/**
 * Opens the file link of the tapped row, so it must only be set on FileLinkView instances. Shared by
 * PostShareView and the feed's PostAdapter.
 */
public class FileLinkClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        FileLink link = ((FileLinkView) view).getFileLink();

       // The intent is built with and started from the tapped view's context (the hosting activity).
       Context context = view.getContext();
       context.startActivity(AndroidUtils.buildViewIntent(link.getSelfLink(), context));
    }
}
