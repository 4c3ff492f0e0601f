/*
 * Jackson-bound wrapper that reads only a string id from a JSON object.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IdHolder {

    @JsonProperty("id")
    private String id;

    public String getId() {
        return id;
    }
}
