/*
 * Sends an analytics event when a search result is tapped, with the result's category label and
 * its id as JSON fields.
 */
package app.search;

import android.content.Context;

import androidx.annotation.NonNull;

import app.util.AnalyticsTracker;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.model.search.ActivityItem;
import zalnovel.model.search.CommentItem;
import zalnovel.model.search.FileItem;
import zalnovel.model.search.GroupItem;
import zalnovel.model.search.MemberItem;
import zalnovel.model.search.SearchItem;

public final class SearchResultLogger {
    public static void logResultClick(@NonNull Context context, @NonNull SearchItem searchItem) {
        try {
            String str;
            if (searchItem instanceof FileItem) {
                str = "Arquivo";
            } else if (searchItem instanceof MemberItem) {
                str = "Usuário";
            } else if (searchItem instanceof ActivityItem) {
                str = "Atividade";
            } else if (searchItem instanceof CommentItem) {
                str = "Comentário";
            } else if (searchItem instanceof GroupItem) {
                str = "Grupo";
            } else {
                // Any other item type gets a null label. org.json drops a key put with a null
                // value, so the event then has no category field.
                str = null;
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("ID categoria", str);
            // Files are identified by their URL, and every other type by getId.
            if (searchItem instanceof FileItem) {
                jSONObject.put("ID resultado", searchItem.getUrl());
            } else {
                jSONObject.put("ID resultado", searchItem.getId());
            }
            AnalyticsTracker.trackActionWithJson(context, "Resultado clicado", jSONObject);
        } catch (JSONException e) {
            // A JSON error is only logged, and the event is not sent.
            Logger.logException(e);
        }
    }
}
