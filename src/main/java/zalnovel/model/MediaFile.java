/*
 * Jackson-bound description of an uploaded media file, including its owner, size, type and a map
 * of alternative renditions keyed by size label. getPreferredUrl chooses which address to load.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.HashMap;

@SuppressWarnings("unused")
public class MediaFile {

    @JsonProperty("createdAt")
    private Date createdAt;

    @JsonProperty("id")
    private int id;

    @JsonProperty("label")
    private String label;

    @JsonProperty("alternatives")
    private HashMap<String, String> alternatives;

    @JsonProperty("owner")
    private User owner;

    @JsonProperty("size")
    private int size;

    @JsonProperty("type")
    private String type;

    @JsonProperty("url")
    private String url;

    /***
     * Obtem o formato de media correto
     *
     * @return String com a url
     */
    public String getPreferredUrl() {

        // With no alternatives at all, the original url is used.
        if(alternatives == null || alternatives.isEmpty()){
            return url;
        }

        // The 320x240 rendition wins over 640x480. For example, a map holding both returns the
        // 320x240 value, a map holding only 640x480 returns that value, and a map with neither key
        // falls back to url.
        if(alternatives.get("320x240") != null){

            return alternatives.get("320x240");

        } else if(alternatives.get("640x480") != null){

            return alternatives.get("640x480");

        } else {

            return url;

        }
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public User getOwner() {
        return owner;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }


}
