package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.composer.AppsListFragment;

import zalnovel.barbosasm.R;

/**
 * The network's apps catalog (AppsListFragment).
 */
public class AppsActivity extends ToolbarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppsActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarContent(R.layout.activity_apps);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.apps_container, AppsListFragment.newInstance()).commit();
        }
    }
}
