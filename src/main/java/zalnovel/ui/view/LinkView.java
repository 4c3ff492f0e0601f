/*
 * Shows one link preview inside a frame whose layout the caller chooses, filling it with a
 * thumbnail, a title, and a summary or the URL. PostShareView creates one of these for each parsed
 * link and picks either the normal layout or the standalone layout. Click listeners read the
 * preview back through getLink.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.SocialUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import zalnovel.barbosasm.R;
import zalnovel.model.LinkPreview;

public class LinkView extends FrameLayout {

    private LinkPreview link;
    private int layoutId;

    private TextView titleView;
    private TextView summaryView;
    ImageView imageView;

    public LinkView(Context context, int layoutId) {
        super(context);
        initView(context, layoutId);
    }

    public int getLayout(){
        return layoutId;
    }

    public LinkPreview getLink() {
        return link;
    }

    public void setLink(LinkPreview link) {
        this.link = link;

        // The thumbnail loads only when SocialUtils does not treat the preview as a default
        // avatar; otherwise the image area is removed from layout.
        if (!SocialUtils.isDefaultAvatar(link))
            ImageLoader.getInstance().displayImage(link.getThumbnail(), imageView, new VisibilityLoadListener(this));
        else
            imageView.setVisibility(GONE);

        titleView.setText(link.getTitle());

        // Some layouts have no lSummary view, so the summary step is skipped when it is missing;
        // an empty summary falls back to showing the URL.
        if (summaryView != null)
            if (TextUtils.isEmpty(link.getSummary()))
                summaryView.setText(link.getUrl());
            else
                summaryView.setText(link.getSummary());

    }

    private void initView(Context context, int layoutId) {

        this.layoutId = layoutId;

        // Inflating with attach set to true puts the layout's children directly into this frame,
        // so the findViewById lookups below find them.
        LayoutInflater.from(context).inflate(layoutId, this, true);

        imageView = findViewById(R.id.iImage);
        titleView = findViewById(R.id.lTitle);
        summaryView = findViewById(R.id.lSummary);
    }

}
