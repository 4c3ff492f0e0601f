package app.util;

public class VideoMimeChecker {

    /**
     * True when the extension of the URL or path maps to a video MIME type.
     */
    public static boolean isVideoUrl(String url) {
        String mime = AndroidUtils.getMimeType(url);
        // An unknown extension gives a null type, which counts as not a video.
        return mime != null && mime.startsWith("video/");
    }
}
