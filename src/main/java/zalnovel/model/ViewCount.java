/*
 * Records that a user viewed an activity, with a flag saying whether the record has been synced.
 * activity_id is unique with IGNORE on conflict, so inserting a second row for the same activity
 * keeps the first row.
 */
package zalnovel.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "view_count")
public class ViewCount extends Model {

    @Column(name = "activity_id", unique = true, onUniqueConflict = Column.ConflictAction.IGNORE)
    private int activityId;

    @Column(name = "user_id")
    private int userId;

    @Column(name = "sync")
    private boolean synced;

    /**
     * synced starts false in both constructors.
     */
    public ViewCount() {
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Argument order is user id first, then activity id.
     */
    public ViewCount(int userId, int activityId) {
        this.userId = userId;
        this.activityId = activityId;
    }
}
