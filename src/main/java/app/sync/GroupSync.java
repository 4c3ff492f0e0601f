/*
 * Reads group JSON that holds its groups in an "items" array, and either returns them or stores
 * them in the local database. parseGroups turns any exception into an empty list. syncGroups lets
 * parse errors through and writes every group in one ActiveAndroid transaction, matching stored
 * rows by groupId.
 */
package app.sync;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.JsonNode;

import app.util.JsonMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import zalnovel.model.GroupDefault;

public class GroupSync {

    public static List<GroupDefault> parseGroups(final InputStream inputStream) {
        try {
            final JsonNode parent = JsonMapper.getInstance().readTree(inputStream);
            return JsonMapper.getInstance().convertValue(parent.get("items"), new GroupListRefParse());
        } catch (Exception e) {
            // Any exception while reading the stream or converting the items gives an empty list
            // rather than an error.
            return Collections.emptyList();
        }
    }

    public static void syncGroups(final InputStream inputStream, final JsonMapper mapper)
            throws IOException, RemoteException, OperationApplicationException {

        final JsonNode parent       = mapper.readTree(inputStream);
        final int      validResults = parent.get("count").intValue();

        // With a count of zero or less, nothing is converted and the database is left untouched.
        if (validResults > 0) {
            final List<GroupDefault> groups = mapper.convertValue(parent.get("items"), new GroupListRefSync());
            try {
                ActiveAndroid.beginTransaction();
                for (GroupDefault newGroup : groups) {
                    final GroupDefault oldGroup = new Select()
                            .from(GroupDefault.class)
                            .where("groupId = ?", newGroup.getGroupId())
                            .executeSingle();
                    // An existing row with the same groupId lends its id and photo id to the
                    // incoming group, so the fresh server data reuses that stored identity and
                    // keeps the locally held photo id.
                    if (oldGroup != null) {
                        newGroup.setInternalId(oldGroup.getId());
                        newGroup.setPhotoId(oldGroup.getPhotoId());
                    }
                    newGroup.save();
                }
                // This runs only after every save has finished; an exception from any save skips
                // it, so endTransaction rolls back all of them.
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }
}
