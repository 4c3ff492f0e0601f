/*
 * Turns @-queries typed in the post composer's editor into suggestions. A bare "@" gets an
 * immediate result from searchUsers with an empty query, and longer tokens go to
 * showMentionSuggestions. Tokens without "@" produce no suggestions.
 */
package app.composer;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.Collections;
import java.util.List;

class MentionTokenHandler implements QueryTokenReceiver {
    final PostComposerFragment owner;

    MentionTokenHandler(PostComposerFragment owner) {
        this.owner = owner;
    }

    @Override
    public List<String> onQueryReceived(@NonNull QueryToken token) {
        String tokenString = token.getTokenString();
        if (tokenString.startsWith("@")) {
            if (tokenString.equals("@")) {
                this.owner.editor.onReceiveSuggestionsResult(new SuggestionsResult(token, this.owner.searchUsers("")), tokenString);
            } else {
                this.owner.showMentionSuggestions(token, token.getTokenString());
            }
        }
        // The token string is returned as the single bucket name whether or not suggestions were
        // requested.
        return Collections.singletonList(tokenString);
    }
}
