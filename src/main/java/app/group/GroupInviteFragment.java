/*
 * Join screen for a group the user is not an active member of. On view creation it loads the group
 * by the id argument, and showGroupState then sets the title and buttons. Button taps go to the
 * listener classes, which call back into refreshStatus, sendJoinRequest or the host activity.
 * Status answers arrive in showStatus, which rewires both buttons per status. The refresh layout's
 * refreshing state doubles as a busy flag that every button listener checks before acting.
 */
package app.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.social.GroupRepository;
import app.util.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;
import zalnovel.model.InvitationStatus;
import zalnovel.model.User;
import zalnovel.ui.activity.GroupPostActivity;

public class GroupInviteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private TextView titleText;
    Button requestButton;
    private Button backButton;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set by GroupFetchCallback just before showGroupState wires the buttons.
     */
    GroupDefault group;

    /**
     * One instance of each listener is kept and moved between the two buttons as the status
     * changes.
     */
    private final View.OnClickListener cancelListener = new CancelRequestClickListener(this);
    private final View.OnClickListener backListener = new BackToSearchClickListener(this);
    private final View.OnClickListener requestListener = new RequestJoinClickListener(this);
    private final View.OnClickListener retryListener = new RetryClickListener(this);

    public static GroupInviteFragment newInstance(int groupId) {
        Bundle args = new Bundle();
        args.putInt("zalnovel.extra.PERMISSION_EXTRA_GROUP_ID", groupId);
        GroupInviteFragment fragment = new GroupInviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.request_group_invite, container, false);
        titleText = parent.findViewById(R.id.request_invite_title);
        requestButton = parent.findViewById(R.id.request_invite);
        backButton = parent.findViewById(R.id.back_invite);

        refreshLayout = parent.findViewById(R.id.refresh_status);
        refreshLayout.setOnRefreshListener(this);

        return parent;
    }

    /**
     * Pull-to-refresh delegates to GroupPostActivity.reloadGroup; under any other activity it does
     * nothing.
     */
    @Override
    public void onRefresh() {
        if (getActivity() instanceof GroupPostActivity) {
            ((GroupPostActivity) getActivity()).reloadGroup();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a group id nothing is loaded, and the screen keeps its layout text.
        if (getArguments() == null || !getArguments().containsKey("zalnovel.extra.PERMISSION_EXTRA_GROUP_ID")) {
            return;
        }

        GroupRepository.loadLocalGroupAsync(getArguments().getInt("zalnovel.extra.PERMISSION_EXTRA_GROUP_ID"), new GroupFetchCallback(this));
    }

    /**
     * Every outcome first ends the refresh and re-enables the request button. A null status shows
     * an error, and STATUS_ACTIVE hands the group to the host activity. STATUS_RESOURCE_PENDING
     * offers back-to-search and cancel. Any other status, such as STATUS_USER_PENDING, offers
     * accept and cancel.
     */
    void showStatus(String status) {

        refreshLayout.setRefreshing(false);
        requestButton.setEnabled(true);

        if (status == null) {
            titleText.setText(R.string.error_default);
            return;
        }

        if ("STATUS_ACTIVE".equals(status)) {
            // The title is left as it is on activation; the host activity is told only if it
            // implements GroupJoinListener.
            if (getActivity() instanceof GroupJoinListener) {
                ((GroupJoinListener) getActivity()).onGroupJoined(group);
            }
            return;
        }

        titleText.setText(InvitationStatus.getStatusMessageRes(status));

        if ("STATUS_RESOURCE_PENDING".equals(status)) {
            requestButton.setText(R.string.group_back_to_search);
            requestButton.setOnClickListener(backListener);
            backButton.setText(R.string.cancel);
            backButton.setOnClickListener(cancelListener);
            return;
        }
        requestButton.setText(R.string.acceptInviteTitle);
        backButton.setText(R.string.cancel);
        requestButton.setOnClickListener(requestListener);
        backButton.setOnClickListener(cancelListener);
    }

    /**
     * Starts the refresh and disables the request button before the fetch, which blocks repeat
     * taps through the listeners' refreshing checks. With no signed-in user it returns after
     * tracking, and the refreshing state stays on.
     */
    final void refreshStatus() {
        refreshLayout.setRefreshing(true);
        requestButton.setEnabled(false);

        trackRequest(group);

        User member = SessionManager.getCurrentUser(getContext());
        if (member == null) {
            return;
        }
        // The answer comes back through GroupStatusCallback into showStatus.
        GroupRepository.fetchMemberStatusAsync(getContext(), group.getGroupId(), member.getRemoteId(), new GroupStatusCallback(this));
    }

    final void sendJoinRequest() {
        refreshLayout.setRefreshing(true);
        // Reached from the cancel dialog's yes button. The back button stays disabled until the
        // membership answer arrives.
        backButton.setEnabled(false);

        trackCancelRequest(group);

        // An answer that comes after the user left the screen is dropped.
        GroupRepository.checkMembershipAsync(getContext(), group, SessionManager.getCurrentUser(getContext()), new GroupRepository.MembershipCallback() {
            @Override
            public void onChecked(@NonNull GroupDefault group, @Nullable User member, boolean success) {
                if (!isAdded()) return;
                backButton.setEnabled(true);
                refreshLayout.setRefreshing(false);
                // On success the screen returns to the request state, with retry and
                // back-to-search actions. On failure only the title changes, to the error text.
                if (success) {
                    titleText.setText(getString(R.string.group_request_title, group.getTitle()));
                    requestButton.setText(R.string.group_request_button);
                    requestButton.setOnClickListener(retryListener);
                    backButton.setText(R.string.group_back_to_search);
                    backButton.setOnClickListener(backListener);
                } else {
                    titleText.setText(R.string.error_default);
                }
            }
        });
    }

    final void showGroupState() {
        // Public groups get enter wording and private ones get request wording. In both cases the
        // request button leads to refreshStatus and the back button to search.
        if (!group.isPrivacy()) {
            titleText.setText(getString(R.string.enter_group_title, group.getTitle()));
            requestButton.setText(R.string.enter_group_request_button);
        } else {
            titleText.setText(getString(R.string.group_request_title, group.getTitle()));
            requestButton.setText(R.string.group_request_button);
        }

        requestButton.setOnClickListener(retryListener);
        backButton.setText(R.string.group_back_to_search);
        backButton.setOnClickListener(backListener);

        // Only the two pending statuses are passed on to showStatus here. Any other status keeps
        // the request layout just set, until a refresh.
        if (group != null && group.getMemberStatus() != null && ("STATUS_RESOURCE_PENDING".equals(group.getMemberStatus()) || "STATUS_USER_PENDING".equals(group.getMemberStatus()))) {
            showStatus(group.getMemberStatus());
        }
    }

    /**
     * Records an analytics event with the group id and title; the map is sized for exactly these
     * two entries.
     */
    private void trackRequest(@NonNull GroupDefault group) {
        Map<String, Object> properties = new HashMap<>(2);
        properties.put("ID do grupo", group.getGroupId());
        properties.put("Nome do grupo", group.getTitle());
        AnalyticsTracker.trackActionWithProperties(getContext(), "Solicitar participação", properties);
    }

    private void trackCancelRequest(@NonNull GroupDefault group) {
        Map<String, Object> properties = new HashMap<>(2);
        properties.put("ID do grupo", group.getGroupId());
        properties.put("Nome do grupo", group.getTitle());
        AnalyticsTracker.trackActionWithProperties(getContext(), "Cancelou solicitação de participação", properties);
    }

    /**
     * Implemented by a host activity that wants to know when showStatus sees the member become
     * active.
     */
    public interface GroupJoinListener {
        void onGroupJoined(@NonNull GroupDefault group);
    }
}
