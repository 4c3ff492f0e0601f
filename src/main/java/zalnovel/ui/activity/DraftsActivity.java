package zalnovel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.composer.DraftsFragment;
import app.composer.PostComposerFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Draft;

public class DraftsActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_drafts);

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
              DraftsFragment.newInstance((Long) getIntent().getSerializableExtra("local_draft_id"))).commit();
    }
  }

  /**
   * The chosen draft comes back to the composer under request code 273, as "zalnovel.extras.DRAFT".
   */
  public static void start(PostComposerFragment fragment, @Nullable Draft draft) {
    fragment.startActivityForResult(new Intent(fragment.getContext(), DraftsActivity.class)
            .putExtra("local_draft_id", draft != null ? draft.getId() : null), 273);
  }
}
