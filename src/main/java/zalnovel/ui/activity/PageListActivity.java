package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.page.PagesListFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;

/**
 * Pages directory, or the subpages of one page (PagesListFragment with that page as filter).
 */
public class PageListActivity extends AppCompatActivity {

  public static void start(@NonNull Context context) {
    startWithPageId(context, 0);
  }

  /**
   * Page id 0 lists every page.
   */
  public static void startWithPageId(@NonNull Context context, int pageId) {
    context.startActivity(new Intent(context, PageListActivity.class).putExtra("zalnovel.extras.PAGE_ID", pageId));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_page_list);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(R.string.pages_button);

    // The fragment keeps its filter in a field, not in its arguments, so it is replaced on every
    // creation rather than restored without the filter.
    getSupportFragmentManager().beginTransaction().replace(R.id.container,
            PagesListFragment.newInstance(getIntent().getIntExtra("zalnovel.extras.PAGE_ID", 0))).commit();
  }

  /**
   * Handled here because PagesListFragment consumes android.R.id.home without leaving.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
