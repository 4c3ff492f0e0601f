/*
 * Post draft stored locally through ActiveAndroid, exchanged with the server as JSON and passed
 * between screens as a Parcelable. The group is held as a row reference but appears in JSON and
 * parcels only as its group id, which setGroupId turns back into a local GroupDefault lookup.
 * Identity rests on the server-assigned remote id string. The formatted body is built once from
 * the raw text and then cached.
 */
package zalnovel.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import androidx.annotation.NonNull;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.social.PostHelper;

import java.util.Date;

@Table(name = "draft", id = "_id")
public class Draft extends Model implements Parcelable {
    public static final Parcelable.Creator<Draft> CREATOR = new DraftCreator();

    @Column(name = "remote_id")
    @JsonProperty("id")
    protected String remoteId;

    /**
     * Read and written as text with a numeric zone offset, since pattern Z renders a zone such as
     * +0000.
     */
    @Column(name = "last_update")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssZ")
    @JsonProperty("lastUpdate")
    protected Date lastUpdate;

    @Column(name = "body")
    @JsonProperty("body")
    protected String body;

    @Column(name = "group_id", onDelete = Column.ForeignKeyAction.CASCADE)
    @JsonIgnore
    protected GroupDefault group;

    /**
     * Kept only locally and in parcels; it never appears in JSON.
     */
    @Column(name = "activity_id")
    @JsonIgnore
    protected long activityId;

    @JsonIgnore
    protected Spanned spannedBody;

    public Draft() {
    }

    public Spanned getFormattedBody(@NonNull Context context) {
        if (this.spannedBody == null) {
            this.spannedBody = PostHelper.toSpanned(
                PostHelper.formatContent(context, body)
            );
        }

        return spannedBody;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Draft)) {
            return false;
        }

        // Se o objeto receber um draft que ainda não foi criado ainda (sem remote_id) jamais terá o mesmo ID que outro Draft não criado.
        // Sendo assim, se este objeto ainda não foi criado, retorna false por padrão.
        if(this.getRemoteId() == null || ((Draft)obj).getRemoteId() == null){
            return false;
        }

        return this.getRemoteId().equals(((Draft) obj).getRemoteId());
    }

    @Override
    public int hashCode() {
        if(this.getRemoteId() != null) {
            return this.getRemoteId().hashCode();
        }

        // A draft without a remote id falls back to the inherited hash.
        return super.hashCode();
    }

    public long getActivityId() {
        return activityId;
    }

    public String getBody() {
        return body;
    }

    @JsonProperty("groupId")
    public Integer getGroupId(){
        if (this.group != null) {
            return this.group.getGroupId();
        }

        return null;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public GroupDefault getGroup() {
        return group;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    @JsonProperty("groupId")
    public void setGroupId(Integer groupId) {
        // Null, zero or negative ids clear the group. A positive id re-reads the GroupDefault row
        // from the local table, so deserializing or unparcelling a draft runs a database query.
        if (groupId != null && groupId > 0) {
            this.group = new Select().from(GroupDefault.class).where("groupId = ?", groupId).executeSingle();
        } else {
            this.group = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout, which the Parcel constructor reads in the same order: row id (0 for
        // none), a 0/1 flag followed by the remote id when the flag is 1, body, last update in
        // millis, group id (0 for none), activity id.
        dest.writeLong(getId() == null ? 0 : getId());

        if (getRemoteId() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(getRemoteId());
        }
        // A null body travels as an empty string and a null last update as the time of writing, so
        // the copy never holds null for either field.
        dest.writeString(this.body == null ? "" : this.body);
        dest.writeLong((this.lastUpdate == null ? new Date() : this.lastUpdate).getTime());
        dest.writeInt((this.group == null ? 0 : this.group.getGroupId()));
        dest.writeLong(this.getActivityId());
    }

    public Draft(Parcel in) {
        long id = in.readLong();
        // Id 0 maps back to no row id, matching the 0 written for an unsaved draft.
        this.setInternalId(id == 0 ? null : id);

        if (in.readInt() == 1) {
            this.setRemoteId(in.readString());
        }

        this.setBody(in.readString());
        this.setLastUpdate(new Date(in.readLong()));
        // A group id of 0 passes through setGroupId and leaves the group null.
        this.setGroupId(in.readInt());
        this.setActivityId(in.readLong());
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
