/*
 * Checks what signing in takes from the network: theme colours kept in SessionManager, name/value
 * settings through UserListRepository, and terms through ItemLoader. Loaders that are called
 * directly run on a thread that is joined before asserting. Loaders that answer through callbacks
 * are awaited with waitFor.
 */
package app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import zalnovel.ServerTestBase;
import zalnovel.core.SessionManager;
import zalnovel.model.SearchTerm;

/** What the network sets: its colours, its name/value settings and its own words for the app's terms. */
public class SettingsTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app keeps its session in memory too, which outlives each test's application. */
    @Before
    @After
    public void forgetEarlierSessions() {
        // Clearing both before and after each test keeps a theme or token in memory from carrying
        // over.
        SessionManager.clearCache(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signInTakesTheNetworksColoursOrTheDefaultOnes() throws Exception {
        signIn("sample.user", "sample-password");
        // The theme is loaded after the sign-in, so the wait covers both a missing theme and an
        // older one.
        waitFor(() -> SessionManager.getTheme(app) != null && SessionManager.getTheme(app).getPrimary() == Color.parseColor("#1E6FD9"));
        assertEquals(Color.parseColor("#F59E0B"), SessionManager.getTheme(app).getSecondary());

        // Unreachable, the network keeps the built-in colours.
        server.shutdown();
        // Reloading with the server shut down must leave the built-in primary colour in place.
        Thread sync = new Thread(() -> ThemeLoader.loadThemeForCurrentNetwork(app));
        sync.start();
        sync.join();
        assertEquals(Color.parseColor("#26A0F5"), SessionManager.getTheme(app).getPrimary());
    }

    @Test
    public void settingsAreFoundByName() throws Exception {
        signIn("sample.user", "sample-password");
        // Slot 0 holds the number of settings, slot 1 the value found by name, and slot 2 the
        // value for an unknown name.
        Object[] found = new Object[3];
        Thread load = new Thread(() -> {
            found[0] = UserListRepository.loadAll(app).size();
            found[1] = UserListRepository.findById(app, "max_pinned_posts").getValue();
            found[2] = UserListRepository.findById(app, "no_such_setting").getValue();
        });
        load.start();
        load.join();
        assertEquals(2, found[0]);
        assertEquals("10", found[1]);
        // findById still returns a setting for an unknown name, since getValue is called on it
        // without failing, but that setting's value is null.
        assertNull(found[2]);
    }

    @Test
    public void termsListGivesTheNetworksWordForATarget() {
        signIn("sample.user", "sample-password");
        List<SearchTerm> all = new ArrayList<>();
        ItemLoader.loadItems(app, new ItemLoader.ListCallback() {
            @Override
            public void onSuccess(List<SearchTerm> terms) {
                all.addAll(terms);
            }

            @Override
            public void onError(int statusCode) {
            }
        });
        // Both terms must have arrived before a single term is looked up.
        waitFor(() -> all.size() == 2);
        SearchTerm[] found = {null};
        ItemLoader.loadItemByName(app, "GROUPS", term -> found[0] = term);
        waitFor(() -> found[0] != null);
        // The GROUPS target must map to the network's own word, "Teams".
        assertEquals("Teams", found[0].getTerm());
    }
}
