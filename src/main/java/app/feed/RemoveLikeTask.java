/*
 * Removes a like from the likes list of the comment at the callback's position in the background,
 * then rebinds the row's like views through CommentsAdapter.bindLikes on the main thread.
 */
package app.feed;

import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.TextView;

import zalnovel.barbosasm.R;
import zalnovel.model.Comment;
import zalnovel.model.Like;

class RemoveLikeTask extends AsyncTask<Void, Void, Void> {

    final CommentsAdapter.LikeCallback callback;
    final Like like;
    final Comment comment;

    RemoveLikeTask(CommentsAdapter.LikeCallback callback, Like like, Comment comment) {
        super();
        this.callback = callback;
        this.like = like;
        this.comment = comment;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // List.remove(Object) drops the first element equal to the like, so a like that is not in
        // the list leaves the list unchanged.
        callback.owner.comments.get(callback.position).getLikes(callback.container.getContext()).remove(like);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        final TextView likesCount = callback.container.findViewById(R.id.like_count);
        final CheckBox likeCheckbox = callback.container.findViewById(R.id.like_comment);
        final TextView likeText = callback.container.findViewById(R.id.like_text);

        callback.owner.bindLikes(
                callback.container, likeCheckbox, likeText, likesCount, comment, callback.position
        );
    }
}
