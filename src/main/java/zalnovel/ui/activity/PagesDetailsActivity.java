package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.page.PageDetailsFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;

/**
 * Details of one page (PageDetailsFragment), titled with the page's title.
 */
public class PagesDetailsActivity extends AppCompatActivity {

  public static void start(@NonNull Context context, int pageId, String title) {
    Intent intent = new Intent(context, PagesDetailsActivity.class);
    intent.putExtra("zalnovel.extras.PAGE_ID", pageId);
    intent.putExtra("zalnovel.extras.PAGE_TITLE", title);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pages_details_host);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(getIntent().getStringExtra("zalnovel.extras.PAGE_TITLE"));

    // The fragment keeps the page id in a field, not in its arguments, so it is replaced on every
    // creation rather than restored with id 0.
    getSupportFragmentManager().beginTransaction().replace(R.id.container,
            PageDetailsFragment.newInstance(getIntent().getIntExtra("zalnovel.extras.PAGE_ID", 0))).commit();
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
