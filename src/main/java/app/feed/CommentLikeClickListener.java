/*
 * Handles taps on a comment's like button, reading the row's position and the current user's
 * existing like from view tags written by CommentsAdapter.bindLikes. It updates the count,
 * checkbox and label at once. It then asks CommentManager to unlike or like, passing a
 * LikeCallback for the row, and sends the tap to analytics. That callback rebinds the row when the
 * server answers.
 */
package app.feed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.social.CommentManager;

import zalnovel.barbosasm.R;
import zalnovel.model.Comment;
import zalnovel.model.Like;

class CommentLikeClickListener implements View.OnClickListener {

    CommentLikeClickListener(CommentsAdapter owner) {
        this.owner = owner;
    }

    final CommentsAdapter owner;

    @Override
    public void onClick(View v) {
        // Without a position tag the view was never bound by bindLikes, so the tap is ignored.
        final Object positionTag = v.getTag(R.id.position_tag);
        final Like currentUserLike = (Like) v.getTag(R.id.has_like_tag);

        if (positionTag != null) {
            final Comment comment = owner.comments.get((int) positionTag);

            // Users can't like their own comments
            if (comment != null && comment.getUser().getRemoteId() != owner.currentUser.getRemoteId()) {
                // Stays disabled until bindLikes or LikeCallback.onLikeError turns it back on, so
                // repeated taps cannot send a second request for the same row.
                v.setEnabled(false);

                final TextView count = v.findViewById(R.id.like_count);
                final CheckBox likeCheckbox = v.findViewById(R.id.like_comment);
                final TextView likeText = v.findViewById(R.id.like_text);

                if (currentUserLike != null) {
                    // The count is read back from the label, which bindLikes fills with a number.
                    // For example, "1" becomes 0 and the label is hidden, while "3" becomes 2 and
                    // stays shown.
                    final int newCount = Integer.parseInt(count.getText().toString()) - 1;

                    if (newCount == 0) {
                        count.setVisibility(View.GONE);
                    } else {
                        count.setVisibility(View.VISIBLE);
                    }

                    count.setText(String.valueOf(newCount));
                    count.setTextColor(owner.defaultActionColor);

                    likeCheckbox.setChecked(false);

                    likeText.setText(R.string.activity_like_comment);
                    likeText.setTextColor(owner.defaultActionColor);

                    // Unliking goes through unlikeComment with the existing like. The like branch
                    // below calls likeComment.
                    CommentManager.unlikeComment(
                            v.getContext(), comment, currentUserLike,
                            owner.new LikeCallback(
                                    (LinearLayout) v, (int) positionTag
                            )
                    );

                    owner.trackUnlike(v.getContext(), comment);
                } else {
                    // A like makes the count at least 1, so the label is shown; for example, "0"
                    // becomes 1.
                    int newCount = Integer.parseInt(count.getText().toString()) + 1;

                    count.setText(String.valueOf(newCount));
                    count.setVisibility(View.VISIBLE);
                    count.setTextColor(owner.secondaryColor);

                    likeCheckbox.setChecked(true);

                    likeText.setText(R.string.activity_unlike_comment);
                    likeText.setTextColor(owner.secondaryColor);

                    CommentManager.likeComment(
                            v.getContext(), comment,
                            owner.new LikeCallback(
                                    (LinearLayout) v, (int) positionTag
                            )
                    );

                    owner.trackLike(v.getContext(), comment);
                }
            }
        }
    }
}
