package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.composer.PostHistoryFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;

public class PostHistoryActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_post_history);

    // Skipped after recreation, where the fragment manager restores the history fragment itself.
    if (savedInstanceState == null) {
      // A missing extra gives post id 0.
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
              PostHistoryFragment.newInstance(getIntent().getIntExtra("zalnovel.extras.POST_REMOTE_ID", 0))).commit();
    }
  }

  public static void startPostHistory(Context context, Post post) {
    context.startActivity(new Intent(context, PostHistoryActivity.class)
            .putExtra("zalnovel.extras.POST_REMOTE_ID", post.getRemoteId()));
  }
}
