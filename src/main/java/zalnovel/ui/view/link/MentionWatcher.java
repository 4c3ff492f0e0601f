/*
 * Tracks the cursor across edits and, when the text ends with a space or newline, runs a
 * caller-supplied mention pattern over the text. Matches near the cursor go to a MentionListener.
 * setMentionPattern must be called before such an edit, since findMentions uses mentionPattern
 * directly. Calling findMentions with ignoreSelection true reports every match.
 */
package zalnovel.ui.view.link;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionWatcher implements TextWatcher {
    private final EditText editText;
    /**
     * Cursor captured before an edit and raised to the post-edit cursor when larger, so it holds
     * the furthest cursor seen during the change.
     */
    private int lastSelection;
    private MentionPattern mentionPattern;

    public MentionWatcher(EditText editText) {
        this.editText = editText;
    }

    public MentionWatcher setMentionPattern(MentionPattern mentionPattern) {
        this.mentionPattern = mentionPattern;

        return this;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s)) {
            if ((s.toString().endsWith(" ") || s.toString().endsWith("\n")))
                findMentions(s, false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastSelection = editText.getSelectionStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing one character at cursor 5 gives max(5, 6) = 6; deleting one at 5 gives max(5, 4)
        // = 5.
        lastSelection = Math.max(lastSelection, editText.getSelectionStart());
    }

    public int findMentions(Editable s, boolean ignoreSelection) {
        Matcher matcher = mentionPattern.pattern.matcher(s);

        int total = 0;

        while (matcher.find()) {
            // Only matches around the cursor count, unless the selection is ignored
            if (ignoreSelection || (matcher.start() <= lastSelection && matcher.end() >= lastSelection - 1)) {
                if (matcher.start() > 0) {
                    final char prevChar = s.charAt(matcher.start() - 1);
                    // A match preceded by '@' is skipped and not counted.
                    if (prevChar == '@') continue;
                }

                total++;
                // matchCount is the 1-based index among counted matches so far.
                mentionPattern.listener.onMatch(total, matcher.start(), matcher.end());
            }
        }

        if (total == 0) {
            // Fires when nothing counted, including when every match was away from the cursor or
            // followed an '@'.
            mentionPattern.listener.onNoMatch();
        }

        return total;
    }

    public static class MentionPattern {
        public MentionListener listener;
        public Pattern pattern;

        public MentionPattern(Pattern p, MentionListener l) {
            pattern = p;
            listener = l;
        }
    }

    public interface MentionListener {
        void onMatch(int matchCount, int matchStart, int matchEnd);

        void onNoMatch();
    }
}
