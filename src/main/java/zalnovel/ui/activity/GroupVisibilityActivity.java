/*
 * Lets the user choose a group's visibility from three pager tabs and hands the choice back to the
 * caller as an activity result. startForResult packs the group's current type, privacy, search and
 * invite values into extras; onCreate reads them to pick the opening tab, and the private tab's
 * fragment is seeded with the old search and invite values. returnGroupType and returnPrivateGroup
 * both go through returnVisibility, which answers under the same four keys the request used, so
 * the caller reads its result back the same way it wrote it.
 */
package zalnovel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.group.AnnouncementVisibilityFragment;
import app.group.PrivateGroupVisibilityFragment;
import app.group.PublicGroupVisibilityFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;
import zalnovel.model.Theme;

/**
 * Step 2 of the group wizard: tabs for a public group, a private group and an announcement board.
 * The confirmed choice goes back to the caller as the group's type, privacy, search and invite
 * flags.
 */
public class GroupVisibilityActivity extends ToolbarActivity {

  /**
   * Package-private; the caller gets the answer in onActivityResult under its requestCode, with
   * the same four keys used here.
   */
  static void startForResult(@NonNull Activity activity, @NonNull GroupDefault group, int requestCode) {
    Intent intent = new Intent(activity, GroupVisibilityActivity.class);
    intent.putExtra("zalnovel.extra.group.TYPE", group.getType());
    intent.putExtra("zalnovel.extra.group.PRIVACY", group.isPrivacy());
    intent.putExtra("zalnovel.extra.group.SEARCH", group.isSearch());
    intent.putExtra("zalnovel.extra.group.INVITE", group.isInvite());
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_group_visibility);
    setTitle(R.string.group_visibility_title);

    ViewPager viewPager = findViewById(R.id.view_pager);
    TabLayout tabLayout = findViewById(R.id.tab_layout);
    viewPager.setAdapter(new VisibilityPagerAdapter());
    tabLayout.setupWithViewPager(viewPager);
    Theme.applyBackgroundColor(tabLayout, "primario");
    // The tab of the group's current type is shown first.
    if ("ANNOUNCEMENT".equals(getIntent().getStringExtra("zalnovel.extra.group.TYPE"))) {
      // The type is checked before privacy, so an announcement board opens on tab 2 even when its
      // privacy flag is true.
      viewPager.setCurrentItem(2);
    } else if (getIntent().getBooleanExtra("zalnovel.extra.group.PRIVACY", false)) {
      // A private group of any other type opens on tab 1; otherwise the pager stays on tab 0, the
      // public tab.
      viewPager.setCurrentItem(1);
    }
  }

  /**
   * Public groups and announcement boards are open and shown in search.
   */
  public void returnGroupType(String type) {
    // The type is passed through unchanged, and invite is always false for these two kinds.
    returnVisibility(type, false, true, false);
  }

  public void returnPrivateGroup(String type, boolean showInSearch, boolean invite) {
    // Privacy is always true here; showInSearch and invite are whatever the private tab chose.
    returnVisibility(type, true, showInSearch, invite);
  }

  /**
   * Each call sets RESULT_OK and finishes at once; leaving by back instead gives the caller the
   * default RESULT_CANCELED and no data.
   */
  private void returnVisibility(String type, boolean privacy, boolean search, boolean invite) {
    Intent data = new Intent();
    data.putExtra("zalnovel.extra.group.TYPE", type);
    data.putExtra("zalnovel.extra.group.PRIVACY", privacy);
    data.putExtra("zalnovel.extra.group.SEARCH", search);
    data.putExtra("zalnovel.extra.group.INVITE", invite);
    setResult(RESULT_OK, data);
    finish();
  }

  private class VisibilityPagerAdapter extends FragmentPagerAdapter {

    VisibilityPagerAdapter() {
      super(getSupportFragmentManager());
    }

    @Override
    public Fragment getItem(int position) {
      if (position == 1) {
        // The old search and invite values default to false when the caller did not send them.
        return PrivateGroupVisibilityFragment.newInstance(getIntent().getBooleanExtra("zalnovel.extra.group.SEARCH", false),
                getIntent().getBooleanExtra("zalnovel.extra.group.INVITE", false));
      }
      // Every position other than 1 and 2, which with three pages means only 0, gets the public
      // tab.
      return position == 2 ? new AnnouncementVisibilityFragment() : new PublicGroupVisibilityFragment();
    }

    @Override
    public int getCount() {
      return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Titles follow the same order as getItem: 0 public, 1 private, 2 announcements.
      return getString(position == 0 ? R.string.group_public : position == 1 ? R.string.group_private : R.string.announcements);
    }
  }
}
