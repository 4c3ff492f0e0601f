package app.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Handles the tags of post bodies that Html.fromHtml leaves out: list items, which older releases
 * would run together on one line, each start on a new line with a bullet.
 */
public class MentionTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Html calls handleTag only for tags it doesn't handle itself. Example:
        // "<ul><li>a</li><li>b</li></ul>" gives "• a\n• b\n".
        if ("li".equalsIgnoreCase(tag) && opening) {
            // This avoids a blank first line and a doubled newline.
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append('\n');
            }
            output.append("• ");
        } else if (("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) && !opening) {
            // Closing the list ends the line, so the text that follows doesn't run onto the last
            // item.
            output.append('\n');
        }
    }
}
