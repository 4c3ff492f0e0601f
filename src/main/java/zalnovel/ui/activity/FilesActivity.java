package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.files.FilesFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Tag;

public class FilesActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_files);

    Tag folder = getIntent().getParcelableExtra("zalnovel.extras.TAG");
    setTitle(folder.getLabel());
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FilesFragment.newInstance(folder,
              getIntent().getBooleanExtra("zalnovel.extras.CAN_UPLOAD_FILES", false))).commit();
    }
  }

  public static void start(Context context, Tag folder, boolean canUpload) {
    context.startActivity(new Intent(context, FilesActivity.class)
            .putExtra("zalnovel.extras.TAG", folder)
            .putExtra("zalnovel.extras.CAN_UPLOAD_FILES", canUpload));
  }
}
