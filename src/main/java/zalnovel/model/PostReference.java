/*
 * Jackson-bound reference from a numeric id to its Post activity, with the meta object kept as an
 * untyped JsonNode. The activity can be replaced after binding.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class PostReference {

    @JsonProperty("id")
    private int remoteId;

    @JsonProperty("activity")
    private Post activity;

    @JsonProperty("meta")
    private JsonNode meta;

    public Post getActivity() {

        return activity;
    }

    public JsonNode getMeta() {
        return meta;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setActivity(Post activity) {

        this.activity = activity;
    }
}
