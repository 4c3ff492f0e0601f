/*
 * Hosts PollVoteFragment under the toolbar for a Poll read from the "zalnovel.poll" extra;
 * createIntent builds the intent that the caller starts for a result.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.composer.PollVoteFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Poll;

public class PollVoteActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_poll_vote);

    // The fragment is added on first creation only; after recreation the fragment manager restores
    // it.
    if (savedInstanceState == null) {
      Poll poll = getIntent().getParcelableExtra("zalnovel.poll");
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, PollVoteFragment.newInstance(poll)).commit();
    }
  }

  /**
   * Started for result (request 18); the fragment returns "zalnovel.result.optionVoted" and
   * "zalnovel.result.optionItemSelected".
   */
  public static Intent createIntent(Context context, Poll poll) {
    // Returns the intent without starting it, so the caller can launch it with its own request
    // code.
    return new Intent(context, PollVoteActivity.class).putExtra("zalnovel.poll", poll);
  }
}
