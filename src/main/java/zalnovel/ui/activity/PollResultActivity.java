/*
 * Shows PollResultFragment for a Poll sent as a parcelable extra, in a layout without a toolbar,
 * coloring the status bar from the theme itself.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.composer.PollResultFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Poll;
import zalnovel.model.Theme;

/**
 * Has no toolbar: the results fragment brings its own back button.
 */
public class PollResultActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_poll_result);
    Theme.applyStatusBarColor(this);

    // The poll is read and the fragment added on first creation only; after recreation the
    // fragment manager restores the fragment.
    if (savedInstanceState == null) {
      Poll poll = getIntent().getParcelableExtra("zalnovel.poll");
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, PollResultFragment.newInstance(poll)).commit();
    }
  }

  public static void start(Context context, Poll poll) {
    // The poll travels as a parcelable under the same key onCreate reads.
    context.startActivity(new Intent(context, PollResultActivity.class).putExtra("zalnovel.poll", poll));
  }
}
