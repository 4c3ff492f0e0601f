/*
 * Container that picks a group screen's content from the member's status. STATUS_ACTIVE shows the
 * group's post list; anything else shows the invite screen for that group id. It reads the group
 * from GroupPostActivity once its view exists. Calling showGroup or showContentForStatus again
 * swaps the child.
 */
package app.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.composer.PostListFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;
import zalnovel.ui.activity.GroupPostActivity;

public class GroupPermissionWrapperFragment extends Fragment {

    public void showContentForStatus(@Nullable String status, int groupId) {
        // A null status, or any other one including the pending ones, falls through to the invite
        // fragment. replace keeps a single child in the wrapper.
        if (status != null && "STATUS_ACTIVE".equals(status)) {
            getChildFragmentManager().beginTransaction().replace(R.id.wrapper, PostListFragment.newInstanceForGroup(groupId)).commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.wrapper, GroupInviteFragment.newInstance(groupId)).commit();
        }
    }

    public void showGroup(@Nullable GroupDefault group) {
        if (group == null) {
            return;
        }

        showContentForStatus(group.getMemberStatus(), group.getGroupId());
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_permission_wrapper, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof GroupPostActivity) {
            showGroup(((GroupPostActivity) getActivity()).getGroup());
        }
    }
}
