package zalnovel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.composer.DraftsFragment;
import app.composer.PostComposerFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Draft;
import zalnovel.model.Theme;

public class DraftsActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_drafts);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
              DraftsFragment.newInstance((Long) getIntent().getSerializableExtra("local_draft_id"))).commit();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  /**
   * The chosen draft comes back to the composer under request code 273, as "zalnovel.extras.DRAFT".
   */
  public static void start(PostComposerFragment fragment, @Nullable Draft draft) {
    fragment.startActivityForResult(new Intent(fragment.getContext(), DraftsActivity.class)
            .putExtra("local_draft_id", draft != null ? draft.getId() : null), 273);
  }
}
