package app.composer;

import android.view.View;

import app.feed.PostAdapter;

import zalnovel.model.Post;

/**
 * This class handles clicks on posts which are listed on a PostAdapter instance
 */
class PostClickListener implements View.OnClickListener {
    final PostListFragment fragment;

    PostClickListener(PostListFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View postView) {
        try {
            // The view tag must hold the item index as text; a bad tag or adapter raises an
            // exception that is ignored.
            Post post = ((PostAdapter) fragment.postList.getAdapter())
                .getItem(Integer.valueOf(postView.getTag().toString()));

            if (post != null) {
                //open post detail
                fragment.openPostDetail(post);
            }
        } catch (Exception ignored) {
            //ignore
        }
    }
}
