/*
 * Loads a group's users on a background task at each start and on pull-to-refresh, then gives the
 * same list to three lists labelled admin, editor and user. RemoteFetcher does the fetching, and
 * the result also stays in the public users field.
 */
package app.page;

import android.os.AsyncTask;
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
import app.feed.UsersAdapter;

import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.User;

public class PageUsersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView adminsList;
    private RecyclerView editorsList;
    private RecyclerView membersList;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    public List<User> users;


    /**
     * All three adapters get the same list, each with a different role string.
     */
    private void showUsers(List<User> users) {
        adminsList.setAdapter(new UsersAdapter(users, false, "admin"));
        editorsList.setAdapter(new UsersAdapter(users, false, "editor"));
        membersList.setAdapter(new UsersAdapter(users, false, "user"));
    }

    /**
     * Read from the arguments in onCreateView, keeping its current value if the key is missing.
     */
    private int groupId;

    /**
     * The group id is also kept in arguments, so it survives recreation.
     */
    public static PageUsersFragment newInstance(@NonNull int groupId) {
        PageUsersFragment PageUsersFragment = new PageUsersFragment();
        PageUsersFragment.groupId = groupId;
        Bundle args = new Bundle();
        args.putInt("group_id", groupId);
        PageUsersFragment.setArguments(args);
        return PageUsersFragment;
    }

    /**
     * Stops the spinner and puts a loading adapter on the admin list only, until the task's result
     * replaces all three adapters.
     */
    private void reloadUsers() {
        refreshLayout.setRefreshing(false);
        adminsList.clearOnScrollListeners();
        adminsList.setAdapter(LoadingAdapter.createMemberLoading());
        new UsersLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pages_users, container, false);
        if (getArguments() != null) {
            groupId = getArguments().getInt("group_id", groupId);
        }
        adminsList = view.findViewById(R.id.page_liders_list);
        editorsList = view.findViewById(R.id.page_editor_list);
        membersList = view.findViewById(R.id.page_members_list);
        refreshLayout = view.findViewById(R.id.page_list_refresh);
        emptyView = view.findViewById(R.id.empty_view);
        adminsList.setHasFixedSize(true);
        adminsList.setLayoutManager(new LinearLayoutManager(getContext()));
        editorsList.setHasFixedSize(true);
        editorsList.setLayoutManager(new LinearLayoutManager(getContext()));
        membersList.setHasFixedSize(true);
        membersList.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        reloadUsers();
    }

    @Override
    public void onStart() {
        super.onStart();
        reloadUsers();
        new UsersLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * An inner class, so it reads groupId and writes the fragment's users field, here from the
     * background thread.
     */
    private class UsersLoadTask extends AsyncTask<Void, Void, List<User>> {
        @RequiresApi(api = 23)
        @Override
        protected List<User> doInBackground(Void... voids) {
            getArguments();
            // The group fetch result is not used; only the users fetch feeds the lists.
            RemoteFetcher.fetchGroup(getContext(), groupId);
            users = RemoteFetcher.fetchUsers(getContext(), groupId);
            return users;
        }

        @Override
        protected void onPostExecute(List<User> users) {
            // Runs on the main thread, replacing the loading adapter and stopping the spinner.
            showUsers(users);
            refreshLayout.setRefreshing(false);
        }
    }
}
