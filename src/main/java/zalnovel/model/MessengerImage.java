/*
 * Holds the "android" string read from a JSON images object.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MessengerImage {
    @JsonProperty("android")
    private String android;

    public String getAndroid() {
        return android;
    }
}
