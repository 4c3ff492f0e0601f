package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.composer.PostComposerFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Post;

/**
 * One composer for new, shared and edited posts. Which one depends on the extras, read only when
 * the fragment is first added.
 */
public class PostComposerActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_post_composer);

    // Shares from other apps and the composer actions carry none of these extras, so they open a
    // new post; the fragment reads their action itself.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      // Each absent extra reaches the fragment as 0, null or false.
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, PostComposerFragment.newInstance(
              intent.getIntExtra("zalnovel.extra.newPost.OPEN_MODE", 0),
              intent.getStringExtra("zalnovel.extra.newPost.GROUP_DISPLAY_NAME"),
              intent.getIntExtra("zalnovel.extra.newPost.GROUP_REMOTE_ID", 0),
              intent.getIntExtra("zalnovel.extra.newPost.POST_REMOTE_ID", 0),
              intent.getBooleanExtra("zalnovel.extra.newPost.SHARE_POST", false))).commit();
    }
  }

  /**
   * Opens a new post in an open mode (1 file picker, 2 attachment chooser, 3 mention, 4 drafts).
   * The origin names the entry point that opened the composer.
   */
  public static void startWithMode(Context context, String origin, int openMode, @Nullable String groupName) {
    // Only the mode and the group name are sent; the group id and post id reach the fragment as 0.
    context.startActivity(new Intent(context, PostComposerActivity.class)
            .putExtra("zalnovel.extra.newPost.OPEN_MODE", openMode)
            .putExtra("zalnovel.extra.newPost.GROUP_DISPLAY_NAME", groupName));
  }

  /**
   * No open mode is sent, so the fragment gets mode 0.
   */
  public static void startShare(Context context, int groupRemoteId, Post post) {
    context.startActivity(new Intent(context, PostComposerActivity.class)
            .putExtra("zalnovel.extra.newPost.GROUP_REMOTE_ID", groupRemoteId)
            .putExtra("zalnovel.extra.newPost.POST_REMOTE_ID", post.getRemoteId())
            .putExtra("zalnovel.extra.newPost.SHARE_POST", true));
  }

  /**
   * Only the post id is sent; the group id reaches the fragment as 0 and the share flag as false.
   */
  public static void startEdit(Context context, Post post) {
    context.startActivity(new Intent(context, PostComposerActivity.class)
            .putExtra("zalnovel.extra.newPost.POST_REMOTE_ID", post.getRemoteId()));
  }
}
