package zalnovel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.composer.ReportPostFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;
import zalnovel.model.Theme;

public class ReportPostActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_report_post);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
              ReportPostFragment.newInstance(getIntent().getIntExtra("zalnovel.extras.report.POST_ID", 0))).commit();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  /**
   * The fragment gets RESULT_OK under request code 124 once the report is sent.
   */
  public static void start(Fragment fragment, Post post) {
    fragment.startActivityForResult(new Intent(fragment.getContext(), ReportPostActivity.class)
            .putExtra("zalnovel.extras.report.POST_ID", post.getRemoteId()), 124);
  }
}
