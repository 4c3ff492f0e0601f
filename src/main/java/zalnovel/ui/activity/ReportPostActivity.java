package zalnovel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.composer.ReportPostFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;

public class ReportPostActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_report_post);

    // Only on first creation; after recreation the restored fragment is kept.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
              ReportPostFragment.newInstance(getIntent().getIntExtra("zalnovel.extras.report.POST_ID", 0))).commit();
    }
  }

  /**
   * The fragment gets RESULT_OK under request code 124 once the report is sent.
   */
  public static void start(Fragment fragment, Post post) {
    // Started from the fragment so that the result reaches the fragment's onActivityResult; the
    // activity reads post id 0 if the extra is absent.
    fragment.startActivityForResult(new Intent(fragment.getContext(), ReportPostActivity.class)
            .putExtra("zalnovel.extras.report.POST_ID", post.getRemoteId()), 124);
  }
}
