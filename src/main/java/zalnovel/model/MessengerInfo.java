/*
 * Jackson-bound list of a user's messengers, with following and follower flags that are bound from
 * JSON but not exposed by any accessor.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MessengerInfo {

    @JsonProperty("messengers")
    private List<UserMessenger> messengers;

    @JsonProperty("isFollowing")
    private boolean isFollowing;

    @JsonProperty("isFollower")
    private boolean isFollower;

    public List<UserMessenger> getMessengers() {
        return messengers;
    }
}
