/*
 * Keeps two server-driven tables in step through the content provider: the color theme stored for
 * a network, and the list of known networks. saveTheme updates or inserts one theme row keyed by
 * network id and returns it reloaded through ActiveAndroid. syncNetworks compares the stored
 * networks with the server list by URL and applies the updates, deletes and inserts as one batch.
 */
package app.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.fasterxml.jackson.databind.JsonNode;

import app.util.AccountLogout;
import app.util.JsonMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import zalnovel.model.Network;
import zalnovel.model.Theme;

public class ThemeNetworkSync {

    public static Theme saveTheme(final String jsonResponse, final Network network, final ContentResolver contentResolver,
                                  final JsonMapper mapper)
            throws IOException, RemoteException, OperationApplicationException {

        final JsonNode parent = mapper.readTree(jsonResponse);
        final Theme theme     = mapper.convertValue(parent.get("colors"), Theme.class);

        final Uri    uri  = ContentProvider.createUri(Theme.class, null);
        final Cursor cursor = contentResolver.query(uri, null, "network = ?", new String[]{String.valueOf(network.getId())}, null);

        // Only the first stored row for the network is read. It is updated only when its colors
        // differ, but a change is announced either way.
        if (cursor != null && cursor.moveToNext()) {
            final Theme cachedTheme = new Theme();
            cachedTheme.loadFromCursor(cursor);

            if (!theme.hasSameColors(cachedTheme)) {
                theme.setNetwork(network);
                contentResolver.update(uri, theme.toContentValues(), "_id = ?", new String[]{String.valueOf(cachedTheme.getId())});
            }
            cursor.close();
            contentResolver.notifyChange(uri, null, false);
            // The stored id is reloaded, so the returned theme reflects the row after any update.
            return Model.load(Theme.class, cachedTheme.getId());
        } else {
            theme.setNetwork(network);
            final Uri themeUri = contentResolver.insert(uri, theme.toContentValues());
            // A null insert URI means the provider did not create the row, and null is returned.
            if (themeUri == null) {
                return null;
            }
            final long themeId = ContentUris.parseId(themeUri);
            contentResolver.notifyChange(uri, null, false);
            return Model.load(Theme.class, themeId);
        }
    }

    public static ArrayList<Network> syncNetworks(final InputStream inputStream, final ContentResolver contentResolver,
                                                  final JsonMapper mapper)
            throws IOException, RemoteException, OperationApplicationException {

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final ArrayList<Network> newNetworks      = new ArrayList<>();
        final JsonNode parent       = mapper.readTree(inputStream);
        // An empty response maps to an empty list; the cast relies on Jackson building an
        // ArrayList for a List target.
        final ArrayList<Network> remoteNetworks = parent.size() > 0 ? (ArrayList<Network>) mapper.convertValue(parent, new NetworkListTypeRef()) : newNetworks;
        // The copy is taken before matching removes entries, so the full server list is returned.
        final ArrayList<Network> copyOfNetworks = new ArrayList<Network>(remoteNetworks);
        final Uri                uri        = ContentProvider.createUri(Network.class, null);

        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        // Update or delete the stored networks; the remote ones left over get inserted afterwards
        if (cursor != null) {

            while (cursor.moveToNext()) {
                final Network network = new Network();
                network.loadFromCursor(cursor);
                // Networks are matched by URL. Example: stored A and B, server B and C. B gets an
                // update if its name changed, A is deleted, and C is left over and inserted below.
                int position = AccountLogout.indexOfNetwork(remoteNetworks, network.getUrl());
                if (position >= 0) {
                    final Network remoteNetwork = remoteNetworks.get(position);
                    // An update, which also writes the remote id, is issued only when the name
                    // differs.
                    if (!network.getName().equals(remoteNetwork.getName())) {
                        operations.add(ContentProviderOperation.newUpdate(uri)
                                .withSelection("_id = ?", new String[] { String.valueOf(network.getId()) })
                                .withValue("name", remoteNetwork.getName())
                                .withValue("nid", remoteNetwork.getRemoteId())
                                .build());
                    }
                    // Removing each match leaves only the networks the database lacks in
                    // remoteNetworks.
                    remoteNetworks.remove(position);
                } else {
                    operations.add(ContentProviderOperation.newDelete(uri)
                            .withSelection("_id = ?", new String[] { String.valueOf(network.getId()) })
                            .build());
                }
            }
            cursor.close();
        }
        for (Network remoteNetwork : remoteNetworks) {
            operations.add(ContentProviderOperation.newInsert(uri).withValues(remoteNetwork.toContentValues()).build());
        }
        try {
            // An OperationApplicationException from the batch is caught and dropped, so the change
            // notice and the returned list still follow.
            contentResolver.applyBatch("zalnovel.sampleclient", operations);
        } catch (OperationApplicationException ignored) {
        }
        contentResolver.notifyChange(uri, null, false);
        return copyOfNetworks;
    }
}
