package zalnovel.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.profile.GroupsFragment;

import zalnovel.barbosasm.R;

/**
 * Groups screen on its own: GroupsFragment with its groups, announcements and pending tabs.
 */
public class GroupActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_group);
    setTitle(R.string.group_list_bar);

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.container, new GroupsFragment(), GroupsFragment.class.getName()).commit();
    }
  }

  /**
   * Called by PendingGroupsFragment; the count goes to the pending tab of GroupsFragment.
   */
  public void setPendingCount(int count) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(GroupsFragment.class.getName());
    if (fragment instanceof GroupsFragment) {
      ((GroupsFragment) fragment).setPendingCount(count);
    }
  }
}
