/*
 * Models a single poll choice. Jackson maps it to JSON, ActiveAndroid column annotations map it to
 * a table, and Parcels carry it between components. Identity is the remote id alone, because
 * equals and hashCode ignore value and vote count. calculatePercent turns the option's votes into
 * a whole percentage of its poll's total.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PollOption implements Parcelable {


    public static final Creator<PollOption> CREATOR = new PollOptionCreator();

	/**
	 * The column is unique, and a conflicting insert is ignored, so the row already stored with
	 * that remote id is kept.
	 */
	@Column(name = "remote_id", onUniqueConflict = Column.ConflictAction.IGNORE, unique = true)
	@JsonProperty("id")
    private int remoteId;

	@Column(name = "value")
	@JsonProperty("value")
    private String value;

	@Column(name = "vote_count")
	@JsonProperty("voteCount")
    private int voteCount;

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PollOption)) {
            return false;
        }

        final PollOption other = (PollOption) obj;

        // Equality depends only on remoteId, so two options with different text or counts are
        // equal when their ids match.
        return other.getRemoteId() == getRemoteId();
    }

    public PollOption() {
    }

    public int getRemoteId() {
        return remoteId;
    }

    public String getValue() {
        return value;
    }

    public int getVoteCount() {
        return voteCount;
    }

    @Override
    public int hashCode() {
        // Returns remoteId so the hash stays consistent with equals.
        return remoteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, int must match the reads in the Parcel constructor.
        dest.writeInt(getRemoteId());
        dest.writeString(getValue());
        dest.writeInt(getVoteCount());
    }

    public PollOption(@NonNull Parcel in) {
        this();

        setRemoteId(in.readInt());
        setValue(in.readString());
        setVoteCount(in.readInt());
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int calculatePercent(Poll poll) {
        // A poll with no votes returns 0 rather than dividing by zero.
        if (poll.getVoteCount() == 0) {
            return 0;
        }

        // Integer division truncates: 1 vote out of 3 gives 100 / 3 = 33.
        return (getVoteCount() * 100) / poll.getVoteCount();
    }
}
