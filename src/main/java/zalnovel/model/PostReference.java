package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reference to a post by id, optionally with the full activity attached.
 */
public class PostReference {

    @JsonProperty("id")
    private int remoteId;

    @JsonProperty("activity")
    private Post activity;

    public Post getActivity() {

        return activity;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setActivity(Post activity) {

        this.activity = activity;
    }
}
