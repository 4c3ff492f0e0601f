/*
 * Base class for the search tabs. It sends a query through SearchService, shows a loading list
 * while it waits, then shows the results and loads more pages as the user scrolls. A query arrives
 * through applyQuery, from the host activity's text when the tab becomes visible. searchRemote
 * sends it, and SearchResultBridge passes answers for the current query back to showResults.
 * Subclasses supply the adapter, the list to take from the results and the type string sent with
 * each search. An offset of 0 starts a fresh search that resets the list; any other offset appends
 * a page.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.social.SearchService;
import app.feed.LoadingAdapter;
import app.social.adapter.BaseListAdapter;
import app.util.AnalyticsTracker;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.search.SearchEntry;
import zalnovel.model.search.SearchResults;
import zalnovel.ui.activity.SearchTabActivity;

abstract class SearchBaseFragment<M extends SearchEntry> extends Fragment implements SearchTabActivity.QueryReceiver {
    protected RecyclerView recyclerView;
    protected View emptyView;
    /**
     * applyQuery always stores this as a String, so equals against a String works.
     */
    protected CharSequence query;
    protected SearchService searchApi;

    protected ImageView imageView;
    protected TextView textView;

    /**
     * Created with the fragment, so it exists before any search is sent.
     */
    private SearchService.SearchCallback searchCallback = new SearchResultBridge(this);

    abstract RecyclerView.Adapter createAdapter(List<M> items);

    abstract List<M> extractItems(@NonNull SearchResults searchResults);

    abstract String getSearchType();

    private void addScrollListener() {
        // Relies on the LinearLayoutManager set in onCreateView.
        recyclerView.addOnScrollListener(new ScrollLoadListener(this, (LinearLayoutManager) recyclerView.getLayoutManager()));
    }

    private void searchFromActivity() {
        if (getActivity() != null && (getActivity() instanceof SearchTextSource)) {
            applyQuery(((SearchTextSource) getActivity()).getSearchText());
        }
    }

    @Override
    public void applyQuery(@NonNull CharSequence charSequence) {
        // Text equal to the current query does nothing, so showing the tab again does not refetch.
        // With the query "rio", new text "rio" is skipped and "rios" searches from offset 0.
        if (query == null || !query.equals(charSequence.toString())) {
            query = charSequence.toString();
            AnalyticsTracker.trackActionWithValue(getActivity(), "Ação de buscar", "Termo buscado", charSequence);
            searchRemote(charSequence, 0);
        }
    }

    protected final void showEmptyState() {
        // These thresholds use the adapter's item count. No adapter, or 0 or 1 items, shows the
        // no-results image. 2 or 3 items show the other message; for example, 3 items show that
        // message and 4 hide the empty view.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 1) {
            imageView.setImageResource(R.drawable.es_search_no_results_two);
            textView.setText(R.string.search_not_found_results);
            emptyView.setVisibility(View.VISIBLE);
        } else if (recyclerView.getAdapter().getItemCount() <= 3) {
            imageView.setImageResource(R.drawable.es_search_no_results);
            textView.setText(R.string.search_new_empty_message);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void resetAdapter() {
        // A list already in the loading state is left alone, so repeated fresh searches do not
        // rebuild it.
        if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof LoadingAdapter)) {
            emptyView.setVisibility(View.GONE);
            // Old scroll listeners are removed so that no page load fires from the loading
            // placeholder.
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(new LoadingAdapter());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_base, container, false);
        recyclerView = view.findViewById(R.id.base_list);
        emptyView = view.findViewById(R.id.empty_view);
        imageView = view.findViewById(R.id.empty_view_image);
        textView = view.findViewById(R.id.empty_view_text);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, so searches need the view to have been created.
        searchApi = new SearchService(getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, it picks up the activity's current search text.
        if (isVisibleToUser) {
            searchFromActivity();
        }

    }

    protected void searchRemote(@NonNull CharSequence charSequence, int i) {
        if (i == 0) {
            // Only a fresh search shows the loading list; a page request keeps the rows already
            // shown.
            resetAdapter();
        }
        searchApi.searchAsync(charSequence.toString(), i, getSearchType(), searchCallback);
    }

    /**
     * Sends a search that got no results object again after a pause, while it is still the current
     * query and the list is on screen.
     */
    protected final void searchAgainLater(@NonNull CharSequence charSequence, int i) {
        recyclerView.postDelayed(() -> {
            // String.valueOf turns a null query into "null", so the comparison never throws. If
            // the query has changed during the 3000 ms wait, the retry does nothing.
            if (charSequence.toString().equals(String.valueOf(query))) searchRemote(charSequence, i);
        }, 3000);
    }

    protected void showResults(@NonNull CharSequence charSequence, @Nullable SearchResults searchResults, int i) {
        // Results that arrive after the activity starts finishing are dropped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (searchResults != null) {
                // The first results after a fresh search replace the loading placeholder with a
                // new adapter.
                if (recyclerView.getAdapter() == null || (recyclerView.getAdapter() instanceof LoadingAdapter)) {
                    recyclerView.setAdapter(createAdapter(extractItems(searchResults)));
                    addScrollListener();
                } else if (i == 0) {
                    ((BaseListAdapter) recyclerView.getAdapter()).replaceItems(extractItems(searchResults), recyclerView);
                    // The scroll listener is replaced after replacing items so paging counts again
                    // from the new first page.
                    recyclerView.clearOnScrollListeners();
                    addScrollListener();
                } else {
                    ((BaseListAdapter) recyclerView.getAdapter()).addItems(extractItems(searchResults), recyclerView);
                }
            } else {
                // A null results object leads to a retry rather than clearing the list.
                searchAgainLater(charSequence, i);
            }
            // Runs after every result, so the empty view always matches the new item count.
            showEmptyState();
        }
    }
}
