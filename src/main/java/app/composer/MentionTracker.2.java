package app.composer;

import androidx.annotation.NonNull;

import b.f.a.a.a.d_2;
import b.f.a.a.c.b_2;

import com.linkedin.android.spyglass.ui.MentionsEditText;

import app.util.AnalyticsTracker;

import zalnovel.core.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a mention to analytics once the editor hands it over through the third callback. The
 * other two callbacks are deliberately empty.
 */
class MentionTracker implements MentionsEditText.c_2 {

    final PostDetailFragment fragment;

    MentionTracker(PostDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(@NonNull d_2 mention, @NonNull String text, int start, int end) {
    }

    @Override
    public void b(@NonNull d_2 mention, @NonNull String text, int start, int end) {
    }

    @Override
    public void c(@NonNull d_2 mention, @NonNull String text, int start, int end) {
        // Only b_2 mentions with a positive c() are reported. Any other mention type, or a zero or
        // negative c(), sends no event.
        if (mention instanceof b_2 && mention.c() > 0) {
            Map<String, Object> eventProperties = new HashMap<>(3);
            eventProperties.put("Usuário mencionado", mention.c());
            eventProperties.put("Usuário criador do comentário", SessionManager.getCurrentUser(fragment.getContext()).getRemoteId());
            // A post without a group is reported with 0 in place of a group id.
            eventProperties.put("Onde foi postado", fragment.post.getGroup() == null ? 0 : fragment.post.getGroup().getGroupId());

            AnalyticsTracker.trackActionWithProperties(fragment.getContext(), "Mencionar no comentário", eventProperties);
        }
    }

}
