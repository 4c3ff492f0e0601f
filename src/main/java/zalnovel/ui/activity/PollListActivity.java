/*
 * Shows the user's polls as two tabs of PollListFragment, position 0 for open polls and position 1
 * for expired ones. The tab strip follows the pager and has a tab listener of its own; start adds
 * NEW_TASK when the caller is not an activity.
 */
package zalnovel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.composer.PollListFragment;

import zalnovel.barbosasm.R;

/**
 * The user's polls in two tabs: open ones first, then expired ones.
 */
public class PollListActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_poll_list);

    ViewPager pager = findViewById(R.id.pager);
    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @NonNull
      @Override
      public Fragment getItem(int position) {
        // Position 1 asks for expired polls (true); position 0 asks for open ones (false).
        return PollListFragment.newExpiredInstance(position == 1);
      }

      @Override
      public int getCount() {
        return 2;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        // getText keeps any styling in the string resource, which getString would drop.
        return getText(position == 1 ? R.string.poll_tab_expired : R.string.poll_tab_open);
      }
    });
    TabLayout tabs = findViewById(R.id.tabs);
    // The adapter is set first, so the tab strip can build one tab per page with the titles above.
    tabs.setupWithViewPager(pager);
    // Added next to the listener that setupWithViewPager installs; it gets the activity reference.
    tabs.addOnTabSelectedListener(new PollTabSelectedListener(this));
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, PollListActivity.class);
    // Notifications and deep links start it from a context that is not an activity.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
}
