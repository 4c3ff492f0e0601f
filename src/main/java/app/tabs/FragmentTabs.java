/*
 * Maps a tab index from 0 to 5 to a fragment. getTag returns the class name for that index, and
 * a() creates a new instance of the same class. Any other index makes both return null. setIndex
 * returns this so the call can be chained.
 */
package app.tabs;

import androidx.fragment.app.Fragment;

import app.composer.PostListFragment;
import app.group.members.MemberListFragment;
import app.profile.GroupsFragment;
import app.profile.NotificationsFragment;
import app.profile.ProfileFragment;
import app.profile.UserMenuFragment;

public class FragmentTabs implements b.b.a.a_2 {
    /**
     * Defaults to 0, which maps to the post list.
     */
    private int index = 0;

    public FragmentTabs setIndex(int index) {
        this.index = index;
        return this;
    }

    @Override
    public String getTag() {
        switch (index) {
            case 0:
                return PostListFragment.class.getName();
            case 1:
                return GroupsFragment.class.getName();
            case 2:
                return MemberListFragment.class.getName();
            case 3:
                return NotificationsFragment.class.getName();
            case 4:
                return UserMenuFragment.class.getName();
            case 5:
                return ProfileFragment.class.getName();
            default:
                return null;
        }
    }

    @Override
    public Fragment a() {
        switch (index) {
            case 0:
                // Indexes 0 and 2 use factory methods, and the rest call constructors directly.
                return PostListFragment.newInstance();
            case 1:
                return new GroupsFragment();
            case 2:
                return MemberListFragment.newEmptyInstance();
            case 3:
                return new NotificationsFragment();
            case 4:
                return new UserMenuFragment();
            case 5:
                return new ProfileFragment();
            default:
                return null;
        }
    }
}
