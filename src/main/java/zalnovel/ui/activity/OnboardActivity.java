/*
 * Shows a first-run introduction in a pager whose pages are built from three parallel resource
 * arrays indexed by position. A page change listener and a circle indicator follow the pager, and
 * the skip button closes the screen from any page. startOnce shows it only while a shared
 * preferences flag is unset.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.composer.OnboardFragment;

import zalnovel.barbosasm.R;
import zalnovel.ui.view.CircleIndicator;

/**
 * First-run carousel of three OnboardFragment pages; the skip button (OK on the last page) closes
 * it.
 */
public class OnboardActivity extends AppCompatActivity {

    /**
     * The three arrays are parallel: index i gives the title, image and content of page i, so all
     * three must keep the same length.
     */
    private static final int[] TITLES = {R.string.onboard_title_feed, R.string.onboard_title_groups, R.string.onboard_title_notifications};
    private static final int[] IMAGES = {R.drawable.notification_tab_annoucements, R.drawable.members, R.drawable.notification_tab_all};
    private static final int[] CONTENTS = {R.string.onboard_content_feed, R.string.onboard_content_groups, R.string.onboard_content_notifications};

    /**
     * Assigned in onCreate before the page change listener is attached.
     */
    TextView skipButton;

    /**
     * Shows the carousel the first time only.
     */
    static void startOnce(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("onboard", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("seen", false)) {
            // The flag is set before the screen opens, so a second call returns even if the user
            // leaves the carousel at once.
            prefs.edit().putBoolean("seen", true).apply();
            context.startActivity(new Intent(context, OnboardActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        skipButton = findViewById(R.id.onboard_skip);
        // Skip ends the carousel from any page, not only the last.
        skipButton.setOnClickListener(v -> finish());
        ViewPager pager = findViewById(R.id.onboard_pages);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return OnboardFragment.newInstance(TITLES[position], IMAGES[position], CONTENTS[position]);
            }

            @Override
            public int getCount() {
                // The count comes from TITLES alone; IMAGES and CONTENTS are indexed with the same
                // position.
                return TITLES.length;
            }
        });
        // The listener gets this activity so it can act on the screen when the page changes.
        pager.addOnPageChangeListener(new OnboardPageChangeListener(this));
        ((CircleIndicator) findViewById(R.id.onboard_indicator)).setViewPager(pager);
    }
}
