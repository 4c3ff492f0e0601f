package app.composer;

import androidx.annotation.NonNull;

import b.f.a.a.b.b_2;
import b.f.a.a.c.b.a_2;
import b.f.a.a.c.c_2;

import java.util.Collections;
import java.util.List;

/**
 * Follows the same "@" rules as the composer's handler, but works on the comment editor.
 */
class CommentMentionHandler implements a_2 {
    final PostDetailFragment owner;

    CommentMentionHandler(PostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public List<String> a(@NonNull c_2 token) {
        String tokenString = token.a();
        if (tokenString.startsWith("@")) {
            if (tokenString.equals("@")) {
                this.owner.commentEditor.a(new b_2(token, this.owner.searchUsers("")), tokenString);
            } else {
                this.owner.searchUsers(token, token.a());
            }
        }
        return Collections.singletonList(tokenString);
    }
}
