package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.files.FilesFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Tag;
import zalnovel.model.Theme;

public class FilesActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_files);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Tag folder = getIntent().getParcelableExtra("zalnovel.extras.TAG");
    setTitle(folder.getLabel());
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, FilesFragment.newInstance(folder,
              getIntent().getBooleanExtra("zalnovel.extras.CAN_UPLOAD_FILES", false))).commit();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  public static void start(Context context, Tag folder, boolean canUpload) {
    context.startActivity(new Intent(context, FilesActivity.class)
            .putExtra("zalnovel.extras.TAG", folder)
            .putExtra("zalnovel.extras.CAN_UPLOAD_FILES", canUpload));
  }
}
