/*
 * Shows either the sections of one group's member list or, when no group id argument is present, a
 * paged list of users, in a RecyclerView under swipe-to-refresh. For a group, loadUsers picks the
 * section from listMode (0 approvals, 1 invites, 2 administrators, 3 members). The page callbacks
 * set listMode to the section they answer, updateOffset advances pageOffset or moves to the next
 * section, and showMembers builds or extends a GroupMembersAdapter. MemberScrollListener calls
 * loadUsers again for more rows, and onRefresh restarts from the first section the user may see.
 * Without a group, onSuccess fills a UserListAdapter that a broadcast receiver keeps current.
 */
package app.group.members;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import zalnovel.api.dto.Membership;
import app.composer.ChooserBottomSheet;
import app.feed.GroupMembersAdapter;
import app.feed.LoadingAdapter;
import app.feed.UserListAdapter;
import app.social.GroupRepository;
import app.social.MemberListLoader;
import app.social.MembershipChecker;
import app.social.UserRepository;
import app.util.AndroidUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.callback.CallbackManager;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;
import zalnovel.model.User;
import zalnovel.model.result.Outcome;

public class MemberListFragment extends Fragment implements
        UserRepository.MembersCallback, SwipeRefreshLayout.OnRefreshListener,
        CallbackManager.Listener, GroupMembersAdapter.MemberItemClickListener,
        GroupMembersAdapter.MemberActionListener {

    /**
     * Local group found by loadGroup; it stays null for a fragment made by newEmptyInstance.
     */
    GroupDefault group;
    MemberListLoader memberApi = new MemberListLoader();
    MembershipChecker userApi = new MembershipChecker();
    /**
     * Current group section: 0 pending approvals, 1 pending invites, 2 administrators, 3 members.
     * A value of 4, reached after the members section ends, matches no case in loadUsers.
     * Non-admins start at 2.
     */
    int listMode = 0;
    /**
     * Offset inside the current section; updateOffset resets it to 0 whenever listMode moves on.
     */
    private int pageOffset = 0;
    private CallbackManager networkMonitor;
    private UserChangeReceiver userChangeReceiver;
    private MemberListLoader.ApprovalCallback defaultCallback = new MembersPageCallback(this);
    private MemberListLoader.InviteCallback pendingCallback = new PendingPageCallback(this);
    /**
     * Package-visible and shared by sections 2 and 3; RoleListCallback tells them apart by the
     * role string it receives.
     */
    MemberListLoader.MemberCallback roleCallback = new RoleListCallback(this);
    RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Handed to the UserListAdapter together with the suggestions delivered to MemberLoadCallback.
     */
    UserListAdapter.UserActionListener memberListener = new MemberAdapterListener(this);
    private MembershipChecker.UserListCallback userCallback = new MemberLoadCallback(this);
    private Snackbar snackbar;

    /**
     * Group mode: the group id in the arguments makes loadGroup, loadUsers and onSuccess take
     * their group branches.
     */
    public static MemberListFragment newInstance(int groupId) {
        Bundle args = new Bundle();
        args.putInt("zalnovel.extras.GROUP_ID", groupId);
        MemberListFragment fragment = new MemberListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The offset argument is used only in user mode; group sections read pageOffset instead. Swipe
     * refresh is turned off here and turned back on when showMembers or onSuccess handles the
     * page.
     */
    final void loadUsers(int offset) {
        Logger.logDebug("Fetch users with offset: " + offset);
        // getArguments() is non-null for both factories, since newEmptyInstance sets Bundle.EMPTY.
        if (getArguments().containsKey("zalnovel.extras.GROUP_ID")) {
            refreshLayout.setEnabled(false);
            int groupId = getArguments().getInt("zalnovel.extras.GROUP_ID");
            // Each list mode loads the next section of the group member list
            switch (listMode) {
                case 0:
                    memberApi.loadPendingApprovals(getContext(), groupId,
                            pageOffset, defaultCallback);
                    break;
                case 1:
                    memberApi.loadPendingInvites(getContext(), groupId,
                            pageOffset, pendingCallback);
                    break;
                case 2:
                    memberApi.loadMembers(getContext(), groupId,
                            pageOffset, "administrators", roleCallback);
                    break;
                case 3:
                    memberApi.loadMembers(getContext(), groupId,
                            pageOffset, "members", roleCallback);
                    break;
            }
        } else {
            refreshLayout.setEnabled(false);
            // User mode: offset comes from the caller, for example 0 from reloadList or the
            // adapter's user count from MemberScrollListener.
            UserRepository.loadMembers(getContext(), offset, this);
        }
    }

    /**
     * Bundle.EMPTY holds no group id, so the fragment runs in plain user-list mode and group stays
     * null.
     */
    public static MemberListFragment newEmptyInstance() {
        MemberListFragment fragment = new MemberListFragment();
        fragment.setArguments(Bundle.EMPTY);
        return fragment;
    }

    /**
     * Clearing first keeps a single scroll listener attached, built with the current layout
     * manager.
     */
    private void resetScrollListener() {
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new MemberScrollListener(this, ((LinearLayoutManager) recyclerView.getLayoutManager())));
    }

    /**
     * Indefinite snackbar whose retry asks for the same offset again; in group mode loadUsers
     * ignores that offset and retries the current section at pageOffset.
     */
    @Override
    public void onError(int offset) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Snackbar.make(getView(), R.string.error_title, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, v -> loadUsers(offset)).show();
        }
    }

    /**
     * Non-admins are forced to section 2, so approvals and invites are never requested for them;
     * admins keep the current listMode, which is 0 on a new fragment.
     */
    private void loadGroup() {
        if (getArguments().containsKey("zalnovel.extras.GROUP_ID")) {
            group = GroupRepository.findLocalGroup(getArguments()
                    .getInt("zalnovel.extras.GROUP_ID"));
            listMode = group.isGroupAdmin() ? listMode : 2;
        }
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Showing the LoadingAdapter is what makes showMembers and onSuccess create a fresh adapter
     * instead of appending to the old one; the scroll listener is removed until that adapter
     * exists.
     */
    private void reloadList() {
        refreshLayout.setRefreshing(false);
        recyclerView.clearOnScrollListeners();
        recyclerView.setAdapter(LoadingAdapter.createMemberLoading());
        loadUsers(0);
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_member_list, container, false);
        refreshLayout = root.findViewById(R.id.member_list_refresh);
        recyclerView = root.findViewById(R.id.member_list);
        setupRecyclerView();
        return root;
    }

    /**
     * Any exception from unregistering, such as unregisterReceiver on a receiver that is not
     * registered, is swallowed so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (networkMonitor != null)
                networkMonitor.unregister(getContext());
            if (userChangeReceiver != null)
                getActivity().unregisterReceiver(userChangeReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Also called by the accept, reject, role and removal callbacks to rebuild the list after a
     * change.
     */
    @Override
    public void onRefresh() {
        // Starts again at the first section the user may see, whatever was loaded before.
        listMode = (group != null && !group.isGroupAdmin()) ? 2 : 0;
        pageOffset = 0;
        reloadList();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once per fragment instance, even when the view is created again.
        if (networkMonitor == null)
            networkMonitor = CallbackManager.register(this, getContext());
        if (userChangeReceiver == null)
            userChangeReceiver = new UserChangeReceiver();
        // One receiver listens for two actions; onReceive tells them apart by the intent action.
        getActivity().registerReceiver(userChangeReceiver, new IntentFilter("zalnovel.extras.ACTION_USER_FOLLOWED_OR_UNFOLLOWED"));
        getActivity().registerReceiver(userChangeReceiver, new IntentFilter("zalnovel.extras.ACTION_USER_CHANGED"));
        // loadGroup must run before reloadList so that a non-admin's listMode is already 2 for the
        // first request.
        loadGroup();
        reloadList();
    }

    /**
     * Page size is taken as 10. For example, a full first page reported with offset 0 adds 9 to
     * pageOffset, and later full pages add 10, giving 0, 9, 19; a page of 7 resets pageOffset to 0
     * and moves listMode on, for example from 2 to 3.
     */
    final void updateOffset(@NonNull List<Outcome> items, int offset) {
        // A short page means the current section is exhausted: move on to the next list mode
        if (items.size() != 10) {
            pageOffset = 0;
            listMode = listMode + 1;
        } else {
            int itemOffset = offset == 0 ? (items.size() - 1) : items.size();
            pageOffset = pageOffset + itemOffset;
        }
    }

    final void showMembers(@NonNull List<Outcome> items) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // An empty page at once loads the next section (updateOffset moved the mode on): it
            // adds no rows for the scroll listener to see, and empty sections are skipped while
            // the loading adapter stays.
            if (items.isEmpty()) {
                loadUsers(0);
            } else if (recyclerView.getAdapter() == null ||
                    recyclerView.getAdapter() instanceof LoadingAdapter) {
                // The first non-empty page after a reload replaces the loading adapter and gets a
                // new scroll listener; later pages are appended to the existing adapter.
                GroupMembersAdapter outcomeAdapter = new GroupMembersAdapter(items);
                outcomeAdapter.setItemClickListener(this);
                outcomeAdapter.setMemberActionListener(this);
                recyclerView.setAdapter(outcomeAdapter);
                resetScrollListener();
            } else {
                ((GroupMembersAdapter) recyclerView.getAdapter()).addItems(items);
            }
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * FollowStateCallback reloads the list when the result flag is true.
     */
    void toggleAdminRole(@NonNull Membership member) {
        UserRepository.toggleGroupAdmin(getContext(), member, new FollowStateCallback(this));
    }

    /**
     * Keeps at most one no-connection snackbar: a new one is made only when none is shown or
     * queued, and it is dismissed when the connection returns.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (getActivity() != null &&
                !getActivity().isFinishing()) {
            if (!isConnected) {
                if (snackbar == null || !snackbar.isShownOrQueued()) {
                    snackbar = AndroidUtils.makeSnackbarFromRes(getView(), R.string.noConnection);
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                }
            } else if (snackbar != null && snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
        }
    }

    /**
     * Options offered: "make default" for an admin or "make admin" otherwise; "remove" only when a
     * user is signed in and the member is someone else; then cancel.
     */
    @Override
    public void onItemClick(int position, @NonNull Membership member) {
        ArrayList<ChooserBottomSheet.ChoiceItem> choiceItems = new ArrayList<>();
        if (member.isMemberAdmin())
            choiceItems.add(new ChooserBottomSheet.ChoiceItem(R.id.profile_make_default, getText(R.string.user_profile_turn_default)));
        else
            choiceItems.add(new ChooserBottomSheet.ChoiceItem(R.id.profile_make_admin, getText(R.string.user_profile_turn_admin)));
        User current = SessionManager.getCurrentUser(getContext());
        if (current != null && current.getRemoteId() != member.getUser().getRemoteId())
            choiceItems.add(new ChooserBottomSheet.ChoiceItem(R.id.profile_remove_person, getText(R.string.user_profile_remove_person)));
        choiceItems.add(new ChooserBottomSheet.ChoiceItem(R.id.post_bottom_sheet_dismiss, getText(R.string.cancel)));
        // Cancel has no case in MemberOptionsListener, so choosing it does nothing there.
        ChooserBottomSheet.newInstance(choiceItems, null, new MemberOptionsListener(this, member))
                .show(getChildFragmentManager(), ChooserBottomSheet.class.getName());
    }

    /**
     * User-mode result. The first page after a reload creates the UserListAdapter; follow buttons
     * are on only when there is no group id, and only then are suggestions loaded through
     * MemberLoadCallback.
     */
    @Override
    public void onSuccess(@NonNull List<User> items, int offset) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (recyclerView.getAdapter() == null ||
                    recyclerView.getAdapter() instanceof LoadingAdapter) {
                boolean canFollow = !getArguments().containsKey("zalnovel.extras.GROUP_ID");
                recyclerView.setAdapter(new UserListAdapter(getContext(), items, canFollow));
                resetScrollListener();
                refreshLayout.setEnabled(true);
                if (canFollow)
                    userApi.loadUsers(getContext(), userCallback);
            } else {
                // Later pages keep follow enabled only when they bring users; an empty page turns
                // it off.
                refreshLayout.setEnabled(true);
                ((UserListAdapter) recyclerView.getAdapter()).setFollowEnabled(!items.isEmpty());
                // Offset 0 replaces every row and restarts the scroll listener; any other offset
                // appends rows at that position.
                if (offset == 0) {
                    ((UserListAdapter) recyclerView.getAdapter()).replaceUsers(items, recyclerView);
                    resetScrollListener();
                } else {
                    ((UserListAdapter) recyclerView.getAdapter()).appendUsers(items, recyclerView, offset);
                }
            }
        }
    }

    /**
     * The result goes to GroupRefreshCallback, which reloads the list only when isMember is true.
     */
    final void removeMember(@NonNull Membership member) {
        GroupRepository.checkMembershipAsync(getContext(), member.getGroup(), member.getUser(),
                new GroupRefreshCallback(this));
    }

    /**
     * Only the yes button starts the join, through AcceptRequestClickListener; the group title
     * fills the message.
     */
    @Override
    public void onMemberAccept(@NonNull User member, int position) {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.group_me_pending_accept_dialog_message, group.getTitle()))
                .setPositiveButton(R.string.yes, new AcceptRequestClickListener(this, member))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * action is passed on to RejectRequestClickListener, which logs 2 as a cancelled invite and
     * any other value as a refused request.
     */
    @Override
    public void onMemberAction(@NonNull User member, int position, int action) {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.group_me_pending_reject_dialog_message, group.getTitle()))
                .setPositiveButton(R.string.yes, new RejectRequestClickListener(this, action, member))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Acts only while a UserListAdapter is shown, so group mode ignores these broadcasts. A
     * changed user replaces its row; a follow change sets the flag by remote id, falling back to
     * id 0 and not followed when the extras are missing.
     */
    private class UserChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (recyclerView.getAdapter() != null &&
                    recyclerView.getAdapter() instanceof UserListAdapter) {
                if ("zalnovel.extras.ACTION_USER_CHANGED".equals(intent.getAction())) {
                    ((UserListAdapter) recyclerView.getAdapter())
                            .updateUser((User) intent.getParcelableExtra("zalnovel.extras.USER_REMOTE_ID"));
                } else if ("zalnovel.extras.ACTION_USER_FOLLOWED_OR_UNFOLLOWED".equals(intent.getAction())) {
                    ((UserListAdapter) recyclerView.getAdapter())
                            .setFollowing(intent.getIntExtra("zalnovel.extras.USER_REMOTE_ID", 0),
                                    intent.getBooleanExtra("zalnovel.extras.USER_FOLLOWED", false));

                }
            }
        }
    }

}
