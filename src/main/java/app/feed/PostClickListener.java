/*
 * Passes the parent post of the tapped row to the owner's share listener, and does nothing when
 * there is no parent.
 */
package app.feed;

import android.view.View;

import zalnovel.model.Post;

class PostClickListener implements View.OnClickListener {
    final PostAdapter owner;

    PostClickListener(PostAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The view's tag must hold the row position as text; parseInt throws otherwise.
        int clickedPosition = Integer.parseInt(view.getTag().toString());
        Post post = this.owner.getItem(clickedPosition).getParent();
        if (post != null) {
            this.owner.postShareListener.onShare(post);
        }
    }
}
