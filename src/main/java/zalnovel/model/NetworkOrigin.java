/*
 * Describes where a network comes from, read from JSON and stored in network_origin. It extends
 * ActiveAndroid's Model directly, so the setInternalId helper does not apply to it.
 */
package zalnovel.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@Table(name = "network_origin", id = "_id")
public class NetworkOrigin extends com.activeandroid.Model {
    /**
     * Is unique with REPLACE, so saving an origin with an id that is already stored replaces that
     * row instead of adding a second one.
     */
    @Column(name = "remoteId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @JsonProperty("id")
    private String remoteId;

    @Column(name = "name")
    @JsonProperty("name")
    private String name;

    @Column(name = "url")
    @JsonProperty("url")
    private String url;

    /**
     * Starts as an empty list, so getSynonyms returns an empty list rather than null when the JSON
     * has no "synonyms" key.
     */
    @Column(name = "synonyms")
    @JsonProperty("synonyms")
    private List<String> synonyms = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<String> getSynonyms() {
        return synonyms;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getUrl() {
        return url;
    }
}
