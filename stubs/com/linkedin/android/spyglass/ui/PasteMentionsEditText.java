/*
 * Stand-in for the mention field of the customised Spyglass build the app was made with (not
 * served): Spyglass 3.0.1's MentionsEditText, which also tells a listener of copies and pastes,
 * and hands on content that the keyboard inserts (images).
 */
package com.linkedin.android.spyglass.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

public class PasteMentionsEditText extends MentionsEditText {
    /** Told of copies and pastes: e() gives the selection as plain text, k() follows a paste. */
    public interface g_2 {
        String e();

        void k();
    }

    /** Given the content the keyboard inserts. */
    public interface h_2 {
        void a(Uri contentUri);
    }

    private g_2 pasteListener;
    private h_2 contentListener;

    public PasteMentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextPasted(g_2 listener) {
        pasteListener = listener;
    }

    public void setContentAvailableListener(h_2 listener) {
        contentListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (pasteListener != null && id == android.R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, pasteListener.e()));
            return true;
        }
        boolean handled = super.onTextContextMenuItem(id);
        if (pasteListener != null && id == android.R.id.paste) {
            pasteListener.k();
        }
        return handled;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null || contentListener == null) {
            return connection;
        }
        EditorInfoCompat.setContentMimeTypes(outAttrs, new String[]{"image/*"});
        return InputConnectionCompat.createWrapper(connection, outAttrs, (content, flags, options) -> {
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                content.requestPermission();
            }
            contentListener.a(content.getContentUri());
            return true;
        });
    }
}
