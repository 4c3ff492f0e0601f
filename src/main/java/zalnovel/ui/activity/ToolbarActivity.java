package zalnovel.ui.activity;

import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;

/**
 * Base of the screens with a toolbar: the layout's "toolbar" is the action bar, in the network's
 * colours, and its up button closes the screen (onSupportNavigateUp).
 */
public abstract class ToolbarActivity extends AppCompatActivity {

  /**
   * The layout is set before the toolbar lookup, and the toolbar becomes the action bar before it
   * is coloured or given an up arrow, as getSupportActionBar() is null until then.
   */
  protected void setToolbarContent(@LayoutRes int layout) {
    setContentView(layout);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  /**
   * Up is handled before the fragments' menus, as PagesListFragment would take it without leaving.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      return onSupportNavigateUp();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up only closes this screen and returns to whatever is below it in the back stack.
    finish();
    return true;
  }
}
