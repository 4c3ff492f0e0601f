/*
 * Reads, writes and removes locally stored comment drafts with ActiveAndroid queries, all keyed by
 * the activity_id column.
 */
package app.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import zalnovel.model.CommentDraft;
import zalnovel.model.Post;

public class CommentDraftStore {

    @Nullable
    public static CommentDraft findDraft(@NonNull Post post) {
        // The lookup uses the post's remote id and returns the first matching row, or null when no
        // draft is stored for it.
        return new Select().from(CommentDraft.class)
                .where("activity_id = ?", post.getRemoteId())
                .executeSingle();
    }

    public static void saveDraft(int post, @NonNull String comment) {
        new CommentDraft(post, comment).save();
    }

    public static void deleteDraft(int post) {
        // Removes every row whose activity_id matches, not just the first.
        new Delete().from(CommentDraft.class)
                .where("activity_id = ?", post)
                .execute();
    }
}
