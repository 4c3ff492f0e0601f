/*
 * Shows notification lists in a ViewPager driven by a BadgeTabLayout whose tabs come from the
 * layout. onViewCreated clears each tab's badge and tags each tab with its original index. It then
 * removes tabs the user may not view before attaching the adapter, so the page count equals the
 * remaining tabs. The adapter reads each tab's tag to pick which notification types its list
 * shows. Page swipes select the matching tab and tab taps move the pager and send an analytics
 * event, keeping the two in step. Public methods let callers set badges and filter or reload each
 * created list page.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.social.PermissionLoader;
import app.composer.NotificationListFragment;
import app.util.AnalyticsTracker;
import app.util.BackgroundExecutor;

import java.util.HashMap;
import java.util.Map;

import zalnovel.barbosasm.R;
import zalnovel.core.notification.NotificationTypes;
import zalnovel.model.Theme;
import zalnovel.ui.view.BadgeTabLayout;

public class NotificationsFragment extends Fragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private BadgeTabLayout tabLayout;

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_notification_tab, container, false);

        viewPager = view.findViewById(R.id.notifications_pages);
        tabLayout = view.findViewById(R.id.notifications_tabs);
        Theme.applyBackgroundColor(tabLayout, "primario");

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // When this tab is not already selected, select() raises onTabSelected, so swipes are
        // tracked as well as taps.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab's current position matches the pager page, because the adapter's page count and
        // order come from the same remaining tab list.
        viewPager.setCurrentItem(tab.getPosition(), true);
        trackTabSelection(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Labels by current position, 0 to 4. Any other position still sends the event, with an empty
     * property map.
     */
    private void trackTabSelection(int position) {
        String name = null;
        Map<String, Object> props = new HashMap<>(1);
        switch (position) {
            case 0:
                name = "Comunicados";
                break;
            case 1:
                name = "Menções à mim";
                break;
            case 2:
                name = "Interações em publicações";
                break;
            case 3:
                name = "Grupos";
                break;
            case 4:
                name = "Todas as notificações";
                break;
        }
        if (name != null) {
            props.put("Aba", name);
        }
        AnalyticsTracker.trackActionWithProperties(getContext(), "Acessar notificações", props);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A limit of five keeps every page within five positions of the current one attached, so
        // the refresh and filter loops can reach pages that are not on screen.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(this);
        tabLayout.addOnTabSelectedListener(this);

        int tabCount = tabLayout.getTabCount();
        for (int position = 0; position < tabCount; position++) {
            // Runs before any removal, so each badge gets the icon for the tab's original index.
            setTabBadge(position, 0);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            // The tag keeps the original index after removals shift positions; getTabTypes relies
            // on it.
            tab.setTag(position);
        }
        // Removes the tabs the user has no permission to view

        hideDisabledTabs();
        // Set after hideDisabledTabs because getCount reads the tab count, which must already
        // exclude removed tabs.
        viewPager.setAdapter(new NotificationsPagerAdapter(getChildFragmentManager()));
        BackgroundExecutor.startInitTask();

    }
    private void hideDisabledTabs() {
        // Removing from the highest index down keeps the lower indices pointing at the same tabs.
        // Removing index 1 first, for example, would shift tab 3 to index 2.
        if (!PermissionLoader.hasPermission("notification.group.tab.view"))
            tabLayout.removeTabAt(3);
        if (!PermissionLoader.hasPermission("notification.comments.likes.tab.view"))
            tabLayout.removeTabAt(2);
        if (!PermissionLoader.hasPermission("notification.mention.tab.view"))
            tabLayout.removeTabAt(1);
        if (!PermissionLoader.hasPermission("notification.announcement.tab.view"))
            tabLayout.removeTabAt(0);

        // A lone remaining tab needs no tab bar.
        if (tabLayout.getTabCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A badge of 0 hides the count and any other value shows it. The icon is looked up by the
     * position passed in.
     */
    public void setTabBadge(int tabPosition, int badge) {
        if (badge == 0) {
            BadgeTabLayout.TabBadge tabBadge = tabLayout.getBadge(tabPosition);
            tabBadge.setVisible(false);
            tabBadge.setCount(0);
            tabBadge.setIconRes(getTabIcon(tabPosition));
            tabBadge.apply();
        } else {
            BadgeTabLayout.TabBadge tabBadge = tabLayout.getBadge(tabPosition);
            tabBadge.setVisible(true);
            tabBadge.setIconRes(getTabIcon(tabPosition));
            tabBadge.setCount(badge);
            tabBadge.apply();
        }

    }

    /**
     * Applies the label filter to every list page the pager has already created; pages not yet
     * created are skipped.
     */
    public void updateTabFragments(int position, String label) {
        int totalFragments = tabLayout.getTabCount();
        for (int i = 0; i < totalFragments; i++) {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
            // this finds the page at position i.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            if (fragment != null && fragment instanceof NotificationListFragment) {
                ((NotificationListFragment)fragment).filterByType(label);
            }
        }
    }

    public void refreshTabFragments(){
        int totalFragments = tabLayout.getTabCount();
        for (int i = 0; i < totalFragments; i++) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            if (fragment != null && fragment instanceof NotificationListFragment) {
                ((NotificationListFragment)fragment).reloadNotifications();
            }
        }
    }

    /**
     * Positions 0 to 3 each have their own icon; 4 and above fall back to the all-notifications
     * icon.
     */
    @DrawableRes
    private int getTabIcon(int position) {

        int imageRes = 0;
        switch (position) {
            case 0:
                imageRes = R.drawable.notification_tab_annoucements;
                break;
            case 1:
                imageRes = R.drawable.notification_tab_mention;
                break;
            case 2:
                imageRes = R.drawable.search_comments_tab_drawable;
                break;
            case 3:
                imageRes = R.drawable.search_direction_tab_drawable;
                break;
            default:
                imageRes = R.drawable.notification_tab_all;
        }

        return imageRes;
    }

    private class NotificationsPagerAdapter extends FragmentPagerAdapter {
        public NotificationsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Nullable
        private String[] getTabTypes(int position) {
            // Uses the tag, not the position. With the mentions tab removed, position 1 still gets
            // the comment and like types of original tab 2.
            Integer tabIdentifier = (Integer) tabLayout.getTabAt(position).getTag();

            switch (tabIdentifier){
                case 0: // Announcements Tab
                    return new String[]{"announcement_post", "poll_announcement_created"};

                case 1: // Mentions tab
                    return new String[]{"activity_mentioned", "announcement_mentioned"};

                case 2: // Activity Commented and Liked
                    return new String[]{
                            "activity_commented_commented",
                            "activity_commented",
                            "announcement_commented",

                            "activity_liked",
                            "activity_liked_commented",
                            "announcement_liked",

                            "activity_followed_liked",
                            "activity_followed_commented",
                            "announcement_followed_liked"
                    };
                case 3: // Group request
                    return NotificationTypes.groupKeys;
            }

            // Tags outside 0 to 3 give null types.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return NotificationListFragment.newInstance(position, getTabTypes(position));
        }

        @Override
        public int getCount() {
            return tabLayout.getTabCount();
        }
    }

}
