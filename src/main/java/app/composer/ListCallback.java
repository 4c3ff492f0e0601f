/*
 * Passes loaded summary items to the post list as announcements, but only when the list's adapter
 * is a PostAdapter. An empty result is passed as null, and errors change nothing.
 */
package app.composer;

import androidx.annotation.NonNull;

import zalnovel.api.dto.SummaryItem;
import app.social.CategoryLoader;
import app.feed.PostAdapter;

import java.util.List;

/**
 * Passes the loaded announcements to the post list adapter
 */
class ListCallback implements CategoryLoader.CategoryCallback {
    final PostListFragment fragment;

    ListCallback(PostListFragment f) {
        fragment = f;
    }

    @Override
    public void onSuccess(@NonNull List<SummaryItem> items) {
        if (fragment.postList.getAdapter() != null &&
            fragment.postList.getAdapter() instanceof PostAdapter) {
            ((PostAdapter) fragment.postList.getAdapter())
                .setAnnouncements(items.isEmpty() ? null : items);
        }
    }

    @Override
    public void onError() {
        /* sem operação */
    }
}
