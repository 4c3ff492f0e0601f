package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.miguelcatalan.materialsearchview.utils.AnimationUtil;

import app.post.interaction.CommentsFragment;
import app.post.interaction.LikesFragment;
import app.post.interaction.SharesFragment;
import app.post.interaction.ViewsFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;

/**
 * Who liked, commented on, shared and viewed a post, one tab each. The search bar filters the
 * open tab, and the tabs are hidden while it is open.
 */
public class PostInteractionActivity extends ToolbarActivity implements MaterialSearchView.OnQueryTextListener {

  TabLayout searchTabLayout;
  private ViewPager pager;
  private MaterialSearchView searchView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_post_interaction);

    // Holds the post's remote id (see start); 0 when absent.
    int postId = getIntent().getIntExtra("zalnovel.extras.activity.ID", 0);
    pager = findViewById(R.id.pager);
    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @NonNull
      @Override
      public Fragment getItem(int position) {
        // The order must match R.array.post_interaction_tabs and the tab numbers in start; every
        // position past 2 gives the views tab.
        switch (position) {
          case 0:
            return LikesFragment.newInstance(postId);
          case 1:
            return CommentsFragment.newInstance(postId);
          case 2:
            return SharesFragment.newInstance(postId);
          default:
            return ViewsFragment.newInstance(postId);
        }
      }

      @Override
      public int getCount() {
        // Must not exceed the length of post_interaction_tabs, which getPageTitle and
        // getInteractionType index by position.
        return 4;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return getResources().getStringArray(R.array.post_interaction_tabs)[position];
      }
    });
    searchTabLayout = findViewById(R.id.tabs);
    searchTabLayout.setupWithViewPager(pager);
    // Set after setupWithViewPager so the tab strip follows the starting page; ViewPager clamps an
    // out-of-range tab to the nearest page.
    pager.setCurrentItem(getIntent().getIntExtra("zalnovel.extras.interaction.TAB", 0));

    searchView = findViewById(R.id.search_view);
    searchView.setOnQueryTextListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(R.string.post_interaction_search).setIcon(android.R.drawable.ic_menu_search)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any item other than home is the one search item added in onCreateOptionsMenu.
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else {
      searchView.showSearch();
      // The tabs fade over 300 ms, and the listener is called when the fade ends.
      AnimationUtil.fadeOutView(searchTabLayout, 300, new AnimationEndHideListener(this));
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back closes an open search first and brings back the tabs hidden when it opened.
    if (searchView.isSearchOpen()) {
      searchView.closeSearch();
      searchTabLayout.setVisibility(View.VISIBLE);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    return openTab().onQueryTextSubmit(query);
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    return openTab().onQueryTextChange(newText);
  }

  /**
   * The tab on screen is the one fragment whose user-visible hint is set.
   */
  private MaterialSearchView.OnQueryTextListener openTab() {
    Fragment open = null;
    // Neighbouring pages are attached too; when several have the visible hint, the last one in the
    // list is used.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment.getUserVisibleHint()) {
        open = fragment;
      }
    }
    // Each tab fragment must implement MaterialSearchView.OnQueryTextListener, or this cast fails.
    return (MaterialSearchView.OnQueryTextListener) open;
  }

  public void setToolbarTitle(CharSequence title) {
    getSupportActionBar().setTitle(title);
  }

  /**
   * The open tab's title, as the analytics value of the interaction type.
   */
  public String getInteractionType() {
    // Same array as the tab titles, so the value follows the current page.
    return getResources().getStringArray(R.array.post_interaction_tabs)[pager.getCurrentItem()];
  }

  public boolean isSearchOpen() {
    return searchView.isSearchOpen();
  }

  /**
   * Tabs: 0 likes, 1 comments, 2 shares, 3 views.
   */
  public static void start(Context context, Post post, int tab) {
    context.startActivity(new Intent(context, PostInteractionActivity.class)
            .putExtra("zalnovel.extras.activity.ID", post.getRemoteId())
            .putExtra("zalnovel.extras.interaction.TAB", tab));
  }
}
