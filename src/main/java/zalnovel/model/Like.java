/*
 * Records one like on an item, read from JSON and stored in the Likes table. Equality and hashing
 * use the server like id.
 */
package zalnovel.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

@Table(name = "Likes", id = "_id")
public class Like  extends BaseModel {

    /**
     * Together with itemId this forms the "post_user" unique group with IGNORE, so a second like
     * by the same user on the same item is dropped on insert. Deleting the user cascades to their
     * likes.
     */
    @JsonProperty("user")
    @Column(name = "user", uniqueGroups = {"post_user"}, onUniqueConflicts = {Column.ConflictAction.IGNORE}, index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    private User user;

    /**
     * Is unique with REPLACE, so saving a like whose server id already exists overwrites the
     * stored row.
     */
    @JsonProperty("like_id")
    @Column(name = "remoteId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE, index = true)
    private int remoteId;

    /**
     * Neither itemId nor type is in JSON; Post.setLikes fills both with the post's local id and
     * class name.
     */
    @Column(name = "itenId", uniqueGroups = {"post_user"}, onUniqueConflicts = {Column.ConflictAction.IGNORE})
    private long itemId;

    @Column(name = "type")
    private String type;

    @Override
    public int getRemoteId() {
        return remoteId;
    }

    public Like(int id) {
        remoteId = id;
    }

    public Like() {

    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Likes with the same remote id count as equal no matter which user or item they hold, so sets
     * of likes collapse duplicates from repeated fetches.
     */
    @Override
    public int hashCode() {
        return getRemoteId();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Like)) {
            return false;
        }
        return ((Like) obj).getRemoteId() == getRemoteId();
    }

    public User getUser() {
        return user;
    }
}
