/*
 * Hosts the group screens in a tabbed ViewPager and, where permitted, a poll button in the options
 * menu with a badge counting unvoted polls. onViewCreated picks the pager adapter by permission:
 * three or two group tabs, or a single announcements page with the tab bar hidden. It also starts
 * a poll fetch whose result arrives through onEmpty or onListLoaded. These store pendingCount and
 * then either request or drop the options menu, or refresh the badge if the menu already exists.
 * onCreateOptionsMenu then builds the badge view from the stored count.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.social.CommentRepository;
import app.social.PermissionLoader;
import app.composer.GroupListFragment;
import app.composer.PendingGroupsFragment;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.Poll;
import zalnovel.model.Theme;
import zalnovel.ui.activity.PollListActivity;

/**
 * Fragment that holds the tabs containing groups
 */
public class GroupsFragment extends Fragment implements CommentRepository.ListCallback  {

    private ViewPager viewPager;
    /** tabLayout for changing tabs*/
    private TabLayout tabLayout;

    private TextView pendingCountView;
    /**
     * -1 means no poll result yet, so onCreateOptionsMenu leaves the plain menu item without a
     * badge until a count arrives.
     */
    private int pendingCount = -1;

    /**
     * Called when we create group fragment
     * @param inflater set the layout for the fragment group
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);

        viewPager = view.findViewById(R.id.pager);
        // Two offscreen pages either side keep all three group pages alive while swiping.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = view.findViewById(R.id.pager_tab);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (PermissionLoader.hasPermission("groups.tab.mine")) {
            viewPager.setAdapter(new GroupPagerAdapter(getChildFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
            Theme.applyBackgroundColor(tabLayout, "primario");
        } else {
            viewPager.setAdapter(new AnnouncementsPagerAdapter(getChildFragmentManager()));
            tabLayout.setVisibility(View.GONE);
            // With the tab bar gone, the activity title is the only label for the page.
            getActivity().setTitle(R.string.announcements_lite);
        }

        if (PermissionLoader.hasPermission("polls.view")) {
            // Only the pending poll count is wanted here. The callback arrives later and may find
            // the activity already finishing.
            new CommentRepository().fetchFiltered(getContext(), false, 0, this);
        }
    }

    /**
     * Relabels the third tab: a count of 4 gives the pending label followed by " (4)". It needs
     * the pager to have a tab at index 2.
     */
    public void setPendingCount(int i){

        // Without pending items only the plain title is shown
        if (i == 0)
            tabLayout.getTabAt(2).setText(getString(R.string.group_pending));
        else
            tabLayout.getTabAt(2).setText( getString(R.string.group_pending)+" (" + i + ')' );

    }

    /**
     * Adds a menu entry to visualize the polls
     * @param menu group menu
     * @param inflater what menu do we want
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (PermissionLoader.hasPermission("polls.view")) {
            inflater.inflate(R.menu.poll, menu);
            // The badge needs a known count, so it is only installed after a poll result has
            // arrived.
            if (pendingCount > -1)
                setupPollMenuItem(menu);
        }
    }

    /**
     * Somebody click in the poll button
     * @param item menu item
     * @return true if event consumed, otherwise false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.poll) {
            PollListActivity.start(getContext());
            return true;
        }

        // Reached for the poll item while it has no action view, that is before any count is
        // known.
        return super.onOptionsItemSelected(item);
    }

    private void setupPollMenuItem(Menu menu) {
        MenuItem item = menu.findItem(R.id.poll);
        // A custom action view does not forward taps to onOptionsItemSelected, so
        // pollClickListener opens the poll list itself.
        item.setActionView(R.layout.poll_notification_count);
        View view = MenuItemCompat.getActionView(item);
        view.setOnClickListener(pollClickListener);
        pendingCountView = view.findViewById(R.id.poll_count);
        updatePendingCountView();
    }

    /**
     * Created with the fragment, so it exists before setupPollMenuItem attaches it.
     */
    private final View.OnClickListener pollClickListener = new PollClickListener(GroupsFragment.this);

    private void updatePendingCountView() {
        // Zero pending, or the -1 placeholder, hides the badge instead of showing a number.
        if (pendingCount < 1) {
            pendingCountView.setVisibility(View.GONE);
        } else {
            pendingCountView.setText(String.valueOf(pendingCount));
            pendingCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEmpty() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        pendingCount = 0;
        // No badge view yet means the menu was never built with a count. With nothing pending, the
        // fragment stops contributing a menu instead of creating one.
        if (pendingCountView == null) {
            setHasOptionsMenu(false);
        } else {
            updatePendingCountView();
        }
    }

    @Override
    public void onListLoaded(@NonNull List<Poll> polls, int total) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Counts only polls not yet voted on: five polls with two voted give a badge of 3.
        pendingCount = 0;
        for (Poll poll : polls) {
            if (poll.isVoted()) continue;
            pendingCount++;
        }
        if (pendingCountView == null) {
            // Turning the menu on leads to onCreateOptionsMenu, which now sees pendingCount above
            // -1 and installs the badge.
            setHasOptionsMenu(true);
        } else {
            updatePendingCountView();
        }
    }

    /**
     * Group tabs are groups, then announcements if permitted, then pending. Without the
     * announcement permission, pending moves to position 1.
     */
    private class GroupPagerAdapter extends FragmentPagerAdapter {
        private int tabCount = 3;
        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
            if (!PermissionLoader.hasPermission("groups.tab.announcement")) {
                tabCount = 2;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position){
                case 0: // Groups
                    fragment=  GroupListFragment.newInstanceWithSuggestions(false, true, "STATUS_ACTIVE",new String[0]);
                    break;
                case 1: // Announcements or pending
                    if (tabCount == 3) {
                        fragment = GroupListFragment.newInstance("STATUS_ACTIVE", new String[]{"ANNOUNCEMENT"});
                    } else {
                        fragment = new PendingGroupsFragment();
                    }
                    break;
                case 2: // Pending
                    fragment = new PendingGroupsFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.groups);
                    break;
                case 1:
                    if (tabCount == 3) {
                        title = getString(R.string.announcements);
                    } else {
                        title = getString(R.string.group_pending);
                    }
                    break;
                case 2:
                    title = getString(R.string.group_pending);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            // Three pages with the announcement tab, two without it.
            return tabCount;
        }
    }

    /**
     * Single-page adapter used when the groups.tab.mine permission is missing. It shows only
     * active announcement groups, titled as announcements.
     */
    private class AnnouncementsPagerAdapter extends FragmentPagerAdapter {

        public AnnouncementsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return GroupListFragment.newInstance("STATUS_ACTIVE", new String[]{"ANNOUNCEMENT"});
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(R.string.announcements);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

}
