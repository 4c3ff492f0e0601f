/*
 * Models a poll that Jackson reads from JSON and that Android passes between components as a
 * Parcelable. Jackson fills the annotated fields directly, but the resource object goes through
 * setResource, which looks up the owning group in the local ActiveAndroid table. writeToParcel and
 * the Parcel constructor must use the same field order: id, title, description, an expiration flag
 * with its millisecond time, the voted flag, the vote count, then the options. Group and owner are
 * not written to the parcel, so a rebuilt Poll has both as null.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Poll implements Parcelable {

    /**
     * Required by the Parcelable contract to rebuild Poll instances from a Parcel.
     */
    public static final Creator<Poll> CREATOR = new ResourceCreator();

    /**
     * Jackson does not bind this field; only setResource sets it, and only when the resource type
     * is group.
     */
    @JsonIgnore
    private GroupDefault group;

    @JsonProperty("id")
    private int remoteId;

	@JsonProperty("title")
    private String title;

	@JsonProperty("description")
	private String description;

	/**
	 * A null value means the poll never expires: isExpired returns false and the parcel stores a 0
	 * flag instead of a time.
	 */
	@JsonProperty("expirationDate")
    private Date expirationDate;

	@JsonProperty("hasVoted")
	private boolean voted;

	@JsonProperty("voteCount")
	private int voteCount;

    @JsonProperty("optionList")
    private List<PollOption> pollOptions;

    @JsonProperty("owner")
    private User user;

    public Poll() {
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }



    public String getDescription() {
        return description;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public GroupDefault getGroup() {
        return group;
    }

    public List<PollOption> getPollOptions() {
        return pollOptions;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public String getTitle() {
        return title;
    }

    public User getUser() {
        return user;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public boolean isExpired() {
        // Compares against the device clock, and after is strict, so a poll whose expiration
        // equals the current instant is not yet expired.
        return expirationDate != null && new Date().after(expirationDate);
    }

    public boolean isVoted() {
        return voted;
    }

    @JsonProperty("resource")
	void setResource(JsonNode node) {
		// Both keys must be present; otherwise group keeps its current value, which is null on a
		// newly built Poll.
		if (node.has("resourceId") && node.has("type")) {
			final String type = node.get("type").asText();
			// Only the group type is resolved, and any other resource type leaves group unchanged.
			if ("group".equals(type)) {
				final int id = node.get("resourceId").asInt();
                // Runs a synchronous query on the local database during deserialization; for
                // example, a resourceId of 7 selects the stored row whose groupId is 7.
                group = new Select().from(GroupDefault.class)
						.where("groupId = ?", id)
						.executeSingle();
			}
		}
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRemoteId());
        dest.writeString(getTitle());
        dest.writeString(getDescription());

        // An int flag comes before the optional time so the reader knows whether a long follows;
        // for null, writing only the 0 flag keeps writer and reader in step.
        if (getExpirationDate() != null) {
            dest.writeInt(1);
            dest.writeLong(expirationDate.getTime());
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(isVoted() ? 1 : 0);
        dest.writeInt(getVoteCount());
        // The options are written last as a typed list, and the Parcel constructor reads them back
        // with PollOption.CREATOR.
        dest.writeTypedList(pollOptions);
    }

    public Poll(@NonNull Parcel in) {
        this();

        setRemoteId(in.readInt());
        setTitle(in.readString());
        setDescription(in.readString());

        // This must match the flag from writeToParcel; when it is 0, no long is read and
        // expirationDate stays null.
        int hasExpirationDate = in.readInt();

        if (hasExpirationDate == 1) {
            expirationDate = new Date(in.readLong());
        }

        setVoted(in.readInt() == 1);
        setVoteCount(in.readInt());

        // readTypedList fills an existing list, so a new list is created first; the 2 only sets
        // the initial capacity.
        pollOptions = new ArrayList<>(2);
        in.readTypedList(pollOptions, PollOption.CREATOR);
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
