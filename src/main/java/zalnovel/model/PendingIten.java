/*
 * Queues work on an item, stored in the PendingIten table and keyed by item id and a type string,
 * and counts how often the work has been retried. Callers increment the count after each failed
 * attempt and use canRetry to decide whether to try again. Nothing is read from JSON.
 */
package zalnovel.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "PendingIten", id = "_id")
public class PendingIten extends BaseModel {
    @Column(name = "itenId")
    private long itemId;

    @Column(name = "type")
    private String type;

    @Column(name = "retryCount")
    private int retryCount;

    public void setItemId(long itenId) {
        this.itemId = itenId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Changes only the in-memory count. The row must be saved again for the new count to survive a
     * restart.
     */
    public void incrementRetryCount() {
        retryCount++;
    }

    public long getItemId() {
        return itemId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getType() {
        return type;
    }

    /**
     * Allows attempts while the count is 0 through 9. After ten increments from zero, this returns
     * false.
     */
    public boolean canRetry() {
        return getRetryCount() < 10;
    }

    @Override
    public String toString() {
        return "PendingIten{" +
                "itenId=" + itemId +
                ", type='" + type + '\'' +
                ", retryCount=" + retryCount +
                ", id=" + getId() +
                '}';
    }
}
