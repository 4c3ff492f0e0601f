package zalnovel.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import app.social.AuthService;
import app.social.NotificationManager;
import app.social.UserRepository;
import app.tabs.FragmentTabs;
import app.util.DeepLinkRouter;

import zalnovel.barbosasm.R;
import zalnovel.callback.NotificationBroadcaster;
import zalnovel.model.Tag;
import zalnovel.model.Theme;
import zalnovel.ui.view.BadgeTabLayout;

/**
 * Main screen: the six tabs of FragmentTabs (feed, groups, members, notifications, menu, profile),
 * each fragment kept in the activity's FragmentManager under the FragmentTabs tag, so the
 * notification and group fragments can find each other by class name. Checks the terms unless it
 * comes straight from the login (which checked them), then asks restricted accounts for a new
 * password and runs the survey. A web or e-mail link it is opened with goes to DeepLinkRouter.
 * While shown, the Notifications tab shows the unread count that NotificationManager broadcasts.
 */
public class PostsActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * This order fixes the tab positions used below: index 3 is notifications, which carries the
     * badge.
     */
    private static final int[] TAB_TITLES = {R.string.posts_tab_feed, R.string.posts_tab_groups, R.string.posts_tab_members,
            R.string.posts_tab_notifications, R.string.posts_tab_menu, R.string.posts_tab_profile};

    private BadgeTabLayout tabs;

    /**
     * Registered in onStart and unregistered in onStop, so the badge updates only while the screen
     * is visible.
     */
    private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotificationCount(intent.getIntExtra(NotificationBroadcaster.EXTRA_NEW_NOTIFICATION_COUNT, 0));
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, PostsActivity.class));
    }

    /**
     * Back to the main screen already open below, or a new one.
     */
    public static void startDefault(Context context) {
        // CLEAR_TOP closes screens above an existing main screen, and SINGLE_TOP reuses that
        // instance instead of creating another.
        context.startActivity(new Intent(context, PostsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public static void startNewTask(Context context) {
        // Replaces the whole task, so back leaves the app instead of returning to earlier screens.
        context.startActivity(new Intent(context, PostsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);
        setSupportActionBar(findViewById(R.id.toolbar));
        Theme.applyActionBarColor(getSupportActionBar());
        Theme.applyStatusBarColor(this);

        tabs = findViewById(R.id.posts_tabs);
        for (int title : TAB_TITLES) {
            // Tabs are added unselected and the listener is set before select(), so onTabSelected
            // runs once for the starting tab and shows its fragment.
            tabs.addTab(tabs.newTab().setText(title), false);
        }
        // Restores the last tab; the feed (0) on first start.
        int selected = savedInstanceState == null ? 0 : savedInstanceState.getInt("tab");
        tabs.addOnTabSelectedListener(this);
        tabs.getTabAt(selected).select();
        // showNotificationCount reads the badge of tab 3, so this custom view must stay on the
        // notifications tab.
        tabs.getTabAt(3).setCustomView(R.layout.tab_text_badge);

        // A string resource id; 0 means no message.
        int message = getIntent().getIntExtra("zalnovel.extra.MESSAGE", 0);
        if (message != 0) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        // The deep link and the terms check run only on first creation, not after recreation.
        if (savedInstanceState == null) {
            if (getIntent().getData() != null) {
                DeepLinkRouter.handleLink(this, getIntent().getDataString());
            }
            // The extra's presence alone skips the terms check; its boolean value decides the
            // password prompt in requireTerms.
            if (getIntent().hasExtra("needReset")) {
                requireTerms();
            } else {
                UserRepository.loadUserSilently(this, true, new TermsLoginCallback(this, new PostsTermsListener(this)));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Not exported, so only broadcasts from this app reach the receiver.
        registerReceiver(countReceiver, new IntentFilter(NotificationBroadcaster.ACTION_NOTIFICATION_COUNT_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        // Broadcasts sent while stopped were missed, so the current count is read directly.
        showNotificationCount(NotificationManager.getCount(this));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(countReceiver);
        super.onStop();
    }

    /**
     * Zero hides the count.
     */
    private void showNotificationCount(int count) {
        // For example 5 shows a visible badge with 5; zero and negative counts hide it.
        tabs.getBadge(3).setVisible(count > 0).setCount(count).apply();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", tabs.getSelectedTabPosition());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentTabs tabFragments = new FragmentTabs().setIndex(tab.getPosition());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides every fragment, including the one about to be shown; the show added later in the
        // same transaction wins.
        for (Fragment fragment : manager.getFragments()) {
            transaction.hide(fragment);
        }
        // Looked up by the FragmentTabs tag, so an existing fragment is reused and the tab keeps
        // its state.
        Fragment fragment = manager.findFragmentByTag(tabFragments.getTag());
        if (fragment == null) {
            transaction.add(R.id.posts_container, tabFragments.a(), tabFragments.getTag());
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        setTitle(tab.getText());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.posts_search).setIcon(android.R.drawable.ic_menu_search)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                .setOnMenuItemClickListener(item -> {
                    SearchTabActivity.start(this, null);
                    return true;
                });
        menu.add(R.string.create_group_title).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, EditGroupActivity.class));
            return true;
        });
        // The files library opens at the user's default folder, where uploads without a folder go.
        menu.add(R.string.files).setOnMenuItemClickListener(item -> {
            Tag folder = new Tag();
            // The preference is stored as a long and narrowed to int; -1 when it was never set.
            folder.setId((int) getSharedPreferences("prefs_controls", MODE_PRIVATE).getLong("pref_default_tag", -1));
            folder.setLabel(getString(R.string.files));
            FilesActivity.start(this, folder, true);
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * No screen opens the feed on the announcements route, so the home feed is never narrowed to
     * announcements.
     */
    public boolean isRouteOpened() {
        return false;
    }

    /**
     * Runs once the terms are accepted or not needed.
     */
    void requireTerms() {
        // False when absent, so the survey may run without the password prompt.
        if (getIntent().getBooleanExtra("needReset", false)) {
            askNewPassword();
        }
        // The password dialog is not waited for; the survey load starts right after it is shown.
        UserRepository.loadUserSilently(this, true, new WootricSurveyListener(this));
    }

    /**
     * Restricted accounts must set a new password before going on; the dialog comes back until
     * the server takes one.
     */
    private void askNewPassword() {
        EditText field = new EditText(this);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this).setTitle(R.string.posts_new_password).setView(field).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String password = field.getText().toString();
                    Account[] accounts = AccountManager.get(this).getAccountsByType(getString(R.string.authenticator));
                    // An empty password or no account of the app's type only shows the dialog
                    // again; nothing is sent.
                    if (password.isEmpty() || accounts.length == 0) {
                        askNewPassword();
                        return;
                    }
                    // The result is handled on the UI thread because it shows a toast and the
                    // dialog.
                    AuthService.updatePassword(this, password, accounts[0].name, success -> runOnUiThread(() -> {
                        if (success) {
                            // The locally stored password changes only after the server accepted
                            // the new one.
                            AccountManager.get(this).setPassword(accounts[0], password);
                        } else if (!isFinishing()) {
                            Toast.makeText(this, R.string.error_default, Toast.LENGTH_SHORT).show();
                            askNewPassword();
                        }
                    }));
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Terms screen: 123 and 321 mean accepted; without acceptance the app closes.
        if (requestCode == 2) {
            if (resultCode == 123 || resultCode == 321) {
                requireTerms();
            } else {
                finish();
            }
        }
    }
}
