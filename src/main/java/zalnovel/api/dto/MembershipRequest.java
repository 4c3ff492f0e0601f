/*
 * Builds a JSON body carrying only a member's remote user id, taken from a Membership.
 */
package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MembershipRequest {
    @JsonProperty("userId")
    private int userId;

    /**
     * The no-arg form leaves userId at 0.
     */
    public MembershipRequest() {
    }

    public MembershipRequest(Membership member) {
        this.userId = member.getUser().getRemoteId();
    }
}
