package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.page.PageListFragment;

import zalnovel.barbosasm.R;

/**
 * The groups (groups true) or the announcement boards (groups false) of one page.
 */
public class PagesGroupsListActivity extends ToolbarActivity {

  /**
   * groups false lists announcement boards instead of groups.
   */
  public static void start(@NonNull Context context, boolean groups, int pageId) {
    Intent intent = new Intent(context, PagesGroupsListActivity.class);
    intent.putExtra("zalnovel.extras.PAGE_GROUPS", groups);
    intent.putExtra("zalnovel.extras.PAGE_ID", pageId);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_pages_groups_list);
    // A missing extra defaults to groups, matching the title and the fragment below.
    boolean groups = getIntent().getBooleanExtra("zalnovel.extras.PAGE_GROUPS", true);
    // Title and fragment use the same flag, so they always agree.
    setTitle(groups ? R.string.groups : R.string.announcements);

    // The fragment keeps both values in fields, not in its arguments, so it is replaced on every
    // creation.
    getSupportFragmentManager().beginTransaction().replace(R.id.container,
            PageListFragment.newInstance(groups, getIntent().getIntExtra("zalnovel.extras.PAGE_ID", 0))).commit();
  }
}
