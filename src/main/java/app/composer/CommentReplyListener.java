/*
 * Prepares the comment editor for a reply: it inserts a mention of the chosen user, moves the
 * cursor after it, opens the keyboard, and logs the reply with the user's and the post's remote
 * ids.
 */
package app.composer;

import androidx.annotation.NonNull;

import lib.social.ui.editor.mention.Mention;

import app.feed.CommentsAdapter;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

import zalnovel.model.User;

class CommentReplyListener implements CommentsAdapter.OnReplyListener {
    final PostDetailFragment owner;

    CommentReplyListener(PostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReply(@NonNull User user) {
        // Setting the name and then cutting that many characters from the front clears earlier
        // text, so the inserted mention span is all the editor holds.
        this.owner.commentEditor.setText(user.getDisplayName());
        com.linkedin.android.spyglass.ui.MentionsEditText mentionText = this.owner.commentEditor.findViewById(com.linkedin.android.spyglass.R.id.text_editor);
        mentionText.getEditableText().delete(0, user.getDisplayName().length());
        // The mention carries the display name and the user's remote id, and is inserted without a
        // typed query token.
        mentionText.insertMentionWithoutToken(new Mention(user.getDisplayName(), null, user.getRemoteId()));
        // Puts the cursor at the end so further typing follows the mention.
        mentionText.setSelection(mentionText.length());
        AndroidUtils.showKeyboard(this.owner.getContext(), mentionText);
        // Fires the editor's click handling as if the user had tapped it.
        mentionText.callOnClick();
        Map<String, Object> parameters = new HashMap<>(2);
        parameters.put("ID do usuário respondido", user.getRemoteId());
        parameters.put("ID do post", this.owner.post.getRemoteId());
        AnalyticsTracker.trackActionWithProperties(this.owner.getContext(), "Responder comentário", parameters);
    }
}
