/*
 * Hosts the member list fragment, built with no group, under the toolbar and titled as members.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.group.members.MemberListFragment;

import zalnovel.barbosasm.R;

/**
 * Network member directory (MemberListFragment without a group).
 */
public class MemberListActivity extends ToolbarActivity {

  public static void start(@NonNull Context context) {
    context.startActivity(new Intent(context, MemberListActivity.class));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_member_list);
    setTitle(R.string.members_button);

    // After recreation the fragment manager restores the existing fragment, so adding only on
    // first creation keeps a second copy from being stacked.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.container, MemberListFragment.newEmptyInstance()).commit();
    }
  }
}
