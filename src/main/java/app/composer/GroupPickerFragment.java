/*
 * Lets the user pick a group and returns it as the activity result. onViewCreated asks
 * GroupRepository for groups asynchronously, and onGroups builds the adapter. When the sharing
 * flag is set, groups of type ANNOUNCEMENT are left out. onGroups also sets up selectionHelper
 * before adding HideKeyboardScrollListener, which reads it on every scroll.
 */
package app.composer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.GroupPickerAdapter;
import app.social.GroupRepository;
import app.util.VisiblePositionHelper;

import java.util.ArrayList;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;
import zalnovel.ui.view.RecyclerViewScroller;

public class GroupPickerFragment extends Fragment implements GroupRepository.GroupsCallback, GroupPickerAdapter.GroupSelectListener {
    private RecyclerView recyclerView;
    private RecyclerViewScroller scroller;
    /**
     * Read from the arguments in onCreate; it stays false when the fragment has no arguments.
     */
    private boolean sharing = false;
    private View emptyView;
    /**
     * Null until onGroups runs; HideKeyboardScrollListener depends on it being set first.
     */
    VisiblePositionHelper selectionHelper;

    public static GroupPickerFragment newInstance(boolean sharing) {
        Bundle args = new Bundle();
        args.putBoolean("zalnovel.grouppickerfragment.sharing", sharing);
        GroupPickerFragment fragment = new GroupPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupList() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The scroller must be bound after the layout manager is set.
        scroller.setRecyclerView(recyclerView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args == null) return;
        sharing = args.getBoolean("zalnovel.grouppickerfragment.sharing", false);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_picker, container, false);
        recyclerView = view.findViewById(R.id.group_list);
        scroller = view.findViewById(R.id.recycler_scroll);
        emptyView = view.findViewById(R.id.empty_view);
        setupList();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The results arrive in onGroups; the null status and null types ask for groups without
        // those filters.
        GroupRepository.queryGroupsAsync(null, true, null, this);
    }

    @Override
    public void onGroupSelected(@NonNull GroupDefault item) {
        final Intent intent = new Intent();
        // Only groups with a positive remote id put extras in the result. Any other pick still
        // returns RESULT_OK, but with an empty intent.
        if (item.getGroupId() > 0) {
            intent.putExtra("zalnovel.result.extra.GROUP_REMOTE_ID", item.getGroupId());
            intent.putExtra("zalnovel.result.extra.GROUP_ID", item.getId());
            intent.putExtra("zalnovel.result.extra.GROUP_REMOTE_NAME", item.getTitle());
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onGroups(@NonNull List<GroupDefault> groups) {
        List<GroupDefault> groupsWithType = new ArrayList<>();
        //remove group with type 'ANNOUNCEMENT' on Share with Group
        for (GroupDefault group : groups) {
            // A group is dropped only when both conditions hold: sharing is on and the type is
            // ANNOUNCEMENT. When sharing is off, every group is kept.
            if (!(sharing && "ANNOUNCEMENT".equals(group.getType())))
                groupsWithType.add(group);
        }
        recyclerView.setAdapter(new GroupPickerAdapter(getContext(), groupsWithType,
                true, this));
        // The helper is created before the scroll listener is added, so the listener never sees it
        // null.
        this.selectionHelper = VisiblePositionHelper.of(recyclerView);
        recyclerView.addOnScrollListener(new HideKeyboardScrollListener(this));
    }
}
