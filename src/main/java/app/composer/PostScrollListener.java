/*
 * Tracks feed scrolling for its owner fragment. When scrolling settles, it gathers the post at
 * every position from the first to the last visible one and records them as viewed for the current
 * user. While scrolling, it hides the new-posts indicator on downward movement and shows it
 * otherwise, but only when the indicator's tag equals the Integer 1, so other tags leave it
 * unchanged.
 */
package app.composer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.PostAdapter;
import app.social.ViewTracker;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import zalnovel.core.SessionManager;
import zalnovel.model.Post;

class PostScrollListener extends RecyclerView.OnScrollListener {

    final PostListFragment owner;

    PostScrollListener(PostListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            PostAdapter adapter = (PostAdapter) recyclerView.getAdapter();

            // getItem maps adapter positions past the composer and announcement rows to posts, so
            // the visible positions are used as they are.
            int firstViewCachedPosition = owner.endlessScrollHelper.getFirstVisiblePosition();
            int lastViewCachedPosition = owner.endlessScrollHelper.getLastVisiblePosition();

            Logger.logDebug("First item: " + firstViewCachedPosition + " Last item: " + lastViewCachedPosition);
            if (recyclerView.getAdapter() != null) {
                List<Post> posts = new ArrayList<>();
                // Both ends are inclusive: a first position of 3 and a last position of 5 record
                // the posts at 3, 4 and 5.
                for (int i = firstViewCachedPosition; i <= lastViewCachedPosition; i++) {
                    posts.add(adapter.getItem(i));
                }

                ViewTracker.recordPostViews(owner.getContext(), SessionManager.getCurrentUser(owner.getContext()), posts);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // A positive dy means the content moves up as the user reads further down. Zero and
        // negative values fall to the branch that shows the indicator.
        if (dy > 0) {
            if (owner.newPostsIndicator.getTag().equals(1)) {
                owner.newPostsIndicator.setVisibility(View.GONE);
            }
        } else {
            if (owner.newPostsIndicator.getTag().equals(1)) {
                owner.newPostsIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
