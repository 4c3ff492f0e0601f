package zalnovel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.composer.GroupPickerFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;

/**
 * Hosts GroupPickerFragment, which returns the chosen group (GROUP_REMOTE_ID, GROUP_ID,
 * GROUP_REMOTE_NAME) to the caller's request 86.
 */
public class GroupPickerActivity extends AppCompatActivity {

  /**
   * With sharing true the picker leaves out announcement boards.
   */
  public static void start(@NonNull Fragment fragment, boolean sharing) {
    Intent intent = new Intent(fragment.getContext(), GroupPickerActivity.class);
    intent.putExtra("zalnovel.grouppickerfragment.sharing", sharing);
    fragment.startActivityForResult(intent, 86);
  }

  public static void startForResult(@NonNull Fragment fragment, boolean sharing) {
    start(fragment, sharing);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_picker);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(R.string.group_picker_title);

    if (savedInstanceState == null) {
      boolean sharing = getIntent().getBooleanExtra("zalnovel.grouppickerfragment.sharing", false);
      getSupportFragmentManager().beginTransaction().replace(R.id.container, GroupPickerFragment.newInstance(sharing)).commit();
    }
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
