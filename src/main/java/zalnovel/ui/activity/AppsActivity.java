package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.composer.AppsListFragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;

/**
 * The network's apps catalog (AppsListFragment).
 */
public class AppsActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppsActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        setSupportActionBar(findViewById(R.id.toolbar));
        Theme.applyActionBarColor(getSupportActionBar());
        Theme.applyStatusBarColor(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.apps_container, AppsListFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
