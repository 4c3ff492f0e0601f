/*
 * Shows PostDetailFragment for one post, handing it the post id, the parent id, the finish-on-up
 * flag and the load-from-network flag read from the intent. All three start helpers go through
 * launch, which always writes all four extras. onSupportNavigateUp reads the finish-on-up flag
 * again to choose between only closing the screen and opening the feed first.
 */
package zalnovel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.composer.PostDetailFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;

public class PostDetailActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_post_detail);

    // First creation only; a missing extra gives post id 0, finish-on-up true, parent id 0 and no
    // network load.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, PostDetailFragment.newInstance(
              intent.getIntExtra("zalnovel.extras.post.REMOTE_ID", 0),
              intent.getBooleanExtra("zalnovel.extras.FINISH_OVER_NAVIGATE_UP", true),
              intent.getIntExtra("zalnovel.extras.post.parent.REMOTE_ID", 0),
              intent.getBooleanExtra("zalnovel.extras.LOAD_FROM_NETWORK", false))).commit();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Opened from inside the app, up just closes the screen; opened from a notification, up goes
    // to the feed.
    if (!getIntent().getBooleanExtra("zalnovel.extras.FINISH_OVER_NAVIGATE_UP", true)) {
      PostsActivity.startDefault(this);
    }
    finish();
    // Returning true marks up as handled, so the default up navigation does not run as well.
    return true;
  }

  public static void start(Context context, boolean finishOverNavigateUp, int postRemoteId) {
    // A bare id: parent 0, no network load.
    launch(context, finishOverNavigateUp, postRemoteId, 0, false);
  }

  public static void startPostDetailById(Context context, boolean finishOverNavigateUp, int postRemoteId) {
    // Same as start but asks the fragment to load from the network.
    launch(context, finishOverNavigateUp, postRemoteId, 0, true);
  }

  public static void startPostDetail(Context context, boolean finishOverNavigateUp, Post post, boolean loadFromNetwork) {
    // Example: a post whose parent has remote id 42 sends 42; a post without a parent sends 0.
    launch(context, finishOverNavigateUp, post.getRemoteId(),
            post.getParent() != null ? post.getParent().getRemoteId() : 0, loadFromNetwork);
  }

  private static void launch(Context context, boolean finishOverNavigateUp, int postRemoteId, int parentRemoteId, boolean loadFromNetwork) {
    // Single place that writes the extras, so every start helper sets each key onCreate reads.
    Intent intent = new Intent(context, PostDetailActivity.class);
    intent.putExtra("zalnovel.extras.post.REMOTE_ID", postRemoteId);
    intent.putExtra("zalnovel.extras.FINISH_OVER_NAVIGATE_UP", finishOverNavigateUp);
    intent.putExtra("zalnovel.extras.post.parent.REMOTE_ID", parentRemoteId);
    intent.putExtra("zalnovel.extras.LOAD_FROM_NETWORK", loadFromNetwork);
    // Notifications and deep links start it from a context that is not an activity.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
}
