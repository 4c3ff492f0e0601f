/*
 * Holds a post's creation date and raw body from JSON, and turns the body into display text once,
 * then caches it.
 */
package zalnovel.api.dto;

import android.content.Context;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.social.PostHelper;

import java.util.Date;

public class Post2 {
    @JsonProperty("create_at")
    protected Date createdAt;

    @JsonProperty("body")
    protected String body;

    /**
     * Skipped by JSON mapping and filled lazily by getSpannedBody.
     */
    @JsonIgnore
    private Spanned cachedBody;

    public Spanned getSpannedBody(Context context) {
        // The first call formats the body with its context; later calls return the cached result,
        // even if they pass a different context.
        if (cachedBody == null) {
            cachedBody = PostHelper.toSpanned(PostHelper.formatContent(context, body));
        }
        return cachedBody;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
