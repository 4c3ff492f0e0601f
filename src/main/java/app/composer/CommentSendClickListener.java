/*
 * Sends a comment only when it has non-blank text under 3000 characters; otherwise it just returns
 * focus to the editor. Example: "   " trims to length 0 and is not sent, and a 3000-character text
 * is refused as well.
 */
package app.composer;

import android.text.TextUtils;
import android.view.View;

class CommentSendClickListener implements View.OnClickListener {
    final PostDetailFragment owner;

    CommentSendClickListener(PostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.getTrimmedLength(this.owner.commentEditor.getText()) <= 0 || this.owner.commentEditor.getText().length() >= 3000) {
            this.owner.commentEditor.requestFocus();
        } else {
            this.owner.sendComment();
        }
    }
}
