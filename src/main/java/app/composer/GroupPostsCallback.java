package app.composer;

import android.annotation.SuppressLint;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.social.PostPinner;
import app.feed.PostAdapter;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.PostReference;

/**
 * Receives a list of posts and updates the UI
 */
class GroupPostsCallback implements PostPinner.PinnedCallback {
    final PostListFragment fragment;
    final int page;

    GroupPostsCallback(PostListFragment f, int p) {
        fragment = f;
        page = p;
    }

    /**
     * Called when the posts are fetched
     *
     * @param feed the list
     */
    @Override
    public void onPinnedLoaded(@NonNull List<PostReference> feed) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            //only for the first page outside of a group
            if (page == 0 && fragment.getArguments().getInt("zalnovel.extra.GROUP_REMOTE_ID") == 0 && !feed.isEmpty()) {
                PostAdapter adapter = (PostAdapter) fragment.postList.getAdapter();

                if (adapter != null) {
                    adapter.setPostsWithMeta(fragment.postList, feed);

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
    public void onPinnedError() {
        if (fragment.getActivity() != null && !(fragment.getActivity().isFinishing())) {
            // Built without calling show(), which is why ShowToast is suppressed above.
            Toast.makeText(fragment.getActivity(), R.string.error_default,
                    Toast.LENGTH_SHORT);
        }
    }
}
