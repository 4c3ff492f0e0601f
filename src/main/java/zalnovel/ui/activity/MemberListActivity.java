package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.group.members.MemberListFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;

/**
 * Network member directory (MemberListFragment without a group).
 */
public class MemberListActivity extends AppCompatActivity {

  public static void start(@NonNull Context context) {
    context.startActivity(new Intent(context, MemberListActivity.class));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_member_list);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(R.string.members_button);

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.container, MemberListFragment.newEmptyInstance()).commit();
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
