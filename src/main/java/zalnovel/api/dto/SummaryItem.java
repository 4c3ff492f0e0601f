package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read-only; fields are filled by Jackson and have no setters.
 */
public class SummaryItem {

    /**
     * Stays 0 when the JSON has no count field.
     */
    @JsonProperty("count")
    private int count;

    @JsonProperty("id")
    private int id;

    @JsonProperty("photo")
    private String photo;

    @JsonProperty("title")
    private String title;

    /**
     * Gets the number related to the {@code SummaryItem}.
     * @return the count.
     */
    public int getCount() {
        return count;
    }

    /**
     * The ID for this summary item.
     * @return the ID
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the photo of this summary item.
     * @return the photo
     */
    public String getPhoto() {
        return photo;
    }

    /**
     * Gets the title of this summary item.
     * @return the title.
     */
    public String getTitle() {
        return title;
    }
}
