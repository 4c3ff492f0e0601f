package zalnovel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.composer.PollListFragment;
import app.group.GroupInviteFragment;
import app.group.GroupPermissionWrapperFragment;
import app.group.members.MemberListFragment;
import app.social.GroupRepository;
import app.social.PostGroupApi;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;
import zalnovel.model.Theme;

/**
 * Group screen. Tab 0 is GroupPermissionWrapperFragment (the group's posts for active members,
 * the invite screen for everyone else); active members also get the polls (1) and members (2)
 * tabs. The group is fetched from the server, or read from storage when offline.
 */
public class GroupPostActivity extends ToolbarActivity implements GroupRepository.LocalGroupCallback,
        GroupInviteFragment.GroupJoinListener {

  private ViewPager viewPager;
  private TabLayout tabLayout;
  private int groupId;
  private GroupDefault group;

  public static void start(@NonNull Context context, @NonNull GroupDefault group) {
    startAtTab(context, group, 0);
  }

  public static void startAtTab(@NonNull Context context, @NonNull GroupDefault group, int tab) {
    // The tab is applied only when the first load builds the pager: 0 posts, 1 polls, 2 members.
    // If the index is past the tab count, for example 1 for a non-member, ViewPager shows the last
    // tab instead.
    context.startActivity(createIntent(context, group.getTitle(), group.getGroupId()).putExtra("zalnovel.extra.GROUP_TAB", tab));
  }

  /**
   * The name is only the title shown until the group is loaded; it may be null.
   */
  public static void startFromName(@NonNull Context context, @Nullable String name, int groupId) {
    context.startActivity(createIntent(context, name, groupId));
  }

  /**
   * Request 20: PostListFragment reloads its pending announcements when this screen closes.
   */
  public static void startForResult(@NonNull Fragment fragment, @Nullable String name, int groupId) {
    fragment.startActivityForResult(createIntent(fragment.getContext(), name, groupId), 20);
  }

  private static Intent createIntent(Context context, String name, int groupId) {
    Intent intent = new Intent(context, GroupPostActivity.class);
    // Name may be null; the title is replaced once the group loads.
    intent.putExtra("zalnovel.extra.GROUP_REMOTE_ID", groupId);
    intent.putExtra("zalnovel.extra.GROUP_NAME", name);
    // Push notifications open groups from the application context.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return intent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_group_post);
    viewPager = findViewById(R.id.view_pager);
    tabLayout = findViewById(R.id.tab_layout);
    Theme.applyBackgroundColor(tabLayout, "primario");

    // The id is read once and stays fixed; every reload, menu action and tab uses it.
    groupId = getIntent().getIntExtra("zalnovel.extra.GROUP_REMOTE_ID", 0);
    setTitle(getIntent().getStringExtra("zalnovel.extra.GROUP_NAME"));
    reloadGroup();
  }

  public void reloadGroup() {
    // The result arrives later through onGroup or onError, possibly after the screen is gone.
    GroupRepository.fetchGroupAsync(this, groupId, this);
  }

  @Nullable
  public GroupDefault getGroup() {
    return group;
  }

  /**
   * The first load builds the tabs; later loads refresh the tab count and the wrapper's content.
   */
  @Override
  public void onGroup(@NonNull GroupDefault group) {
    // A load can finish after the screen closed, when the pager and fragment manager must not be
    // touched.
    if (isDestroyed()) {
      return;
    }
    this.group = group;
    setTitle(group.getTitle());
    // The menu depends on the member status and admin rights of the group just loaded.
    invalidateOptionsMenu();
    // The adapter is set only now because getCount reads group, which is null until the first
    // load.
    if (viewPager.getAdapter() == null) {
      viewPager.setAdapter(new GroupPagerAdapter());
      tabLayout.setupWithViewPager(viewPager);
      // Only the first load selects the requested tab; later reloads keep the page the user is on.
      viewPager.setCurrentItem(getIntent().getIntExtra("zalnovel.extra.GROUP_TAB", 0));
      return;
    }
    // Lets the tab count change from 1 to 3 after joining, or back to 1.
    viewPager.getAdapter().notifyDataSetChanged();
    // FragmentPagerAdapter reuses fragments it already created, so the tab 0 wrapper is not
    // rebuilt and has to be handed the new group.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof GroupPermissionWrapperFragment) {
        ((GroupPermissionWrapperFragment) fragment).showGroup(group);
      }
    }
  }

  /**
   * A network failure (-1) falls back to the stored group; without one (0), or when the group is
   * gone (404), a screen that has no group yet closes.
   */
  @Override
  public void onError(int errorCode) {
    if (errorCode == -1) {
      // The stored group comes back through onGroup, or a failure through onError again.
      GroupRepository.loadLocalGroupAsync(groupId, this);
    } else if (group == null && !isDestroyed()) {
      Toast.makeText(this, R.string.error_default, Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  /**
   * GroupInviteFragment reports an active membership; reloading shows the posts and the other tabs.
   */
  @Override
  public void onGroupJoined(@NonNull GroupDefault group) {
    reloadGroup();
  }

  /**
   * Members follow the group's notifications and invite others (only admins, when the group
   * keeps invitations to them); admins also edit or delete the group.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Non-members get no actions. So does a screen still loading, because onGroup invalidates the
    // menu when the group arrives.
    if (group == null || !"STATUS_ACTIVE".equals(group.getMemberStatus())) {
      return super.onCreateOptionsMenu(menu);
    }
    MenuItem follow = menu.add(R.string.group_follow).setCheckable(true);
    // The item starts unchecked and is set when the server answers.
    PostGroupApi.checkGroupInterest(this, group, follow::setChecked);
    follow.setOnMenuItemClickListener(item -> {
      // The item has not toggled yet when clicked, so the negation is the state being requested.
      boolean following = !item.isChecked();
      // On success the check mark ends at the requested state; on failure it ends at the opposite
      // one.
      PostGroupApi.BooleanCallback done = success -> item.setChecked(success == following);
      // leaveGroup posts the interest (follows) and joinGroup deletes it.
      if (following) {
        PostGroupApi.leaveGroup(this, group, done);
      } else {
        PostGroupApi.joinGroup(this, group, done);
      }
      return true;
    });
    if (group.isGroupAdmin() || !group.isInvite()) {
      menu.add(R.string.group_invite_action_invite).setOnMenuItemClickListener(item -> {
        SearchTabActivity.startForInvite(this, groupId);
        return true;
      });
    }
    if (group.isGroupAdmin()) {
      menu.add(R.string.edit_group_title).setOnMenuItemClickListener(item -> {
        // Both admin items open EditGroupActivity, and the extra's key decides between editing and
        // removal.
        startActivity(new Intent(this, EditGroupActivity.class).putExtra("zalnovel.extra.group.REMOTE_ID", groupId));
        return true;
      });
      menu.add(R.string.remove_group_title).setOnMenuItemClickListener(item -> {
        startActivity(new Intent(this, EditGroupActivity.class).putExtra("zalnovel.extra.removeGroup.REMOTE_ID", groupId));
        return true;
      });
    }
    return super.onCreateOptionsMenu(menu);
  }

  private class GroupPagerAdapter extends FragmentPagerAdapter {

    GroupPagerAdapter() {
      super(getSupportFragmentManager());
    }

    @Override
    public Fragment getItem(int position) {
      if (position == 1) {
        return PollListFragment.newGroupInstance(groupId);
      }
      // Positions match getPageTitle: 0 wrapper, 1 polls, 2 members.
      return position == 2 ? MemberListFragment.newInstance(groupId) : new GroupPermissionWrapperFragment();
    }

    @Override
    public int getCount() {
      // The adapter is only created in onGroup, after group has been set.
      return "STATUS_ACTIVE".equals(group.getMemberStatus()) ? 3 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getString(position == 0 ? R.string.posts : position == 1 ? R.string.poll_menu_item_title : R.string.members_button);
    }
  }
}
