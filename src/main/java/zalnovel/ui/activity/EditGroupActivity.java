package zalnovel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.group.EditGroupFragment;
import app.group.GroupLoadFragment;
import app.group.GroupStepFragment;
import app.group.RemoveGroupFragment;
import app.group.ReviewGroupFragment;
import app.social.GroupRepository;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;

/**
 * Group wizard: name, description and photo (EditGroupFragment), then the type in
 * GroupVisibilityActivity, then the review and the upload (GroupLoadFragment). With
 * "zalnovel.extra.group.REMOTE_ID" it edits that stored group, otherwise it creates one; with
 * "zalnovel.extra.removeGroup.REMOTE_ID" it shows the confirmation that deletes that group.
 */
public class EditGroupActivity extends ToolbarActivity implements GroupStepFragment.GroupStepHost {

  private GroupDefault group;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_edit_group);

    int removeId = getIntent().getIntExtra("zalnovel.extra.removeGroup.REMOTE_ID", 0);
    if (removeId > 0) {
      setTitle(R.string.remove_group_title);
      showStep(RemoveGroupFragment.newInstance(removeId));
      return;
    }
    int remoteId = getIntent().getIntExtra("zalnovel.extra.group.REMOTE_ID", 0);
    setTitle(remoteId > 0 ? R.string.edit_group_title : R.string.create_group_title);
    // The group lives only in this activity, so the wizard starts over when it is recreated.
    group = remoteId > 0 ? GroupRepository.findLocalGroup(remoteId) : new GroupDefault();
    showStep(remoteId > 0 ? EditGroupFragment.newInstance(remoteId) : EditGroupFragment.createEmpty());
  }

  /**
   * The review and load steps start their work in setUserVisibleHint, as pages of a pager would.
   */
  private void showStep(Fragment step) {
    getSupportFragmentManager().beginTransaction().replace(R.id.container, step).commitNow();
    step.setUserVisibleHint(true);
  }

  public void finishEditing() {
    finish();
  }

  @Override
  public boolean isGroupValid() {
    return group != null && group.getTitle() != null && group.getTitle().length() >= 3;
  }

  @Override
  public GroupDefault getGroup() {
    return group;
  }

  /**
   * Moves the wizard on from the step that is showing.
   */
  @Override
  public void saveGroup() {
    Fragment step = getSupportFragmentManager().findFragmentById(R.id.container);
    if (step instanceof EditGroupFragment) {
      GroupVisibilityActivity.startForResult(this, group, 1);
    } else if (step instanceof ReviewGroupFragment) {
      showStep(new GroupLoadFragment());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1 && resultCode == RESULT_OK) {
      group.setType(data.getStringExtra("zalnovel.extra.group.TYPE"));
      group.setPrivacy(data.getBooleanExtra("zalnovel.extra.group.PRIVACY", false));
      group.setSearch(data.getBooleanExtra("zalnovel.extra.group.SEARCH", false));
      group.setInvite(data.getBooleanExtra("zalnovel.extra.group.INVITE", false));
      showStep(new ReviewGroupFragment());
    }
  }

  /**
   * EditGroupFragment asks for permissions through this activity, so the answer is passed on to
   * the step that is showing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Fragment step = getSupportFragmentManager().findFragmentById(R.id.container);
    if (step != null) {
      step.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
