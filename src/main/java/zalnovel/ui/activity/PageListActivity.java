package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.page.PagesListFragment;

import zalnovel.barbosasm.R;

/**
 * Pages directory, or the subpages of one page (PagesListFragment with that page as filter).
 */
public class PageListActivity extends ToolbarActivity {

  public static void start(@NonNull Context context) {
    startWithPageId(context, 0);
  }

  /**
   * Page id 0 lists every page.
   */
  public static void startWithPageId(@NonNull Context context, int pageId) {
    // The id is the only input; 0 opens the full directory.
    context.startActivity(new Intent(context, PageListActivity.class).putExtra("zalnovel.extras.PAGE_ID", pageId));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_page_list);
    // The title is the same for the directory and for a page's subpages.
    setTitle(R.string.pages_button);

    // The fragment keeps its filter in a field, not in its arguments, so it is replaced on every
    // creation rather than restored without the filter.
    getSupportFragmentManager().beginTransaction().replace(R.id.container,
            PagesListFragment.newInstance(getIntent().getIntExtra("zalnovel.extras.PAGE_ID", 0))).commit();
  }
}
