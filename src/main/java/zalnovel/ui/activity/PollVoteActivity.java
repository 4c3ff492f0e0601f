package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.composer.PollVoteFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Poll;
import zalnovel.model.Theme;

public class PollVoteActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_poll_vote);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    if (savedInstanceState == null) {
      Poll poll = getIntent().getParcelableExtra("zalnovel.poll");
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, PollVoteFragment.newInstance(poll)).commit();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  /**
   * Started for result (request 18); the fragment returns "zalnovel.result.optionVoted" and
   * "zalnovel.result.optionItemSelected".
   */
  public static Intent createIntent(Context context, Poll poll) {
    return new Intent(context, PollVoteActivity.class).putExtra("zalnovel.poll", poll);
  }
}
