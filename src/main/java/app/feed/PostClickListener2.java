/*
 * Reports a tap on a post to the adapter's click listener, finding the post by the position in the
 * view's tag and passing its parent when it has one, otherwise the post itself.
 */
package app.feed;

import android.view.View;

import zalnovel.model.Post;

class PostClickListener2 implements View.OnClickListener {
    final PostAdapter adapter;

    PostClickListener2(PostAdapter postAdapter) {
        adapter = postAdapter;
    }

    @Override
    public void onClick(View view) {
        Post item = adapter.getItem(Integer.parseInt(view.getTag().toString()));
        if (item != null) {
            adapter.postClickListener.onPostClick(item.getParent() != null ? item.getParent() : item);
        }
    }
}
