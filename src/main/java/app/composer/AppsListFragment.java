/*
 * Shows the list from GroupLoader.loadGroups in a four-column grid with pull-to-refresh.
 * onCreateView wires the views and the span lookup; onViewCreated and onRefresh both call
 * loadApps, which puts up a loading adapter and starts AppLoadTask. The task's onPostExecute swaps
 * in an AppsAdapter built from the result and toggles the empty view. appList is package-visible
 * because AppsSpanSizeLookup reads its adapter to size each row.
 */
package app.composer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.AppsAdapter;
import app.feed.LoadingAdapter;
import app.social.GroupLoader;

import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.result.Outcome;

public class AppsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView appList;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Arguments are set to Bundle.EMPTY, so getArguments() returns a bundle rather than null.
     */
    public static AppsListFragment newInstance() {
        AppsListFragment fragment = new AppsListFragment();
        fragment.setArguments(Bundle.EMPTY);
        return fragment;
    }

    private void loadApps() {
        // The swipe spinner is hidden at once, including right after onRefresh turned it on, so
        // the loading adapter is the only progress shown.
        this.refreshLayout.setRefreshing(false);
        // Scroll listeners are cleared before the adapter is replaced.
        this.appList.clearOnScrollListeners();
        this.appList.setAdapter(LoadingAdapter.createDraftLoading());
        // Each call makes a new cached pool. Overlapping refreshes therefore run side by side, and
        // the last task to finish sets the adapter.
        new AppLoadTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apps, container, false);
        this.emptyView = v.findViewById(R.id.empty_apps);
        this.appList = v.findViewById(R.id.imagegallery);
        this.refreshLayout = v.findViewById(R.id.apps_list_refresh);
        // Four columns. AppsSpanSizeLookup gives view type 0 the full row and every other type one
        // cell.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new AppsSpanSizeLookup(this));
        this.appList.setHasFixedSize(true);
        this.appList.setLayoutManager(layoutManager);
        this.refreshLayout.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onRefresh() {
        this.refreshLayout.setRefreshing(true);
        loadApps();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadApps();
    }

    private class AppLoadTask extends AsyncTask<Void, Void, List<Outcome>> {

        @Override
        protected List<Outcome> doInBackground(Void... params) {
            // Runs on a worker thread; only the returned list reaches the main thread.
            return GroupLoader.loadGroups(AppsListFragment.this.getContext());
        }

        @Override
        protected void onPostExecute(List<Outcome> interactions) {
            // The empty view shows for a null or empty result, and the adapter is still set with
            // that result.
            emptyView.setVisibility(interactions == null || interactions.isEmpty() ? View.VISIBLE : View.GONE);
            // The adapter is built even for a null or empty result, so the old loading adapter is
            // always replaced.
            AppsAdapter adapter = new AppsAdapter(AppsListFragment.this.getContext(), AppsListFragment.this.getChildFragmentManager(), interactions);
            AppsListFragment.this.appList.setAdapter(adapter);
        }
    }
}
