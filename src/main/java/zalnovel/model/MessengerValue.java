package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The messenger of a contact: its name, its icon and the link template that holds the contact.
 */
public class MessengerValue {
    @JsonProperty("name")
    private String name;

    /**
     * A nested object is null when its key is absent, so check it before calling getTemplate or
     * getUrl.
     */
    @JsonProperty("messenger")
    private Messenger messenger;

    @JsonProperty("icon")
    private Icon icon;

    public String getName() {
        return name;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public Icon getIcon() {
        return icon;
    }

    public static class Messenger {
        @JsonProperty("template")
        private String template;

        public String getTemplate() {
            return template;
        }
    }

    public static class Icon {
        @JsonProperty("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
