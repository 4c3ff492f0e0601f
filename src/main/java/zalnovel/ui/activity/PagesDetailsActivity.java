package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.composer.PostListFragment;

import app.page.PageDetailsFragment;
import app.page.PageUsersFragment;

import zalnovel.barbosasm.R;

/**
 * Details of one page (PageDetailsFragment), titled with the page's title; its menu opens the
 * page's feed and its people in place of the details.
 */
public class PagesDetailsActivity extends ToolbarActivity {

  public static void start(@NonNull Context context, int pageId, String title) {
    Intent intent = new Intent(context, PagesDetailsActivity.class);
    intent.putExtra("zalnovel.extras.PAGE_ID", pageId);
    intent.putExtra("zalnovel.extras.PAGE_TITLE", title);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_pages_details_host);
    // The title comes only from the caller; it is not updated from the loaded page.
    setTitle(getIntent().getStringExtra("zalnovel.extras.PAGE_TITLE"));

    // The fragment keeps the page id in a field, not in its arguments, so it is replaced on every
    // creation rather than restored with id 0.
    getSupportFragmentManager().beginTransaction().replace(R.id.container,
            PageDetailsFragment.newInstance(getIntent().getIntExtra("zalnovel.extras.PAGE_ID", 0))).commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Read from the intent again, since the activity keeps no field for it.
    int pageId = getIntent().getIntExtra("zalnovel.extras.PAGE_ID", 0);
    menu.add(R.string.posts).setOnMenuItemClickListener(item -> show(PostListFragment.newInstanceForPage(pageId)));
    menu.add(R.string.page_people).setOnMenuItemClickListener(item -> show(PageUsersFragment.newInstance(pageId)));
    return super.onCreateOptionsMenu(menu);
  }

  private boolean show(Fragment fragment) {
    // Added to the back stack, so Back returns to the details instead of closing the screen. Each
    // pick adds another entry.
    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    return true;
  }
}
