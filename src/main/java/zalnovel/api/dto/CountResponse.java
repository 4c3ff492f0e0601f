/*
 * Holds the single count read from a JSON reply, such as the notification summary.
 */
package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CountResponse {
    @JsonProperty("count")
    protected int count;

    public int getCount() {
        return count;
    }
}
