package zalnovel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.composer.GroupListFragment;
import app.composer.PostListFragment;
import app.group.members.UserProfileFragment;
import app.social.UserRepository;

import zalnovel.barbosasm.R;
import zalnovel.model.User;

/**
 * A user's profile by remote id: the profile fields, the user's posts and groups, in tabs.
 */
public class UserProfileActivity extends ToolbarActivity implements UserRepository.UserLoadCallback {

    private ViewPager pager;

    /**
     * Starts the tabbed profile; unlike UserProfileFullActivity.launch, it adds
     * FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
     */
    public static void startById(Context context, int userRemoteId) {
        Intent intent = new Intent(context, UserProfileActivity.class).putExtra("zalnovel.extras.USER_REMOTE_ID", userRemoteId);
        // Push and deep-link routing may pass a non-activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarContent(R.layout.activity_user_profile);
        pager = findViewById(R.id.user_profile_pages);
        ((TabLayout) findViewById(R.id.user_profile_tabs)).setupWithViewPager(pager);
        // A missing extra asks for user 0; the pager stays empty until onUser or onError arrives.
        UserRepository.fetchUser(this, false, getIntent().getIntExtra("zalnovel.extras.USER_REMOTE_ID", 0), this);
    }

    @Override
    public void onUser(@NonNull User user) {
        // The load may answer after the screen began closing; then nothing is set up on it.
        if (isFinishing()) {
            return;
        }
        setTitle(user.getDisplayName());
        // The adapter is set only once the user is known, since every page is built from it.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return UserProfileFragment.forUser(user);
                }
                // Page order is 0 profile, 1 posts, any other (2) groups; it must match
                // getPageTitle and the count of 3.
                return position == 1 ? PostListFragment.newInstanceForUser(user.getRemoteId()) : GroupListFragment.forUser(user.getRemoteId());
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getText(position == 0 ? R.string.user_profile_info : position == 1 ? R.string.posts : R.string.group_list_bar);
            }
        });
    }

    @Override
    public void onError(int errorCode, @Nullable String errorMessage) {
        // Any load failure gives the same generic toast and closes the screen; the code and
        // message are not shown.
        if (!isFinishing()) {
            Toast.makeText(this, R.string.error_title, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
