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
 * Reports a mention to analytics once the editor hands it over through the third callback. The
 * other two callbacks are deliberately empty.
 */
class MentionTracker implements MentionsEditText.MentionWatcher {

    final PostDetailFragment fragment;

    MentionTracker(PostDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMentionDeleted(@NonNull Mentionable mention, @NonNull String text, int start, int end) {
    }

    @Override
    public void onMentionPartiallyDeleted(@NonNull Mentionable mention, @NonNull String text, int start, int end) {
    }

    @Override
    public void onMentionAdded(@NonNull Mentionable mention, @NonNull String text, int start, int end) {
        // Only Mention mentions with a positive getSuggestibleId() are reported. Any other mention type, or a zero or
        // negative getSuggestibleId(), sends no event.
        if (mention instanceof Mention && mention.getSuggestibleId() > 0) {
            Map<String, Object> eventProperties = new HashMap<>(3);
            eventProperties.put("Usuário mencionado", mention.getSuggestibleId());
            eventProperties.put("Usuário criador do comentário", SessionManager.getCurrentUser(fragment.getContext()).getRemoteId());
            // A post without a group is reported with 0 in place of a group id.
            eventProperties.put("Onde foi postado", fragment.post.getGroup() == null ? 0 : fragment.post.getGroup().getGroupId());

            AnalyticsTracker.trackActionWithProperties(fragment.getContext(), "Mencionar no comentário", eventProperties);
        }
    }

}
