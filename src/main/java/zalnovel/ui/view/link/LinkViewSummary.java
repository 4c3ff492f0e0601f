/*
 * Preview card for a URL, with a title, description, image and remove button. resolveLink sets
 * resolving and runs LinkResolveTask on a new single-thread executor. The task fills resolvedLink
 * and posts ResolvedLinkUpdater or ResolveFailedRunnable back to the UI thread. Those runnables
 * clear resolving and call the OnResolveListener. Removal flows from the button through
 * RemoveClickListener to removeLink and the OnLinkRemovedListener. Each constructor inflates the
 * layout, so the children exist right after construction.
 */
package zalnovel.ui.view.link;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.LinkPreview;

public class LinkViewSummary extends FrameLayout {
    /**
     * Package-private so ResolvedLinkUpdater can fill these views on the UI thread.
     */
    TextView titleView;
    TextView descriptionView;
    ImageView urlImage;
    /**
     * Set by LinkResolveTask on its worker thread and cleared by removeLink.
     */
    LinkPreview resolvedLink;

    private String currentLink;
    private OnLinkRemovedListener removedListener;
    private ImageButton removeButton;

    /**
     * True from resolveLink until a result is handled; written both by the worker thread and by
     * runnables on the UI thread.
     */
    boolean resolving;

    public void setOnLinkRemoved(OnLinkRemovedListener removedListener) {
        this.removedListener = removedListener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.link_view_summary, this, true);

        titleView = findViewById(R.id.link_title);
        urlImage = findViewById(R.id.url_image);
        descriptionView = findViewById(R.id.link_description);
        removeButton = findViewById(R.id.remove_link);
        removeButton.setOnClickListener(new RemoveClickListener(this));
    }

    public boolean hasValidLink() {
        // A preview without a title counts as invalid even when the request succeeded.
        return resolvedLink != null && resolvedLink.hasTitle();
    }

    public String getCurrentLink() {
        return currentLink;
    }

    public void resolveLink(Context context, String link, OnResolveListener listener) {
        resolving = true;
        currentLink = link;
        // Each call starts an independent task; earlier tasks keep running and can also write
        // resolvedLink.
        Executors.newSingleThreadExecutor().execute(new LinkResolveTask(this, link, context, listener));
    }

    public void removeLink() {
        // Without a listener the click does nothing and the preview is kept; currentLink is
        // reported but never cleared.
        if (removedListener != null) {
            resolvedLink = null;
            removedListener.onLinkRemoved(currentLink);
        }
    }

    public LinkPreview getResolvedLink() {
        return resolvedLink;
    }

    public interface OnLinkRemovedListener {
        void onLinkRemoved(String link);
    }

    public interface OnResolveListener {
        void onResolveResult(boolean success);
    }

    public boolean isResolving() {
        return resolving;
    }

    public LinkViewSummary(Context context) {
        super(context);
        initViews();
    }

    public LinkViewSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkViewSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public LinkViewSummary(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }
}
