/*
 * Generic JSON page wrapper: items holds this page's entries, while count and total are read as
 * sent. M is fixed by the type each API method declares.
 */
package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PagedResponse<M> {

    @JsonProperty("count")
    private int count;

    @JsonProperty("items")
    private List<M> items;

    @JsonProperty("total")
    private int total;

    public int getCount() {
        return count;
    }

    public List<M> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
