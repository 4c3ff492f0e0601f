package app.composer;

import androidx.annotation.NonNull;

import b.f.a.a.b.b_2;
import b.f.a.a.c.b.a_2;
import b.f.a.a.c.c_2;

import java.util.Collections;
import java.util.List;

/**
 * A bare "@" gets suggestions from an empty user search right away. Longer @ tokens start a search
 * for that text.
 */
class MentionTokenHandler implements a_2 {
    final PostComposerFragment owner;

    MentionTokenHandler(PostComposerFragment owner) {
        this.owner = owner;
    }

    @Override
    public List<String> a(@NonNull c_2 token) {
        String tokenString = token.a();
        if (tokenString.startsWith("@")) {
            if (tokenString.equals("@")) {
                this.owner.editor.a(new b_2(token, this.owner.searchUsers("")), tokenString);
            } else {
                this.owner.searchUsers(token, token.a());
            }
        }
        // Always returns the token itself as its only bucket, whether or not it starts with "@".
        return Collections.singletonList(tokenString);
    }
}
