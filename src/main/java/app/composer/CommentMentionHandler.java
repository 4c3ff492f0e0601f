/*
 * Turns @-queries typed in the comment editor into suggestions. A bare "@" gets an immediate
 * result from searchUsers with an empty query, and longer tokens go to loadMentionSuggestions.
 * Tokens without "@" produce no suggestions.
 */
package app.composer;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.Collections;
import java.util.List;

class CommentMentionHandler implements QueryTokenReceiver {
    final PostDetailFragment owner;

    CommentMentionHandler(PostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public List<String> onQueryReceived(@NonNull QueryToken token) {
        String tokenString = token.getTokenString();
        if (tokenString.startsWith("@")) {
            if (tokenString.equals("@")) {
                this.owner.commentEditor.onReceiveSuggestionsResult(new SuggestionsResult(token, this.owner.searchUsers("")), tokenString);
            } else {
                this.owner.loadMentionSuggestions(token, token.getTokenString());
            }
        }
        // The token string is returned as the single bucket name whether or not suggestions were
        // requested.
        return Collections.singletonList(tokenString);
    }
}
