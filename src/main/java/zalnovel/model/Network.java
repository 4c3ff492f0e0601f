/*
 * Stores a social network entry from JSON in the Network table. toContentValues gives the same
 * column mapping for raw inserts or updates.
 */
package zalnovel.model;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

@Table(name = "Network", id = "_id")
public class Network extends Model {

    /**
     * The JSON "url" is stored in the "remoteId" column, while the remoteId field below goes to
     * the "nid" column. Both the annotations and toContentValues use this mapping.
     */
    @Column(name = "remoteId")
    @JsonProperty("url")
    private String url;

    @Column(name = "name", notNull = true)
    @JsonProperty("name")
    private String name;

    @Column(name = "nid", notNull = true)
    @JsonProperty("nid")
    private String remoteId;

    public Network() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("remoteId", getUrl());
        values.put("nid", getRemoteId());
        values.put("name", getName());
        return values;
    }
}
