package zalnovel.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.profile.GroupsFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;

/**
 * Groups screen on its own: GroupsFragment with its groups, announcements and pending tabs.
 */
public class GroupActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
