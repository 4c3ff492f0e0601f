/*
 * Forwards a tap on a post's content to the adapter's content listener, finding the post by the
 * position in the view's tag; nothing happens if the post is missing, no listener is set, or the
 * post is still pending.
 */
package app.feed;

import android.view.View;

import zalnovel.model.Post;

class PostActionClickListener implements View.OnClickListener {
    final PostAdapter adapter;

    PostActionClickListener(PostAdapter postAdapter) {
        adapter = postAdapter;
    }

    @Override
    public void onClick(View view) {
        Post item = adapter.getItem(Integer.parseInt(view.getTag().toString()));
        if (!(item == null || adapter.postContentListener == null || adapter.findPendingItem(item) != null)) {
            adapter.postContentListener.onContent(item);
        }
    }
}
