/*
 * Scans every locally stored NetworkOrigin and, for the first whose synonyms contain the given id,
 * creates and saves a new Network copying its name, URL and remote id; it returns null when none
 * matches.
 */
package app.social;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;

import zalnovel.model.Network;
import zalnovel.model.NetworkOrigin;

/**
 * Resolve uma rede a partir das origens salvas localmente.
 */
public class NetworkResolver {
    public static Network findNetworkOrigin(@NonNull String networkId) {
        for (NetworkOrigin origin : new Select().from(NetworkOrigin.class).<NetworkOrigin>execute()) {
            if (origin.getSynonyms().indexOf(networkId) != -1) {
                Network network = new Network();
                network.setName(origin.getName());
                network.setUrl(origin.getUrl());
                network.setRemoteId(origin.getRemoteId());
                // A new object is saved on every match, so repeated lookups for the same id store
                // one new row per call.
                network.save();
                return network;
            }
        }
        return null;
    }
}
