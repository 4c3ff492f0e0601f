/*
 * Stores users parsed from server JSON in the local user table through the content provider, using
 * remoteId to choose between updating a stored row and creating a new one. saveUser handles the
 * signed-in user and passes changed or new users to SessionManager.saveCurrentUser.
 * saveUserForNetwork handles post authors and links newly inserted users to a network in the
 * UserNetwork table.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;

import app.util.JsonMapper;

import java.io.IOException;
import java.io.InputStream;

import zalnovel.core.SessionManager;
import zalnovel.model.User;
import zalnovel.model.UserNetwork;

public class UserSync {
    public static User saveUser(final InputStream inputStream,
                                final @NonNull Context context,
                                final JsonMapper mapper)
            throws IOException {

        final ContentResolver resolver = context.getContentResolver();
        final User    user     = mapper.readValue(inputStream, User.class);
        // A missing user or a remoteId of 0 or less skips all storage, and the parsed value is
        // returned as is.
        if (user != null && user.getRemoteId() > 0) {
            final Uri    uri      = ContentProvider.createUri(User.class, null);
            final Cursor cursor   = resolver.query(uri, null, "remoteId = ?",
                    new String[]{String.valueOf(user.getRemoteId())}, null);
            if (cursor != null && cursor.moveToNext()) {
                final User cachedUser = new User();
                cachedUser.loadFromCursor(cursor);

                // An unchanged stored user writes nothing. A changed one is given the stored row
                // id and the logged flag before it goes to the session.
                if (!user.equals(cachedUser)) {
                    user.setLogged(true);
                    user.setId(cachedUser.getId());
                    SessionManager.saveCurrentUser(context, user);
                }
                cursor.close();
            } else {
                user.setLogged(true);
                SessionManager.saveCurrentUser(context, user);
            }
            resolver.notifyChange(uri, null, false);
        }
        // The returned user carries the stored id only when it differed from the cached row.
        return user;
    }

    public static User saveUserForNetwork(final @NonNull Context context, final User user,
                                           final long networkId) {

        final ContentResolver   resolver = context.getContentResolver();
        // A null user gives null back, and a user with remoteId 0 or less comes back unchanged
        // without being stored.
        if (user != null && user.getRemoteId() > 0) {
            final Uri       uri      = ContentProvider.createUri(User.class, null);
            final Uri       netUserUri = ContentProvider.createUri(UserNetwork.class, null);
            final Cursor    cursor   = resolver.query(uri, null, "remoteId = ?",
                    new String[]{String.valueOf(user.getRemoteId())}, null);
            if (cursor != null && cursor.moveToNext()) {
                final User cachedUser = new User();
                cachedUser.loadFromCursor(cursor);
                if (!user.equals(cachedUser)) {
                    // A signed-in stored user is saved through ActiveAndroid with its id and
                    // logged flag, then refreshed in the session. Any other stored user is
                    // overwritten in place by the content resolver.
                    if (cachedUser.isLogged()) { //If is logged use ActiveAndroid to save
                        user.setLogged(true);
                        user.setId(cachedUser.getId());
                        user.save();
                        SessionManager.saveCurrentUser(context, user);
                    } else {
                        resolver.update(uri, user.toContentValues(), "_id = ?",
                                new String[]{String.valueOf(cachedUser.getId())});
                    }
                }
                cursor.close();
                resolver.notifyChange(uri, null, false);
                // Reloading by the cached id returns the row as it now stands, whichever branch
                // wrote it.
                return Model.load(User.class, cachedUser.getId());
            }

            // Only newly inserted users get a UserNetwork link; an existing user found above is
            // not linked again to this network.
            final Uri userUri = resolver.insert(uri, user.toContentValues());
            if (userUri == null) {
                return null;
            }
            final long userId = ContentUris.parseId(userUri);
            final ContentValues values = new ContentValues();
            values.put("network", networkId);
            values.put("user", userId);
            resolver.insert(netUserUri, values);
            resolver.notifyChange(uri, null, false);

            if (cursor != null) {
                cursor.close();
            }

            return Model.load(User.class, userId);
        }
        return user;
    }
}
