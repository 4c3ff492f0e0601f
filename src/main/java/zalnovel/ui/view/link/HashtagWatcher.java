/*
 * Text watcher that scans the whole text for hashtags whenever the edited text ends with a space
 * or newline. It reports each match's start and end offsets to a listener; only afterTextChanged
 * does any work.
 */
package zalnovel.ui.view.link;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashtagWatcher implements TextWatcher {
    /**
     * Matches '#' followed by one or more characters that are not whitespace, '|' or '<'; the
     * empty leading group adds no constraint. For example, "hi #tag! " yields "#tag!" at offsets 3
     * to 8.
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("(|^)#[^\\s|<]+");
    private final OnHashtagListener listener;

    public HashtagWatcher(@NonNull OnHashtagListener listener) {
        this.listener = listener;
    }

    private void findHashtags(Editable s) {
        Matcher matcher = HASHTAG_PATTERN.matcher(s);

        while (matcher.find()) {
            listener.onHashtag(matcher.start(), matcher.end());
        }
    }

    public void afterTextChanged(Editable s) {
        // Every qualifying edit rescans the full text, so hashtags found earlier are reported
        // again.
        if (!TextUtils.isEmpty(s)) {
            if ((s.toString().endsWith(" ") || s.toString().endsWith("\n")))
                findHashtags(s);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public interface OnHashtagListener {
        void onHashtag(int start, int end);
    }
}
