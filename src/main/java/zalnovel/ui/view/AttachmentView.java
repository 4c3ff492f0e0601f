/*
 * Renders one attachment as a tile: a preview image loaded through Universal Image Loader, a
 * title, an upper-case extension label and a background color chosen per extension. setAttachment
 * and setFixAttachment store the attachment and pick a preview source. showPreview and
 * setFixAttachment end in updateLabels, which reads the stored attachment, so the attachment must
 * be assigned first. Remote previews drive a progress strip through setProgress, and refreshImage
 * can later display an image taken from the loader's disk cache. The extension-to-color map and
 * the AttachmentManager are static and shared by every instance.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.social.AttachmentManager;
import app.util.AndroidUtils;
import app.util.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;

/**
 * Attachment widget.
 *
 */
public class AttachmentView extends FrameLayout {

    protected ImageView imageView;
    protected ImageView progressView;
    protected ImageView playerView;
    protected TextView titleView;
    protected TextView extensionView;
    protected ImageButton removeButton;

    /**
     * Listeners handed to the image loader, each holding this view. loadListener goes with remote
     * previews in showPreview, downloadListener with the hiRes load in refreshImage, and
     * progressListener receives download progress in both.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener = new AttachmentLoadFailListener(this);
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener downloadListener = new AttachmentLoadSuccessListener(this);
    private com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener = new AttachmentProgressListener(this);

    protected Attachment attachment;

    /**
     * -1 means no progress has been shown yet, so the first setProgress(0) is not swallowed by the
     * equality check.
     */
    private int progress = -1;

    /**
     * Maps a lower-case extension to a color resource id. A miss is stored too, as the default
     * color id, so later calls for that extension skip the lookup by name.
     */
    private static HashMap<String, Integer> colorIds = new HashMap<>();
    private static AttachmentManager previewHelper = new AttachmentManager();

    public interface RemoveListener {
        void onRemoveClicked(Attachment attachment);
    }

    public AttachmentView(Context context) {
        super(context);
        setUp(context);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    /**
     * Inflates the layout into this view and binds its children; subclasses override it to use
     * another layout. It runs from the constructors, before any subclass field initializer, and
     * progressView is not bound here because setProgress creates it on first use.
     */
    protected void setUp(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_attachment, this, true);
        this.imageView = (ImageView) findViewById(R.id.iImage);
        this.titleView = (TextView) findViewById(R.id.lFileTitle);
        this.extensionView = (TextView) findViewById(R.id.lFileExtension);
        this.removeButton = (ImageButton) findViewById(R.id.attachment_remove_button);
        this.playerView = (ImageView) findViewById(R.id.attachment_player);
    }

    protected void applyBackground(String extension) {
        this.setBackgroundColor(this.getContext().getResources().getColor(resolveColor(getContext(), extension)));
    }

    /**
     * Finds the color by naming convention. "PDF" becomes "pdf" and the color resource named
     * attachment_pdf is looked up. getIdentifier returns 0 when none exists, so the default color
     * is used and cached under "pdf". The extension must not be null, and Locale.US keeps
     * lower-casing independent of the device language.
     */
    public static int resolveColor(Context context, String extension) {
        extension = extension.toLowerCase(Locale.US);
        Integer resourceId = colorIds.get(extension);
        if (resourceId == null) {
            resourceId = context.getResources().getIdentifier("attachment_" + extension, "color",
                    context.getPackageName());
            if (resourceId <= 0) {
                resourceId = R.color.attachment_default;
            }
            colorIds.put(extension, resourceId);
        }
        return resourceId;
    }

    /**
     * Requires attachment to be set. The extension feeds both the label, e.g. "pdf" shown as
     * ".PDF", and applyBackground, which subclasses may override.
     */
    private void updateLabels() {
        String extension = AndroidUtils.getFileExtension(attachment.getUrl());
        titleView.setText(attachment.getLabel());
        this.extensionView.setText("." + extension.toUpperCase());
        this.applyBackground(extension);
    }

    /**
     * When hidden, the button is removed from layout with GONE and its click listener is cleared,
     * so no earlier listener can still fire.
     */
    public void setRemoveAction(boolean withRemoveAction, final RemoveListener listener) {
        if(withRemoveAction) {
            this.removeButton.setVisibility(View.VISIBLE);

            this.removeButton.setOnClickListener(new AttachmentClickListener(this, listener));
        } else {
            this.removeButton.setVisibility(View.GONE);

            this.removeButton.setOnClickListener(null);
        }
    }

