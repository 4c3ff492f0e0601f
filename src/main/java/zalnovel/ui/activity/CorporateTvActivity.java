package zalnovel.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.feed.GradeAdapter;
import app.social.RemoteDataApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.ActivityReport;
import zalnovel.model.IdHolder;
import zalnovel.model.Post;
import zalnovel.model.SelectableItem;

/**
 * Sends a post to the corporate TV: a summary text and the screens to show it on. Saving with no
 * screen checked takes an existing post off the TV.
 */
public class CorporateTvActivity extends ToolbarActivity {

    private EditText resume;
    private ListView screenList;
    private ActivityReport report;
    private final List<SelectableItem> screens = new ArrayList<>();

    public static void start(Context context, Post post) {
        context.startActivity(new Intent(context, CorporateTvActivity.class)
                .putExtra("zalnovel.extras.POST_REMOTE_ID", post.getRemoteId())
                .putExtra("zalnovel.extras.POST_BODY", post.getBody()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarContent(R.layout.activity_corporate_tv);
        resume = findViewById(R.id.tv_resume);
        screenList = findViewById(R.id.tv_screens);

        int postId = getIntent().getIntExtra("zalnovel.extras.POST_REMOTE_ID", 0);
        Executors.newSingleThreadExecutor().execute(() -> {
            ActivityReport found = RemoteDataApi.fetchItem(this, postId);
            List<IdHolder> items = RemoteDataApi.fetchItems(this);
            runOnUiThread(() -> showReport(found, items));
        });
    }

    private void showReport(ActivityReport found, List<IdHolder> items) {
        if (isFinishing()) {
            return;
        }
        report = found;
        report.setActivity(getIntent().getIntExtra("zalnovel.extras.POST_REMOTE_ID", 0));
        resume.setText(report.getResume() != null ? report.getResume() : getIntent().getStringExtra("zalnovel.extras.POST_BODY"));
        for (IdHolder item : items) {
            SelectableItem screen = new SelectableItem(item.getId());
            screen.setChecked(report.getScreens() != null && report.getScreens().contains(item.getId()));
            screens.add(screen);
        }
        screenList.setAdapter(new GradeAdapter(this, screens));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ready, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ready) {
            save();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        // Nothing to save before the current state has loaded.
        if (report == null) {
            return;
        }
        List<String> checked = new ArrayList<>();
        for (SelectableItem screen : screens) {
            if (screen.isChecked()) {
                checked.add(screen.getTitle());
            }
        }
        report.setResume(resume.getText().toString());
        report.setScreens(checked);
        report.setDatetime(new Date());
        ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.loading_message), true, false);
        Executors.newSingleThreadExecutor().execute(() -> {
            boolean saved = checked.isEmpty()
                    ? report.getId() <= 0 || RemoteDataApi.deleteItem(this, report.getId())
                    : RemoteDataApi.saveItem(this, report);
            runOnUiThread(() -> {
                dialog.dismiss();
                if (saved) {
                    finish();
                } else {
                    Toast.makeText(this, R.string.error_default, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
