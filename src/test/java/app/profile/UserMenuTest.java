/*
 * Tests of the menu in the main screen's tab at index 4, and of logging out. Permissions are
 * loaded on a thread that is joined before asserting. Menu texts are collected by rendering each
 * adapter row. Logout is checked against the account manager, the session token, the User table
 * and the next activity started.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.social.PermissionLoader;
import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.User;
import zalnovel.ui.activity.AwesomeLoginActivity;
import zalnovel.ui.activity.PostsActivity;

/** The user menu tab: its entries, which the permissions decide, and logging out. */
public class UserMenuTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app keeps its session in memory too, which outlives each test's application. */
    @Before
    @After
    public void forgetEarlierSessions() {
        // Runs both before and after each test, so a session left in memory by one test cannot
        // leak into the next.
        SessionManager.clearCache(RuntimeEnvironment.getApplication());
    }

    private static ListView openMenu(PostsActivity posts) {
        ((TabLayout) posts.findViewById(R.id.posts_tabs)).getTabAt(4).select();
        waitFor(() -> posts.findViewById(R.id.new_menu_item_list) != null);
        return posts.findViewById(R.id.new_menu_item_list);
    }

    private PostsActivity openMainScreen() {
        // setup runs the full activity lifecycle. The needReset extra is passed as false.
        return Robolectric.buildActivity(PostsActivity.class, new Intent(app, PostsActivity.class).putExtra("needReset", false)).setup().get();
    }

    private static String entries(ListView menu) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // getView renders each row apart from the screen, so entries not laid out in the
            // visible list still count.
            texts.append(visibleTexts(menu.getAdapter().getView(i, null, menu)));
        }
        return texts.toString();
    }

    /** Loads the permissions off the main thread, as the sync adapter does. */
    private static void loadPermissions() throws InterruptedException {
        Thread sync = new Thread(() -> PermissionLoader.loadPermissions(RuntimeEnvironment.getApplication()));
        sync.start();
        // Joining blocks until the load ends, so hasPermission reflects its result.
        sync.join();
    }

    @Test
    public void permissionsDecideTheMenuEntries() throws Exception {
        signIn("other.user", "other-password");
        loadPermissions();
        assertFalse(PermissionLoader.hasPermission("pinboard"));
        String entries = entries(openMenu(openMainScreen()));
        // Without pinboard, other.user's menu still has Pages and Apps and ends with "Log out".
        // The full texts serve as the failure message.
        assertTrue(entries, entries.contains("Pages") && entries.contains("Apps") && entries.endsWith("Log out\n"));

        signIn("sample.user", "sample-password");
        loadPermissions();
        assertTrue(PermissionLoader.hasPermission("pinboard"));
    }

    @Test
    public void logOutRemovesTheAccountClearsTheDataAndRestarts() {
        signIn("sample.user", "sample-password");
        AccountManager accounts = AccountManager.get(app);
        // An account of the app's type is added so the logout can be shown to remove it.
        accounts.addAccountExplicitly(new Account("sample.user", "zalnovel.barbosasm"), "sample-password", null);
        PostsActivity posts = openMainScreen();
        ListView menu = openMenu(posts);
        // The User table must hold rows first; otherwise the later count of zero would prove
        // nothing.
        assertTrue(new Select().from(User.class).execute().size() > 0);

        // The last adapter entry is "Log out", which the permissions test confirms by its endsWith
        // check.
        shadowOf(menu).performItemClick(menu.getAdapter().getCount() - 1);
        waitFor(posts::isFinishing);
        assertEquals(0, accounts.getAccountsByType("zalnovel.barbosasm").length);
        assertNull(SessionManager.getAuthToken(app));
        assertEquals(0, new Select().from(User.class).execute().size());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(AwesomeLoginActivity.class.getName()));
        // Both flags and nothing more, so the login screen opens in a new task that replaces the
        // old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next[0].getFlags());
    }
}
