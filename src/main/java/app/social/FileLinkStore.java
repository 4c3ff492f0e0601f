/*
 * Reads the file links stored against a local post, and turns one link into the JSON object that
 * PostRepository2.publishPost puts in its fileLinks array.
 */
package app.social;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.model.FileLink;

public class FileLinkStore {

    public static List<FileLink> findFileLinks(long id) {
        // id is the post's local row id, which publishPost passes as post.getId(); no matching
        // rows gives an empty list.
        return new Select().from(FileLink.class).where("post_id = ?", id).execute();
    }

    public static JSONObject fileLinkToJson(@NonNull FileLink fileLink) throws JSONException {
        JSONObject json = new JSONObject();
        // The "id" key carries the drive id, not a local id. With org.json, a getter that returns
        // null leaves its key out of the object.
        json.put("id", fileLink.getDriveId());
        json.put("mimeType", fileLink.getMimeType());
        json.put("title", fileLink.getTitle());
        json.put("description", fileLink.getDescription());
        json.put("iconLink", fileLink.getIconLink());
        json.put("selfLink", fileLink.getSelfLink());
        json.put("embedLink", fileLink.getEmbedLink());
        json.put("origin", fileLink.getOrigin());
        return json;
    }
}
