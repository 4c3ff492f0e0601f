/*
 * Jackson-bound preview of a shared link, with its id, images, title, summary and addresses as
 * read from JSON. The lastAccess and symbolclass fields are bound but have no accessor, and url is
 * the only field with a setter.
 */
package zalnovel.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LinkPreview {

    @JsonProperty("id")
    private String id;

    @JsonProperty("image")
    private String image;

    @JsonProperty("lastAccess")
    private String lastAccess;

    @JsonProperty("link")
    private String link;

    @JsonProperty("sourceUrl")
    private String sourceUrl;

    @JsonProperty("symbolclass")
    private String symbolclass;

    @JsonProperty("summary")
    private String summary;

    @JsonProperty("thumbnail")
    private String thumbnail;

    @JsonProperty("title")
    private String title;

    @JsonProperty("url")
    private String url;

    public LinkPreview() {
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A null title and an empty title both count as absent.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }


    public void setUrl(String url) {
        this.url = url;
    }
}
