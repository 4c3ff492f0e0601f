/*
 * Search tab that shows every result type at once. It keeps the base class's query handling but
 * overrides showResults. That override turns the whole results object into one list with
 * flattenResults and shows it in a SearchResultAdapter. createAdapter and extractItems are
 * therefore never called, and they throw if they are. Each query is sent with a null search type.
 */
package app.search;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.social.SearchService;
import app.feed.LoadingAdapter;
import app.social.adapter.SearchResultAdapter;

import java.util.List;

import zalnovel.model.search.SearchResults;
import zalnovel.ui.activity.SearchTabActivity;

public class SearchAllFragment extends SearchBaseFragment implements SearchTabActivity.QueryReceiver {
    private SearchService searchBridge;

    public static SearchAllFragment newInstance() {
        return new SearchAllFragment();
    }

    @Override
    RecyclerView.Adapter createAdapter(List list) {
        throw new UnsupportedOperationException("SearchAllFragment don't require this");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after super, so this service and the base class's searchApi both exist once the
        // view is ready.
        searchBridge = new SearchService(getContext());
    }

    @Override
    protected void showResults(@NonNull CharSequence charSequence, @Nullable SearchResults searchResults, int i) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (searchResults != null) {
                // Unlike the base class, this attaches no scroll listener, so the list is never
                // paged by scrolling.
                if (recyclerView.getAdapter() == null || (recyclerView.getAdapter() instanceof LoadingAdapter)) {
                    recyclerView.setAdapter(new SearchResultAdapter(searchBridge.flattenResults(searchResults), null));
                } else if (i == 0) {
                    ((SearchResultAdapter) recyclerView.getAdapter()).replaceItems(searchBridge.flattenResults(searchResults), recyclerView);
                } else {
                    ((SearchResultAdapter) recyclerView.getAdapter()).addItems(searchBridge.flattenResults(searchResults), recyclerView);
                }
            } else {
                // When no results object comes back, the same search is scheduled again after a
                // delay.
                searchAgainLater(charSequence, i);
            }
            showEmptyState();
        }
    }

    @Override
    List extractItems(@NonNull SearchResults searchResults) {
        throw new UnsupportedOperationException("SearchAllFragment don't require this");
    }

    @Override
    String getSearchType() {
        return null;
    }
}
