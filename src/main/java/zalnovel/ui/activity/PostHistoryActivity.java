package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.composer.PostHistoryFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;
import zalnovel.model.Theme;

public class PostHistoryActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post_history);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
              PostHistoryFragment.newInstance(getIntent().getIntExtra("zalnovel.extras.POST_REMOTE_ID", 0))).commit();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  public static void startPostHistory(Context context, Post post) {
    context.startActivity(new Intent(context, PostHistoryActivity.class)
            .putExtra("zalnovel.extras.POST_REMOTE_ID", post.getRemoteId()));
  }
}
