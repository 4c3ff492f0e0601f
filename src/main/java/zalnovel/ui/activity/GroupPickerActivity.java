package zalnovel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.composer.GroupPickerFragment;

import zalnovel.barbosasm.R;

/**
 * Hosts GroupPickerFragment, which returns the chosen group (GROUP_REMOTE_ID, GROUP_ID,
 * GROUP_REMOTE_NAME) to the caller's request 86.
 */
public class GroupPickerActivity extends ToolbarActivity {

  /**
   * With sharing true the picker leaves out announcement boards.
   */
  public static void start(@NonNull Fragment fragment, boolean sharing) {
    // The result is delivered to this fragment's onActivityResult, not to its host activity.
    Intent intent = new Intent(fragment.getContext(), GroupPickerActivity.class);
    intent.putExtra("zalnovel.grouppickerfragment.sharing", sharing);
    // The caller must check request code 86 to read GROUP_REMOTE_ID, GROUP_ID and
    // GROUP_REMOTE_NAME.
    fragment.startActivityForResult(intent, 86);
  }

  public static void startForResult(@NonNull Fragment fragment, boolean sharing) {
    start(fragment, sharing);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_group_picker);
    setTitle(R.string.group_picker_title);

    // After recreation the fragment manager restores the picker, so it is added only the first
    // time.
    if (savedInstanceState == null) {
      boolean sharing = getIntent().getBooleanExtra("zalnovel.grouppickerfragment.sharing", false);
      getSupportFragmentManager().beginTransaction().replace(R.id.container, GroupPickerFragment.newInstance(sharing)).commit();
    }
  }
}
