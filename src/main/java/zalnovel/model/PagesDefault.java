/*
 * Holds a page read from JSON, which can nest a parent page and a list of sub-pages recursively.
 * Only pageId has a column, so saving keeps just the id. Every other field lives only in memory.
 */
package zalnovel.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@Table(name = "PagesDefault", id = "_id")
public class PagesDefault  extends BaseModel implements Serializable {
    @Column(name = "id")
    @JsonProperty("id")
    private int pageId;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("picture")
    private String picture;

    @JsonProperty("createdBy")
    private User user;

    /**
     * Is ignored by JSON and has no column or accessor here.
     */
    @JsonIgnore
    private String displayNameNormalized;

    @JsonProperty("parentPage")
    private PagesDefault parentPage;

    @JsonProperty("createdAt")
    private String createdAt;

    @JsonProperty("subPages")
    private List<PagesDefault> subpages;

    public String getDescription() {
        return description;
    }

    public int getPageId() {
        return pageId;
    }

    public String getPicture() {
        return picture;
    }

    public List<PagesDefault> getSubpages() {
        return subpages;
    }

    public String getTitle() {
        return title;
    }
}
