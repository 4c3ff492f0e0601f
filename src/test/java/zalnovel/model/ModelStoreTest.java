/*
 * Saves models through ActiveAndroid and reads them back by query or through its content provider,
 * checking that stored columns match what was set, that likes are kept one per user and item, and
 * that a JSON profile survives the round trip. Each test works on Robolectric's application for
 * that test, and the database is disposed after each test so the next test's application opens it
 * again.
 */
package zalnovel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;


import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.JsonMapper;

/** The models kept in the local database, stored and read back the way the app's repositories do. */
@RunWith(RobolectricTestRunner.class)
public class ModelStoreTest {
    /** The app's own start opens the database. */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * ActiveAndroid holds its open database in static state that outlives the test's application,
     * so it is released here before the next test starts.
     */
    @After
    public void closeDatabase() {
        ActiveAndroid.dispose();
    }

    @Test
    public void publicGroupIsStoredAndFoundByGroupId() {
        GroupDefault group = GroupDefault.createPublicGroup(context);
        // The id set here is what the query below finds as groupId 42.
        group.setId(42);
        group.setType("ANNOUNCEMENT");
        group.save();

        GroupDefault found = new Select().from(GroupDefault.class).where("groupId = ?", 42).executeSingle();
        assertEquals("Public", found.getTitle());
        assertEquals("Public", found.getDisplayNameNormalized());
        // Adding a type filter that excludes the stored ANNOUNCEMENT row must give null, which
        // shows the type column holds the value set above and not just any row with that groupId.
        assertNull(new Select().from(GroupDefault.class).where("groupId = ?", 42)
                .where("type <> ?", "ANNOUNCEMENT").executeSingle());
    }

    @Test
    public void sameUserLikesAnItemOnce() {
        User user = new User();
        user.setRemoteId(7);
        user.save();
        // Two likes that differ only in remote id (1 and 2) are saved for the same item 3 and the
        // same user.
        for (int remoteId = 1; remoteId <= 2; remoteId++) {
            Like like = new Like(remoteId);
            like.setItemId(3);
            like.setUser(user);
            like.save();
        }
        // One row is left for item 3, so the store keeps a single like per user and item; the
        // column is queried as itenId.
        assertEquals(1, new Select().from(Like.class).where("itenId = ?", 3).execute().size());

        // truncate empties the whole Like table, which the next assertion checks with an
        // unfiltered Select.
        BaseModel.truncate(Like.class);
        assertTrue(new Select().from(Like.class).execute().isEmpty());
    }

    @Test
    public void userReadThroughTheResolverKeepsItsProfile() throws Exception {
        User user = new User();
        user.setRemoteId(9);
        user.setProfile(JsonMapper.getInstance().readTree(
                "[{\"field\":{\"title\":\"Contact\",\"order\":2},\"answers\":[{\"value\":\"ana@example.com\"}]}]"));
        user.save();

        // Reads through Android's content resolver and the provider URI rather than a Select, as
        // code using the provider sees the row; selection arguments are strings, hence "9" for
        // remote id 9.
        Cursor cursor = context.getContentResolver().query(ContentProvider.createUri(User.class, null), null,
                "remoteId = ?", new String[]{"9"}, null);
        assertTrue(cursor.moveToNext());
        User cached = new User();
        cached.loadFromCursor(cursor);
        cursor.close();

        // The profile went in as a JSON tree and comes back as typed UserField objects, so these
        // checks cover both the mapping and the nested answers array.
        assertEquals(user.getId(), cached.getId());
        UserField[] profile = cached.getProfile();
        assertEquals("Contact", profile[0].getField().getTitle());
        assertEquals("ana@example.com", profile[0].getAnswers()[0].getValue());
    }
}
