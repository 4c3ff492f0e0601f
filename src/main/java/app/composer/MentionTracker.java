/*
 * Logs an analytics event when a mention is added, in either the composer or a post's comment
 * editor. The constructor used decides which event is logged, since each constructor sets one of
 * owner and fragment and leaves the other null. Deleted or partly deleted mentions log nothing.
 */
package app.composer;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.mentions.Mentionable;
import lib.social.ui.editor.mention.Mention;

import com.linkedin.android.spyglass.ui.MentionsEditText;

import app.util.AnalyticsTracker;

import zalnovel.core.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts mentions for analytics, only when the result is a Mention and has at least one entry: in the
 * composer (owner) as a mentioned user, in a post's comments (fragment) with the comment's author and group.
 */
class MentionTracker implements MentionsEditText.MentionWatcher {
    final PostComposerFragment owner;
    final PostDetailFragment fragment;

    MentionTracker(PostComposerFragment owner) {
        this.owner = owner;
        this.fragment = null;
    }

    MentionTracker(PostDetailFragment fragment) {
        this.owner = null;
        this.fragment = fragment;
    }

    @Override
    public void onMentionAdded(@NonNull Mentionable suggestionsResult, @NonNull String textWithMentions, int startIndex, int endIndex) {
        // The fragment is checked first. An instance built for the composer has a null fragment
        // and falls to the next branch, which reads owner.
        if ((suggestionsResult instanceof Mention) && suggestionsResult.getSuggestibleId() > 0 && fragment != null) {
            Map<String, Object> eventProperties = new HashMap<>(3);
            eventProperties.put("Usuário mencionado", suggestionsResult.getSuggestibleId());
            // Records the signed-in user as the comment's author.
            eventProperties.put("Usuário criador do comentário", SessionManager.getCurrentUser(fragment.getContext()).getRemoteId());
            // A post without a group is reported with group id 0.
            eventProperties.put("Onde foi postado", fragment.post.getGroup() == null ? 0 : fragment.post.getGroup().getGroupId());
            AnalyticsTracker.trackActionWithProperties(fragment.getContext(), "Mencionar no comentário", eventProperties);
        } else if ((suggestionsResult instanceof Mention) && suggestionsResult.getSuggestibleId() > 0) {
            // The id is boxed to Integer because the value parameter takes an object.
            AnalyticsTracker.trackActionWithValue(this.owner.getContext(), "Mencionar usuário", "Usuário mencionado", Integer.valueOf(suggestionsResult.getSuggestibleId()));
        }
    }

    @Override
    public void onMentionDeleted(@NonNull Mentionable suggestionsResult, @NonNull String visibleText, int cursorStart, int cursorEnd) {
    }

    @Override
    public void onMentionPartiallyDeleted(@NonNull Mentionable suggestionsResult, @NonNull String visibleText, int cursorStart, int cursorEnd) {
    }
}
