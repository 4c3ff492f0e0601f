/*
 * Holds one user's membership in a group as read from JSON, with admin flags and a status.
 * Equality and hashing depend only on the user, so two memberships of the same user match under
 * equals whatever their group or flags.
 */
package zalnovel.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import zalnovel.model.GroupDefault;
import zalnovel.model.User;

public class Membership {
    @JsonProperty("group")
    private GroupDefault groupDefault;

    @JsonProperty("user")
    private User user;

    @JsonProperty("isGroupAdmin")
    private boolean groupAdmin;

    @JsonProperty("memberAdmin")
    private boolean memberAdmin;

    @JsonProperty("memberStatus")
    private String memberStatus;

    public GroupDefault getGroup() {
        return groupDefault;
    }

    public User getUser() {
        return user;
    }

    public boolean isGroupAdmin() {
        return groupAdmin;
    }

    public boolean isMemberAdmin() {
        return memberAdmin;
    }

    @Override
    public boolean equals(Object obj) {
        // Group, flags and status are ignored. If the other membership has a null user,
        // getUser().equals throws NullPointerException.
        return obj instanceof Membership && ((Membership) obj).getUser().equals(getUser());
    }

    @Override
    public int hashCode() {
        // Hashes only the user, to stay consistent with equals; a null user throws here.
        return user.hashCode();
    }

    public void setMemberAdmin(boolean memberAdmin) {
        this.memberAdmin = memberAdmin;
    }
}
