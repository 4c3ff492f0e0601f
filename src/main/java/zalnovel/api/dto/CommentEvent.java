/*
 * Holds a comment event read from JSON. It hands its date and user to DatedUserEvent, so it is
 * formatted with the base date format.
 */
package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import zalnovel.model.User;

public class CommentEvent extends DatedUserEvent {
    @JsonProperty("date")
    private Date date;

    @JsonProperty("commentId")
    private int commentId;

    @JsonProperty("user")
    private User user;



    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public User getUser() {
        return user;
    }
}
