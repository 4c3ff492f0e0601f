package app.composer;

import androidx.annotation.NonNull;

import b.f.a.a.c.b_2;

import app.feed.CommentsAdapter;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

import zalnovel.model.User;

/**
 * Starts a reply by putting the user's name in the editor as a mention.
 */
class CommentReplyListener implements CommentsAdapter.OnReplyListener {
    final PostDetailFragment owner;

    CommentReplyListener(PostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReply(@NonNull User user) {
        this.owner.commentEditor.setText(user.getDisplayName());
        // The mention spans the whole new text, from 0 to the length of the name. This works
        // because setText just replaced the editor's content.
        this.owner.commentEditor.getMentionEditText().a(new b_2(user.getDisplayName(), null, user.getRemoteId()), this.owner.commentEditor.getMentionEditText().getEditableText(), 0, user.getDisplayName().length(), true);
        // The cursor goes to the end so the reply is typed after the mention.
        this.owner.commentEditor.getMentionEditText().setSelection(this.owner.commentEditor.getMentionEditText().length());
        AndroidUtils.showKeyboard(this.owner.getContext(), this.owner.commentEditor.getMentionEditText());
        this.owner.commentEditor.getMentionEditText().callOnClick();
        Map<String, Object> parameters = new HashMap<>(2);
        parameters.put("ID do usuário respondido", user.getRemoteId());
        parameters.put("ID do post", this.owner.post.getRemoteId());
        AnalyticsTracker.trackActionWithProperties(this.owner.getContext(), "Responder comentário", parameters);
    }
}
