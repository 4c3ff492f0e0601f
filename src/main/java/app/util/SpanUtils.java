package app.util;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;

import androidx.core.text.HtmlCompat;

import com.linkedin.android.spyglass.ui.RichEditorView;

/**
 * Span helpers for the rich editor. Links and hashtags are URLSpans, so the HTML made from the
 * editor text holds them as anchors (a hashtag as {@code <a href="#tag">#tag</a>}).
 */
public class SpanUtils {

    /**
     * Both methods set the same kind of span. A hashtag differs only because its text starts with
     * "#".
     */
    public static void applySpan(RichEditorView editor, int start, int end) {
        setUrlSpan(editor.getText(), start, end);
    }

    public static void applyHashtagSpan(RichEditorView editor, int start, int end) {
        setUrlSpan(editor.getText(), start, end);
    }

    /**
     * The watchers report each match again on every change, so the range's old link spans are
     * replaced rather than stacked.
     */
    private static void setUrlSpan(Spannable text, int start, int end) {
        // getSpans also returns spans that only partly overlap the range, and those are removed
        // whole.
        for (URLSpan old : text.getSpans(start, end, URLSpan.class)) {
            text.removeSpan(old);
        }
        // The link's URL is the matched text itself. EXCLUSIVE_EXCLUSIVE keeps typing at either
        // edge from extending the link.
        text.setSpan(new URLSpan(text.subSequence(start, end).toString()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Parses HTML into styled text.
     */
    public static Spanned normalize(String html) {
        // In legacy mode, block elements are separated by two newlines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Writes styled text back as HTML.
     */
    public static String serialize(Spanned text) {
        // Each newline-separated line is written as its own paragraph.
        return HtmlCompat.toHtml(text, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }
}
