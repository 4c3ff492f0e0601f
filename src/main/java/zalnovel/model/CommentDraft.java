/*
 * Locally stored comment text keyed by activity. activity_id is unique with REPLACE, so saving a
 * second draft for the same activity overwrites the first, and at most one row exists per
 * activity.
 */
package zalnovel.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "comment_draft")
public class CommentDraft extends com.activeandroid.Model {
    @Column(name = "activity_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    protected int activityId;

    @Column(name = "body")
    protected String body;

    public CommentDraft() {
    }

    public CommentDraft(int activityId, String body) {
        super();

        this.setActivityId(activityId);
        this.setBody(body);
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
