/*
 * Runs on the UI thread after a titled preview arrives. It fills the summary's image, title and
 * description from resolvedLink, then clears resolving and reports success.
 */
package zalnovel.ui.view.link;

import android.text.TextUtils;
import android.view.View;

class ResolvedLinkUpdater implements Runnable {
    final LinkResolveTask task;

    ResolvedLinkUpdater(LinkResolveTask task) {
        this.task = task;
    }

    public void run() {
        final String image = task.summary.resolvedLink.getImage();
        // A null or empty image hides the view; otherwise the image loader fetches it
        // asynchronously into urlImage.
        if (TextUtils.isEmpty(image)) {
            task.summary.urlImage.setVisibility(View.GONE);
        } else {
            task.summary.urlImage.setVisibility(View.VISIBLE);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image, task.summary.urlImage);
        }
        task.summary.titleView.setText(task.summary.resolvedLink.getTitle());
        task.summary.descriptionView.setText(task.summary.resolvedLink.getSummary());
        // Cleared before the callback, so the listener already sees isResolving() as false.
        task.summary.resolving = false;

        task.listener.onResolveResult(true);
    }
}
