package app.composer;

import android.annotation.SuppressLint;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.social.PostPinner;
import app.feed.PostAdapter;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;

/**
 * Receives a list of posts and updates the UI
 */
class FeedPostsCallback implements PostPinner.PostsCallback {
    final PostListFragment fragment;
    final int page;

    FeedPostsCallback(PostListFragment f, int p) {
        fragment = f;
        page = p;
    }

    /**
     * Called when the posts are fetched
     *
     * @param feed the list
     */
    @Override
    public void onPostsLoaded(@NonNull List<Post> feed) {
        if (fragment.getActivity() != null &&
            !fragment.getActivity().isFinishing()) {
            //only for the first page of a group
            if (page == 0 && fragment.getArguments().getInt("zalnovel.extra.GROUP_REMOTE_ID") > 0 && !feed.isEmpty()) {
                PostAdapter adapter = (PostAdapter) fragment.postList.getAdapter();

                if (adapter != null) {
                    adapter.replaceAll(fragment.postList, feed);

                    if (!feed.isEmpty()) {
                        //show the list of posts
                        fragment.showContent();
                    }
                }
            }
        }
    }

    @SuppressLint("ShowToast")
    @Override
    public void onPostsError() {
        // The toast is created but show() is never called on it.
        Toast.makeText(fragment.getActivity(), R.string.error_default, Toast.LENGTH_SHORT);
    }
}
