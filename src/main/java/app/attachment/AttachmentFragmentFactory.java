/*
 * Chooses the viewer fragment for an attachment from the file extension of its URL, and builds the
 * HTTP headers that the web viewer sends.
 */
package app.attachment;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.util.AndroidUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import zalnovel.core.SessionManager;
import zalnovel.model.Attachment;

public final class AttachmentFragmentFactory {
    /**
     * Returns a new map on each call with fixed User-Agent and Version headers. Referer is added
     * only when SessionManager returns a non-null network URL.
     */
    public static Map<String, String> buildRequestHeaders(@NonNull Context aContext) {
        HashMap<String, String> temp = new HashMap<>();
        temp.put("User-Agent", "ZalnoVel/Android");
        temp.put("Version", "2.20.63");
        String referrerUrl = SessionManager.getDefaultNetworkUrl(aContext);
        if (referrerUrl != null) {
           temp.put("Referer", referrerUrl);
        }
        return temp;
    }
    
    @NonNull
    public static Fragment createFragment(@NonNull Attachment anAttachment) {
        final String fileExtension = AndroidUtils.getFileExtension(anAttachment.getUrl());
        
        // A URL with no extension, or one whose extension is only a dot, falls back to the
        // document viewer.
        if (TextUtils.isEmpty(fileExtension) || fileExtension.equals(".")) {
            return DocumentAttachmentFragment.newInstance(anAttachment);
        }
        
        // Lower-casing with Locale.US lets both "JPG" and "jpg" pick the image viewer. Any
        // extension not listed, such as pdf, goes to the web viewer.
        switch(fileExtension.toLowerCase(Locale.US)) {
            case "jpeg":
            case "jpg":
            case "png":
            case "gif":
            case "tiff":
            case "bmp":
                return ImageAttachmentFragment.newInstance(anAttachment);
            // mp3 also opens in the video fragment.
            case "3gp":
            case "mp4":
            case "mp3":
            case "mov":
                return VideoAttachmentFragment.newInstance(anAttachment);
            default:
                return WebAttachmentFragment.newInstance(anAttachment);
        }
    }
}
