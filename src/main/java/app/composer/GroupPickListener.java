/*
 * On a post click, stores that post in the list fragment's post field, then starts the group
 * picker from that fragment.
 */
package app.composer;

import app.feed.PostAdapter;

import zalnovel.model.Post;
import zalnovel.ui.activity.GroupPickerActivity;

/**
 * Remembers the chosen post and opens the group picker
 */
class GroupPickListener implements PostAdapter.PostClickListener {
    final PostListFragment fragment;

    GroupPickListener(PostListFragment f) {
        fragment = f;
    }

    @Override
    public void onPostClick(final Post v) {
        fragment.post = v;
        GroupPickerActivity.start(fragment, true);
    }
}
