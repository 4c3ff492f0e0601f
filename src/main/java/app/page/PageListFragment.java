/*
 * Shows the groups fetched for a category in a list, with pull-to-refresh and an empty view.
 * onCreateView binds the views. Each start or refresh then swaps in a loading adapter and runs a
 * PageLoadTask in the background. Its result comes back on the main thread to showItems, which
 * sets the empty view and a GroupPickerAdapter2. newInstance sets selectable and category, and
 * onCreate restores them from the arguments, so they survive the fragment being recreated.
 */
package app.page;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.social.RemoteFetcher;
import app.feed.LoadingAdapter;
import app.feed.GroupPickerAdapter2;

import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;

public class PageListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private View emptyView;

    /**
     * Boxed, so it stays null when the fragment is built without newInstance arguments; it is
     * passed unchanged to GroupPickerAdapter2.
     */
    public Boolean selectable;
    public int category;

    private void showItems(List<GroupDefault> groups) {
        // The empty view shows for a null or empty result. The adapter is still replaced, so the
        // loading placeholder goes away in both cases.
        boolean groupCondition = (groups != null && !groups.isEmpty());
        int visibility = groupCondition ? View.GONE : View.VISIBLE;
        emptyView.setVisibility(visibility);
        recyclerView.setAdapter(new GroupPickerAdapter2(groups, false, selectable));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setupList() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setOnRefreshListener(this);
    }

    private void loadPages() {
        refreshLayout.setRefreshing(false);
        recyclerView.clearOnScrollListeners();
        recyclerView.setAdapter(LoadingAdapter.createMemberLoading());
        // Each call builds a new cached thread pool for the task.
        new PageLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pages_list, container, false);
        refreshLayout = view.findViewById(R.id.page_list_refresh);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.page_list);
        setupList();

        return view;
    }

    /**
     * The values go into the arguments bundle and straight into the fields, so they can be used
     * before onCreate runs and are still there after a recreation.
     */
    public static PageListFragment newInstance(@NonNull Boolean selectable, @NonNull int category) {
        PageListFragment fragment = new PageListFragment();
        Bundle args = new Bundle();
        args.putBoolean("selectable", selectable);
        args.putInt("category", category);
        fragment.setArguments(args);
        fragment.selectable = selectable;
        fragment.category = category;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Only the category key is checked, because newInstance always writes both keys together.
        if (args != null && args.containsKey("category")) {
            selectable = args.getBoolean("selectable");
            category = args.getInt("category");
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadPages();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPages();
        new PageLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    private class PageLoadTask extends AsyncTask<Void, Void, List<GroupDefault>> {

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected List<GroupDefault> doInBackground(Void... params) {
            Bundle args = getArguments();
            return RemoteFetcher.fetchGroups(getContext(), category);

        }

        @Override
        protected void onPostExecute(List<GroupDefault> groups) {
            // Runs on the main thread, so the views can be touched here.
            showItems(groups);
            refreshLayout.setRefreshing(false);
        }
    }
}
