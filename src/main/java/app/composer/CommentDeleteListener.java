/*
 * Handles the success callback of a comment deletion. It removes the comment from the post's list,
 * sets the comment count to the new list size, deletes the local copy and re-renders the post
 * through onPostFetched. Error codes are ignored.
 */
package app.composer;

import app.social.CommentManager;

import zalnovel.model.Comment;

class CommentDeleteListener implements CommentManager.CommentCallback {
    final PostDetailFragment owner;

    CommentDeleteListener(PostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCommentSaved(Comment comment) {
        int commentIndex = this.owner.post.getComments().indexOf(comment);
        // A comment that is not in the list leaves the post and the local store unchanged.
        if (commentIndex > -1) {
            this.owner.post.getComments().remove(commentIndex);
            this.owner.post.setCommentCount(this.owner.post.getComments().size());
            CommentManager.deleteLocal(comment);
            this.owner.onPostFetched(this.owner.post);
        }
    }

    @Override
    public void onErrorCode(int localError) {
    }
}
