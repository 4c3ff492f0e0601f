/*
 * Comment on a post, stored through ActiveAndroid and filled from JSON by Jackson. Likes arrive as
 * a JSON object whose "items" array is kept as raw text in one column. On first request that text
 * is parsed into Like objects, and each liker is looked up in the local user store. Both the
 * parsed list and the formatted body are cached on the instance. Equality uses the local row id,
 * not the remote id.
 */
package zalnovel.model;

import android.content.Context;
import android.text.Spanned;

import androidx.annotation.NonNull;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import app.social.PostHelper;
import app.social.UserRepository;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Comment", id = "_id")
public class Comment extends BaseModel {
    @Column(name = "remoteId", index = true)
    @JsonProperty("commentId")
    private int remoteId;

    @Column(name = "post", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    private Post post;

    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    @JsonProperty("user")
    private User user;

    @Column(name = "body")
    @JsonProperty("body")
    private String body;

    @Column(name = "date")
    @JsonProperty("date")
    private Date date;

    @Column(name = "likes")
    @JsonProperty("likes")
    private String likes;

    /**
     * Parsed likes, filled on the first successful getLikes call and never persisted.
     */
    private List<Like> cachedLikes = null;

    @JsonIgnore
    private Spanned spannedBody;

    public Comment() {
    }

    /**
     * Sets the local row id through BaseModel.setId, so this object compares equal to a loaded
     * comment with the same row id.
     */
    public Comment(Long id) {
        super();

        this.setId(id);
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The span is built from the raw body on the first call and reused afterwards.
     */
    public Spanned getFormattedBody(Context context) {
        if (this.spannedBody == null) {
            this.spannedBody = PostHelper.toSpanned(
                PostHelper.formatContent(context, this.body)
            );
        }

        return spannedBody;
    }

    /**
     * Only a successful parse is cached. Null or empty likes text returns a fresh empty list on
     * each call. A JSONException from any entry discards the whole list, is logged, and yields an
     * empty list.
     */
    public List<Like> getLikes(@NonNull Context context) {
        if (cachedLikes != null) {
            return cachedLikes;
        }

        try {
            if (this.likes != null && !this.likes.isEmpty()) {
                cachedLikes = parseLikes(context, this.likes);

                return cachedLikes;
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return new ArrayList<>();
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int getRemoteId() {
        return remoteId;
    }

    public Post getPost() {
        return post;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Comment)) {
            return false;
        }

        // A null row id counts as 0, so two unsaved comments compare equal and share hash 0.
        Long thisId = (getId() == null) ? 0 : getId();
        Long comparedId = (((Comment) obj).getId() == null) ? 0 : ((Comment) obj).getId();
        return thisId.equals(comparedId);
    }

    @Override
    public int hashCode() {
        return (getId() == null) ? 0 : getId().hashCode();
    }

    public User getUser() {
        return user;
    }

    @JsonProperty("likes")
    public void setLikes(JsonNode likes) throws Exception {
        // Only an object with an "items" member is stored. A bare array, or an object without
        // items, leaves the previous value in place.
        if(!likes.isArray() && likes.has("items")){
            this.likes = likes.get("items").toString();
        }
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setSpannedBody(Spanned spannedBody) {
        this.spannedBody = spannedBody;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    private ArrayList<Like> parseLikes(@NonNull Context context, String json) throws JSONException {
        ArrayList<Like> likes = new ArrayList<Like>();
        JSONArray jsonLikes = new JSONArray(json);

        for (int i = 0; i < jsonLikes.length(); i++) {
            JSONObject jsonLike = jsonLikes.getJSONObject(i);
            Like like = new Like();

            // The like's remote id is the last path segment of "self", so "a/b/42" gives 42.
            // Without "self" the id stays unset.
            if (jsonLike.has("self")) {
                String self = jsonLike.getString("self");
                like.setRemoteId(Integer.parseInt(self.substring(self.lastIndexOf('/') + 1)));
            }

            // Every entry needs user.userId or a JSONException ends parsing; the user is fetched
            // from the local repository by that id.
            like.setUser(UserRepository.findUserByRemoteId(
                context,
                jsonLike.getJSONObject("user").getInt("userId"))
            );
            likes.add(like);
        }

        return likes;
    }
}
