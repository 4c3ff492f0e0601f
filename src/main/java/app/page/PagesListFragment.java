/*
 * Lists pages fetched through RemoteFetcher.fetchPages on a background task at each start and on
 * pull-to-refresh, and searches them through a search view in the options menu. When filterId is
 * non-zero, only the subpages of the page with that id are listed. Search filtering goes through
 * PagesAdapter's filter, and results are read back from the shared list PagesAdapter.getPages().
 * Picking a recent search sets the query without firing the text listener, and closing the search
 * view reloads the list.
 */
package app.page;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.social.RemoteFetcher;
import app.feed.LoadingAdapter;
import app.feed.PagesAdapter;
import app.search.RecentSearchAdapter;

import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.PagesDefault;
import zalnovel.model.search.RecentSearch;

public class PagesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener,
        RecentSearchAdapter.SelectionListener {
    private View emptyView;
    public int filterId;
    /**
     * Static, so all instances share it, and each load overwrites it from the background thread.
     */
    public  static List<PagesDefault> cachedPages;
    private PagesAdapter adapter;

    /**
     * A null or empty list shows the empty view; each call installs a new adapter, and later
     * search filtering uses that adapter.
     */
    private void showPages(List<PagesDefault> pages) {
        boolean showEmpty = pages == null || pages.isEmpty();
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        adapter = new PagesAdapter(pages, false);
        pagesList.setAdapter(adapter);
    }

    /**
     * The filter id is also kept in the arguments, so it survives if the system recreates the
     * fragment.
     */
    public static PagesListFragment newInstance(@NonNull int filterId) {
        PagesListFragment PagesListFragment = new PagesListFragment();
        Bundle args = new Bundle();
        args.putInt("filterId", filterId);
        PagesListFragment.setArguments(args);
        PagesListFragment.filterId = filterId;
        return PagesListFragment;
    }

    /**
     * Has no filterId key, so filterId stays 0 and the full list is shown.
     */
    public static PagesListFragment newEmptyInstance() {
        PagesListFragment PagesListFragment = new PagesListFragment();
        PagesListFragment.setArguments(Bundle.EMPTY);
        return PagesListFragment;
    }

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView pagesList;
    private RecyclerView suggestionsList;

    @RequiresApi(api = 23)
    private void setupList() {
        pagesList.setHasFixedSize(true);
        pagesList.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.always_expanded_search, menu);
        // MenuItemCompat.getActionView returns the search item's action view.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setQueryHint(getText(R.string.search_pages));
        searchView.setOnQueryTextListener(this);
        // Closing the search runs onRefresh through PagesSearchCloseListener.
        searchView.setOnCloseListener(new PagesSearchCloseListener(this));
    }

    /**
     * Clears the spinner and shows a loading adapter until the task's result replaces it.
     */
    private void reloadPages() {
        refreshLayout.setRefreshing(false);
        pagesList.clearOnScrollListeners();
        pagesList.setAdapter(LoadingAdapter.createMemberLoading());
        new PagesLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @RequiresApi(api = 23)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The key check keeps the field's value when the arguments lack the key, as with
        // newEmptyInstance.
        if (getArguments() != null && getArguments().containsKey("filterId")) {
            filterId = getArguments().getInt("filterId");
        }
        View view = inflater.inflate(R.layout.fragment_pages_list, container, false);
        refreshLayout = view.findViewById(R.id.page_list_refresh);
        emptyView = view.findViewById(R.id.empty_view);
        pagesList = view.findViewById(R.id.page_list);
        suggestionsList = view.findViewById(R.id.suggestions_list);
        suggestionsList.setHasFixedSize(true);
        suggestionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        emptySearchContainer = view.findViewById(R.id.empty_search_view_container);
        emptySearchText = view.findViewById(R.id.empty_search_view);
        emptySearchImage = view.findViewById(R.id.empty_search_view_image);
        setupList();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items are consumed without further action.
        if (item.getItemId() == R.id.mSearch) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the current adapter, then installs a new adapter over the shared result list,
        // PagesAdapter.getPages().
        if (adapter != null) {
            // Runs only once a load has set an adapter.
            adapter.getFilter().filter(newText, count ->
                    pagesList.setAdapter(new PagesAdapter(PagesAdapter.getPages(), false)));
        }
        pagesList.scrollToPosition(0);
        // Clearing the query reloads all pages from the network.
        if (newText.equalsIgnoreCase("")) {
            onRefresh();
        }
        // Returning false leaves the search view's default handling in place.
        return false;
    }

    private ImageView emptySearchImage;
    private TextView emptySearchText;
    private View emptySearchContainer;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // When the filtered list is empty, the empty view shows the not-found text.
        if (PagesAdapter.getPages().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            TextView emptyView = this.emptyView.findViewById(R.id.empty_text);
            emptyView.setText(R.string.search_not_found_results);
        }
        pagesList.setAdapter(new PagesAdapter(PagesAdapter.getPages(), false));
        return false;
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        reloadPages();
    }

    @Override
    public void onStart() {
        super.onStart();
        reloadPages();
        new PagesLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    private SearchView searchView;

    @Override
    public void onSelected(@NonNull RecentSearch selected) {
        setSearchQuery(selected.getTerm());
    }

    /**
     * The listener is removed while the query is set, so onQueryTextChange does not run, and is
     * restored afterwards; the adapter is filtered directly. Needs the menu to be created and an
     * adapter to be loaded.
     */
    private void setSearchQuery(@NonNull String term) {
        searchView.setOnQueryTextListener(null);
        searchView.setQuery(term, false);
        adapter.getFilter().filter(term);
        searchView.setOnQueryTextListener(this);
    }

    private class PagesLoadTask extends AsyncTask<Void, Void, List<PagesDefault>> {
        @Override
        protected List<PagesDefault> doInBackground(Void... voids) {
            getArguments();
            cachedPages =  RemoteFetcher.fetchPages(getContext());
            return cachedPages;
        }

        @Override
        protected void onPostExecute(List<PagesDefault> pages) {
            // With a filter set, only the subpages of the matching page are shown
            if (filterId != 0) {
                // Example: filterId 5 and a page with id 5 show that page's subpages; with no page
                // of that id the loop ends and the full list is shown.
                for (PagesDefault page : pages) {
                    if (page.getPageId() == filterId) {
                        showPages(page.getSubpages());
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                }
            }
            showPages(pages);
            refreshLayout.setRefreshing(false);
        }
    }
}
