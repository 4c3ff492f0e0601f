package app.composer;

import androidx.annotation.NonNull;

import b.f.a.a.a.d_2;
import b.f.a.a.c.b_2;

import com.linkedin.android.spyglass.ui.MentionsEditText;

import app.util.AnalyticsTracker;

/**
 * Counts mentions for analytics, only when the result is a b_2 and has at least one entry.
 */
class MentionTracker implements MentionsEditText.c_2 {
    final PostComposerFragment owner;

    MentionTracker(PostComposerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void c(@NonNull d_2 suggestionsResult, @NonNull String textWithMentions, int startIndex, int endIndex) {
        if ((suggestionsResult instanceof b_2) && suggestionsResult.c() > 0) {
            // The value sent is the result's entry count, not a user id.
            AnalyticsTracker.trackActionWithValue(this.owner.getContext(), "Mencionar usuário", "Usuário mencionado", Integer.valueOf(suggestionsResult.c()));
        }
    }

    @Override
    public void a(@NonNull d_2 suggestionsResult, @NonNull String visibleText, int cursorStart, int cursorEnd) {
    }

    @Override
    public void b(@NonNull d_2 suggestionsResult, @NonNull String visibleText, int cursorStart, int cursorEnd) {
    }
}
