/*
 * Holds one messenger entry from JSON: a question, a value, and nested messenger, image and action
 * objects. Only the value and the messenger object have getters here.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserMessenger {

    @JsonProperty("question")
    private String question;

    @JsonProperty("value")
    private String value;

    @JsonProperty("messenger")
    private MessengerValue userMessengerValue;

    @JsonProperty("images")
    private MessengerImage userMessengerImage;

    @JsonProperty("actions")
    private MessengerLink userMessengerLink;

    public MessengerValue getUserMessengerValue() {
        return userMessengerValue;
    }

    public String getValue() {
        return value;
    }
}
