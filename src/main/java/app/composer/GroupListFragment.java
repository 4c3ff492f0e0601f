/*
 * Lists groups in one of two modes chosen by the arguments. With USER_REMOTE_ID (forUser), pages
 * are downloaded through GroupRepository.downloadAsync, handed to StreamCallback and
 * GroupParseTask via processStream, and merged by updateGroups. Without it, GroupListLoadTask
 * queries groups by membership status and types on each onStart and shows them through showGroups.
 * In both modes, building a fresh GroupPickerAdapter also triggers loadSuggestions when
 * SHOW_SUGGESTIONS is set. Selection either returns the group to the calling activity or opens its
 * posts, depending on returnOnSelection.
 */
package app.composer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.GroupPickerAdapter;
import app.feed.LoadingAdapter;
import app.social.GroupRepository;
import app.social.MembershipChecker;
import app.sync.GroupSync;
import app.util.JsonMapper;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;
import zalnovel.model.User;
import zalnovel.ui.activity.GroupPostActivity;

/**
 * A fragment representing a list of Items.
 */
public class GroupListFragment extends Fragment implements GroupPickerAdapter.GroupSelectListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared with GroupItemListener, which uses it for membership checks on suggested groups.
     */
    MembershipChecker suggestionsLoader = new MembershipChecker();
    RecyclerView recyclerView;
    /**
     * Given to the adapter together with suggestions, so that suggestion rows report back through
     * GroupItemListener.
     */
    GroupPickerAdapter.GroupActionListener itemListener = new GroupItemListener(this);
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * Puts the user id into the arguments, which switches the fragment into remote paged mode.
     */
    @NonNull
    public static GroupListFragment forUser(int userId) {
        Bundle arguments = new Bundle();
        arguments.putInt("zalnovel.group.extras.USER_REMOTE_ID", userId);
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The user id comes from the arguments if present, else from the signed-in user. Zero means no
     * user, and then nothing is downloaded. For example, forUser(0) or a signed-out session with
     * no argument leaves the list unchanged.
     */
    final void loadGroups(int page) {
        Activity activity = getActivity();
        int userRemoteId = 0;
        if (getArguments().containsKey("zalnovel.group.extras.USER_REMOTE_ID")) {
            userRemoteId = getArguments().getInt("zalnovel.group.extras.USER_REMOTE_ID");
        } else {
            User me = SessionManager.getCurrentUser(getContext());
            if (me != null) {
                userRemoteId = me.getRemoteId();
            }
        }
        // The page number travels with the callback so updateGroups can later tell replacement
        // (page 0) from appending.
        if (activity != null && !activity.isFinishing() && userRemoteId != 0) {
            GroupRepository.downloadAsync(getContext(), userRemoteId, page, new StreamCallback(this, page));
        }
    }

    private void attachScrollListener() {
        // Listeners are cleared first so only one GroupScrollListener triggers loadGroups as the
        // list scrolls.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new GroupScrollListener(this, (LinearLayoutManager) recyclerView.getLayoutManager()));
    }

    private void loadSuggestions() {
        // Suggestions are opt-in: only newInstanceWithSuggestions can set this flag, and it
        // defaults to false.
        boolean showSuggestions = getArguments().getBoolean("zalnovel.groups.extras.SHOW_SUGGESTIONS", false);
        if (!showSuggestions) {
            return;
        }
        suggestionsLoader.loadGroups(getContext(), new SuggestionsCallback(this));
    }

    @UiThread
    public void scrollToTop() {
        // Scrolling is skipped while the list is hidden.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * This task loads the groups matching the fragment arguments.
     */
    private class GroupListLoadTask extends AsyncTask<Void, Void, List<GroupDefault>> {

        @Override
        protected List<GroupDefault> doInBackground(Void... voids) {
            Bundle args = getArguments();
            // The same three arguments written by newInstanceForSelection drive the query.
            return GroupRepository.queryGroups(args.getString("memberShipStatus"),
                    getArguments().getBoolean("returnOnSelection"), args.getStringArray("types"));
        }

        @Override
        protected void onPostExecute(List<GroupDefault> groups) {
            // In selection mode a null entry is put at position 0, so the list is never empty
            // here. Even zero matching groups then gives one item, and the empty view stays
            // hidden.
            if (getArguments().getBoolean("returnOnSelection"))
                groups.add(0, null);
            showGroups(groups);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type Groups to return
     * @return A new instance of fragment GroupListFragment.
     */
    @NonNull
    public static GroupListFragment newInstance(String memberShipStatus, String... type) {
        // Same as newInstanceForSelection with returnOnSelection false, so tapping a group opens
        // its posts.
        return newInstanceForSelection(false, memberShipStatus, type);
    }

    @NonNull
    public static GroupListFragment newInstanceForSelection(boolean returnOnSelection, String memberShipStatus, String... type) {
        GroupListFragment fragment = new GroupListFragment();
        Bundle args = new Bundle();
        args.putString("memberShipStatus", memberShipStatus);
        args.putStringArray("types", type);
        args.putBoolean("returnOnSelection", returnOnSelection);
        fragment.setArguments(args);
        return fragment;
    }

    public static GroupListFragment newInstanceWithSuggestions(boolean returnOnSelection, boolean showSuggestions, String memberShipStatus, String... type) {
        GroupListFragment fragment = GroupListFragment.newInstanceForSelection(returnOnSelection, memberShipStatus, type);
        // Writes into the bundle that newInstanceForSelection already attached, so the other
        // arguments are kept.
        fragment.getArguments().putBoolean("zalnovel.groups.extras.SHOW_SUGGESTIONS", showSuggestions);
        return fragment;
    }

    void processStream(@NonNull InputStream stream, int page) {
        GroupParseTask parseTask = new GroupParseTask(this, stream, page);
        // Parsing runs on its own single-thread executor created for this stream.
        parseTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public void onGroupSelected(@NonNull GroupDefault item) {
        // In selection mode the caller gets both the local id and the remote group id, and the
        // activity closes. Otherwise the group's posts screen opens.
        if (getArguments().getBoolean("returnOnSelection", false)) {
            Intent intent = new Intent();
            intent.putExtra("groupSelected", item.getId());
            intent.putExtra("zalnovel.groupSelected.remoteId", item.getGroupId());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            GroupPostActivity.start(getContext(), item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        refreshLayout = view.findViewById(R.id.loader);
        refreshLayout.setOnRefreshListener(this);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.group_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void onRefresh() {
        // User mode refreshes from page 0, which updateGroups treats as a full replacement.
        // Otherwise -1 is passed, and loadGroups falls back to the signed-in user.
        int refresh = -1;
        if (getArguments().containsKey("zalnovel.group.extras.USER_REMOTE_ID")) {
            refresh = 0;
        }
        loadGroups(refresh);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only local mode reloads here, so returning to the fragment re-runs the query each time.
        // Remote mode loads once from onViewCreated.
        if (!getArguments().containsKey("zalnovel.group.extras.USER_REMOTE_ID")) {
            new GroupListLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments().containsKey("zalnovel.group.extras.USER_REMOTE_ID")) {
            // The loading placeholder stays until the first page arrives; updateGroups recognises
            // LoadingAdapter and swaps in the real adapter.
            recyclerView.setAdapter(LoadingAdapter.createMemberLoading());
            loadGroups(0);
        }
    }

    private void showGroups(@Nullable List<GroupDefault> groups) {
        // The empty view is toggled before the activity check. An empty result leaves any existing
        // adapter and its rows in place.
        boolean isEmpty = (groups == null || groups.isEmpty());
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        Activity activity = getActivity();
        if (isEmpty || activity == null || activity.isFinishing()) {
            return;
        }
        GroupPickerAdapter adapter = (recyclerView.getAdapter() == null
                ? null : (GroupPickerAdapter) recyclerView.getAdapter());
        // A missing or empty adapter is rebuilt, and suggestions are fetched for it. A filled one
        // only has its groups replaced, which keeps any suggestions already set.
        if (adapter == null || adapter.isEmpty()) {
            recyclerView.setAdapter(new GroupPickerAdapter(getContext(), groups,
                    false, this));
            loadSuggestions();
        } else {
            adapter.replaceGroups(groups);
        }
    }

    /**
     * Three cases: no adapter or the loading placeholder gets a new adapter, suggestions and a
     * scroll listener. Page 0 replaces the rows and resets the scroll listener. Any other page,
     * such as 2 from scrolling, is appended.
     */
    final void updateGroups(List<GroupDefault> groups, int page) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() instanceof LoadingAdapter) {
            recyclerView.setAdapter(new GroupPickerAdapter(getContext(), groups, false, this));
            loadSuggestions();
            attachScrollListener();
        } else if (page == 0) {
            ((GroupPickerAdapter) recyclerView.getAdapter()).replaceGroups(groups);
            attachScrollListener();
        } else {
            ((GroupPickerAdapter) recyclerView.getAdapter()).addGroups(groups);
        }
        // Stops the spinner only when the fragment is still attached, since the early return above
        // skips it.
        refreshLayout.setRefreshing(false);
    }

    /**
     * This task syncs the downloaded groups and then reloads the list.
     */
    class StreamSaveTask extends AsyncTask<InputStream, Void, Void> {

        @Override
        protected Void doInBackground(InputStream... inputStreams) {
            if (inputStreams != null && inputStreams.length > 0) {
                try {
                    // The stream is synced into local storage with the shared JSON mapper. A
                    // failure is only printed, so the reload below runs either way.
                    GroupSync.syncGroups(inputStreams[0],
                            JsonMapper.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reloads the list from the local query after the sync step.
            new GroupListLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
        }
    }
}