    public void showPreview(String url) {
        if (this.imageView != null) {
            if (url != null) {
                this.imageView.setVisibility(View.VISIBLE);
                if(!url.startsWith("http")) {
                    String fixedUrl = url;
                    if(fixedUrl.startsWith("/")) {
                        fixedUrl = "file://" + fixedUrl;
                    }
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(fixedUrl, this.imageView);
                } else {
                    setProgress(0);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, this.imageView, null, loadListener, progressListener);
                }
            } else {
                this.imageView.setVisibility(View.INVISIBLE);
            }
        }
        updateLabels();
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        // GIF urls load getRealUrl directly through ImageUtils and bypass showPreview, so labels
        // are not updated on this branch.
        if (attachment.getUrl().endsWith("gif")) {
            this.imageView.setVisibility(VISIBLE);
            ImageUtils.loadImage(attachment.getRealUrl(), imageView);
        } else {
            // An empty alternatives value or the literal "{}" counts as none. Videos then preview
            // the AttachmentManager thumbnail path and other files preview their own url. Any
            // other alternatives value uses the thumbnail path.
            if (TextUtils.isEmpty(attachment.getAlternatives()) || attachment.getAlternatives().equals("{}")) {
                String mimeType = AndroidUtils.getMimeType(attachment.getUrl());
                if (mimeType != null && mimeType.startsWith("video")) {
                    showPreview(previewHelper.getThumbnailPath(attachment));
                } else {
                    showPreview(attachment.getUrl());
                }
            } else {
                showPreview(previewHelper.getThumbnailPath(attachment));
            }
        }
    }

    /**
     * Loads the url as a local file path without progress tracking. For a video MIME type it also
     * shows the player overlay and hides the extension label.
     */
    public void setFixAttachment(Attachment attachment) {
        this.attachment = attachment;
        if (this.imageView != null) {
            this.imageView.setVisibility(View.VISIBLE);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:/" + attachment.getUrl(), this.imageView);
        }
        this.updateLabels();

        String mimeType = AndroidUtils.getMimeType(attachment.getUrl());
        if(mimeType != null && mimeType.startsWith("video")) {
            if(playerView != null) {
                playerView.setVisibility(View.VISIBLE);
            }
            if(extensionView != null) {
                extensionView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A repeated value returns early. The strip is created on first use and added as the last
     * child, so it draws above the other children. 100 hides it; any other value shifts it right
     * by that share of the view's width. For example, 25 on a 400 px wide view puts its left edge
     * at x = 100; before layout the width is 0, so it stays at 0.
     */
    public void setProgress(int progress) {
        if(this.progress == progress) {
            return;
        }
        this.progress = progress;

        if(progressView == null){
            progressView = new ImageView(getContext());
            progressView.setBackgroundResource(R.color.progress);
            addView(progressView);
        }

        if (progress == 100) {
            progressView.setVisibility(View.GONE);
        } else {
            int progressAbs = (int) (getWidth() * ((float) progress / 100f));
            progressView.setX(progressAbs);
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The url counts as cached only with a non-null, non-empty disk-cache file. If it is not
     * cached, the method returns while a network is connected, and otherwise it loads the url only
     * when hiRes is true. If it is cached, the file is decoded into the memory cache under the
     * thumbnail path, that path is displayed and the strip is hidden. A decode exception is
     * swallowed and the display still runs.
     */
    void refreshImage(boolean hiRes) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        File file = loader.getDiskCache().get(attachment.getUrl());
        boolean fileExists = file != null && file.length() > 0;
        if (!fileExists && AndroidUtils.isNetworkConnected(this.getContext())) {
            return;
        } else if (!fileExists) {
            if (hiRes) {
                loader.displayImage(attachment.getUrl(), this.imageView, null, downloadListener, progressListener);
            }
        } else {
            String thumbnailFileName = previewHelper.getThumbnailPath(attachment);
            try {
                decodeToCache(thumbnailFileName, file);
            } catch (Exception e) {
            }
            loader.displayImage(thumbnailFileName, imageView);
            setProgress(100);
        }
    }

    /**
     * The target size is the image view's own size, and 2048x2048 is used when the view reports
     * none.
     */
    private void decodeToCache(String candidateFileName, File file) {
        com.nostra13.universalimageloader.core.assist.ImageSize targetSize = com.nostra13.universalimageloader.utils.ImageSizeUtils
                .defineTargetSizeForView(new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView), new com.nostra13.universalimageloader.core.assist.ImageSize(2048, 2048));
        cacheBitmap(candidateFileName, file, targetSize);
    }

    /**
     * Decodes file downsampled to targetSize and stores the bitmap in the loader's memory cache,
     * under a key built from candidateFileName and that size. A null or empty name returns before
     * any decoding, a null bitmap is not stored, and file must not be null.
     */
    public static void cacheBitmap(String candidateFileName, File file, com.nostra13.universalimageloader.core.assist.ImageSize targetSize) {
        if (candidateFileName == null || candidateFileName.isEmpty()) {
            return;
        }
        String memoryCacheKey = com.nostra13.universalimageloader.utils.MemoryCacheUtils.generateKey(candidateFileName, targetSize);
        Bitmap bmp = ImageUtils.decodeSampledBitmap(file.getPath(), targetSize.getWidth(), targetSize.getHeight());
        if (bmp != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().put(memoryCacheKey, bmp);
        }
    }
}
