/*
 * Holds a like event read from JSON. Its like_date and user feed the DatedUserEvent accessors used
 * for formatting.
 */
package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import zalnovel.model.User;

public class LikeEvent extends DatedUserEvent {
    @JsonProperty("like_id")
    private int likeId;
    @JsonProperty("like_date")
    private Date likeDate;
    @JsonProperty("user")
    private User user;

    @Override
    public Date getDate() {
        return likeDate;
    }

    @Override
    public User getUser() {
        return user;
    }
}
