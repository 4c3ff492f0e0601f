package app.util;

import android.app.Activity;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import zalnovel.ui.activity.SearchTabActivity;
import zalnovel.ui.activity.UserProfileActivity;

/**
 * Link taps in post and comment text: a mention ("profiles/ID") opens that user's profile, a
 * hashtag ("#tag") searches for it, and any other link opens in a custom tab.
 */
public class ProfileLinkMovementMethod extends LinkMovementMethod {
    private final Activity activity;

    public ProfileLinkMovementMethod(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only ACTION_UP opens a link; down and move go to super so highlighting still works.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        Layout layout = widget.getLayout();
        // Turns the touch point into text coordinates by removing the padding and adding the
        // scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        // Where links overlap at the offset, the first one returned wins.
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        String url = links[0].getURL();
        if (url.startsWith("profiles/")) {
            // The part after "profiles/" must be an integer, or a NumberFormatException escapes
            // the touch handler.
            UserProfileActivity.startById(activity, Integer.parseInt(url.substring("profiles/".length())));
        } else if (url.startsWith("#")) {
            SearchTabActivity.start(activity, url);
        } else {
            CustomTabLauncher.openCustomTab(activity, url);
        }
        // The up event is consumed without calling super, so LinkMovementMethod never opens the
        // same link a second time.
        return true;
    }
}
