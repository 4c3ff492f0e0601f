/*
 * Jackson-bound entry for one application as read from JSON. Every field except description has a
 * getter, and only the favorite flag has a setter, so the flag is the one value that can change
 * after binding.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Application {

    @JsonProperty("id")
    private long id;

    @JsonProperty("favorite")
    private boolean favorite;

    @JsonProperty("description")
    private String description;

    @JsonProperty("image")
    private String image;

    @JsonProperty("name")
    private String name;

    @JsonProperty("url")
    private String url;

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
