/*
 * Holds a share event read from JSON, mapping share_date and user to the DatedUserEvent accessors
 * so the base formatDate applies.
 */
package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import zalnovel.model.User;

public class ShareEvent extends DatedUserEvent {
    @JsonProperty("share_date")
    private Date shareDate;

    @JsonProperty("user")
    private User user;

    @Override
    public Date getDate() {
        return shareDate;
    }

    @Override
    public User getUser() {
        return user;
    }
}
