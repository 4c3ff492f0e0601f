/*
 * Jackson-bound notification with a date, image, HTML message, route resource and read and seen
 * flags. It is also Parcelable through NotificationCreator. The message is turned into styled text
 * on first request and then cached. A parcel carries only the remote id.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Notification implements Parcelable{

    public static final Parcelable.Creator<Notification> CREATOR = new NotificationCreator();
    /**
     * Cache for getSpannedMessage: not bound from JSON and null until the first call.
     */
    private Spanned spannedMessage;

    @JsonProperty("date")
    private Date createdAt;

    @JsonProperty("image")
    private String image;

    @JsonProperty("message")
    private String message;

    @JsonProperty("route")
    private NotificationResource notificationResource;

    @JsonProperty("read")
    private boolean read;

    @JsonProperty("id")
    private String remoteId;

    @JsonProperty("seen")
    private boolean seen;

    @JsonProperty("type")
    private String type;

    public Notification() {
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getImage() {
        return image;
    }

    public NotificationResource getNotificationResource() {
        return notificationResource;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public Spanned getSpannedMessage() {

        if (spannedMessage == null) {
            // Parsed on the first call only; later calls return the same Spanned object.
            spannedMessage = Html.fromHtml(message);
        }

        return spannedMessage;
    }

    public String getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isSeen() {
        return seen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the remote id is written, so the Parcel constructor below must read exactly one
        // string. Every other field of the rebuilt copy keeps its default: null, or false for the
        // flags.
        dest.writeString(getRemoteId());
    }

    public Notification(Parcel in) {
        this.setRemoteId(in.readString());

    }

    public void setRead(boolean read){
        this.read = read;
    }
}
