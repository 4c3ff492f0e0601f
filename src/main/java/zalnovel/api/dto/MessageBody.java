package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Simple DTO that represents a message body.
 */
public class MessageBody {
    /**
     * The field is message in Java but serialized as body.
     */
    @JsonProperty("body")
    private String message;

    /**
     * No-argument constructor for JSON deserialization.
     */
    public MessageBody() {
    }

    public MessageBody(String message) {
        this.message = message;
    }
}
