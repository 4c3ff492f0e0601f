/*
 * Records a like on a comment after the server has saved it. In the background it builds a Like
 * for the adapter's current user that points at the comment, appends it to the likes list of the
 * comment stored at the callback's position, and saves the passed comment. Back on the main thread
 * it rebinds the like row in the callback's container through CommentsAdapter.bindLikes.
 */
package app.feed;

import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.TextView;

import zalnovel.barbosasm.R;
import zalnovel.model.Comment;
import zalnovel.model.Like;

class AddLikeTask extends AsyncTask<Void, Void, Void> {

    final CommentsAdapter.LikeCallback callback;
    final Comment comment;
    final int position;

    AddLikeTask(CommentsAdapter.LikeCallback wrapped, Comment comment, int position) {
        super();
        callback = wrapped;
        this.comment = comment;
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        final Like like = new Like();
        like.setUser(callback.owner.currentUser);
        like.setItemId(comment.getRemoteId());
        // The third constructor argument becomes the like's remote id; LikeCallback.onLikeSaved
        // supplies it as the saved remote id.
        like.setRemoteId(position);
        like.setType(comment.getClass().getName());

        final Comment commentWithLike = callback.owner.comments.get(callback.position);

        commentWithLike.getLikes(callback.container.getContext()).add(like);

        try {
            comment.save();
        } catch (Exception e) {
            e.printStackTrace();
        }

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
