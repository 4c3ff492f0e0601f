/*
 * Image downloader that serves video URIs as a single still frame and other URIs through the
 * normal network download of BaseImageDownloader. A URI counts as video when its MIME type starts
 * with "video". The frame is read with MediaMetadataRetriever using the request headers built for
 * attachments and re-encoded as JPEG in memory, and the bundled video-play.png asset stands in
 * when no frame can be read. Plain downloads use connections that carry client identification
 * headers and a Referer from SessionManager.
 */
package app.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import app.attachment.AttachmentFragmentFactory;
import app.util.AndroidUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import zalnovel.core.SessionManager;

public class VideoThumbnailLoader extends BaseImageDownloader {

    public VideoThumbnailLoader(Context context) {
        super(context);
    }

    /**
     * A URI whose MIME type cannot be found is treated as not a video.
     */
    private boolean isVideo(String imageUri) {
        String mimeType = AndroidUtils.getMimeType(imageUri);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * The retriever is released in finally on every path, including the early fallback returns.
     */
    private InputStream loadVideoThumbnail(String imageUri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(imageUri, AttachmentFragmentFactory.buildRequestHeaders(context));

            // With no time given, the retriever picks the frame itself; null means no frame could
            // be decoded.
            Bitmap bitmap = retriever.getFrameAtTime();

            if (bitmap == null) {
                return context.getAssets().open("video-play.png");
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 keeps the frame at full JPEG quality; the bytes are copied into a new
            // array stream, so bos can be closed and the bitmap recycled before the stream is
            // returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            InputStream stream = new ByteArrayInputStream(bos.toByteArray());

            bos.close();
            bitmap.recycle();

            return stream;

        } catch (Exception e) {
            // Any failure while reading the video falls back to the asset instead of failing the
            // image load.
            return context.getAssets().open("video-play.png");
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected HttpURLConnection createConnection(String imageUri, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(imageUri, extra);
        connection.setRequestProperty("User-Agent", "Orbitly/Android");
        connection.setRequestProperty("Version", "2.20.63");
        String networkUrl = SessionManager.getDefaultNetworkUrl(context);
        // The Referer header is set only when a default network URL is stored.
        if (networkUrl != null)
            connection.setRequestProperty("Referer", networkUrl);
        return connection;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {

        // Only video URIs bypass the network download; everything else uses the inherited path,
        // which opens its connection through createConnection above.
        if (isVideo(imageUri))
            return loadVideoThumbnail(imageUri);
         else
            return super.getStreamFromNetwork(imageUri, extra);
    }
}
