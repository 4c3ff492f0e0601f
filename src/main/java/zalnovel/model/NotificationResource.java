package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The resource a notification leads to; its type key routes the tap.
 */
public class NotificationResource {
    /**
     * The JSON key "type" fills typeKey.
     */
    @JsonProperty("type")
    private String typeKey;

    /**
     * A primitive int, so a missing id reads as 0.
     */
    @JsonProperty("id")
    private int id;

    public String getTypeKey() {
        return typeKey;
    }

    public int getId() {
        return id;
    }
}
