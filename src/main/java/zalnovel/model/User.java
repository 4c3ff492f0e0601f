/*
 * Account record that is both a database row and a Jackson-bound JSON object, and can also travel
 * as a Parcel or in Java serialization. Identity rests on the remote id alone, which both equals
 * and hashCode use. The profile and default field lists arrive as JSON trees and are stored as
 * JSON text in a column. They are parsed into UserField arrays on each read. The parcel format,
 * toContentValues and the serialized form each carry a different set of fields.
 */
package zalnovel.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;

import app.util.JsonMapper;
import app.util.Logger;

/**
 * Classe com as informações do usuario
 */
@Table(name = "User", id = BaseColumns._ID)
@JsonIgnoreProperties("id")
public class User extends BaseModel implements Parcelable, Serializable {

    /**
     * Key names shared by the JSON bindings, the column definitions below and toContentValues.
     */
    public static final Parcelable.Creator<User> CREATOR = new UserCreator();
    public static final String USER_ID = "userId";
    public static final String EXTERNAL = "external";
    public static final String USERNAME = "username";
    public static final String ENABLED = "enabled";
    public static final String DISPLAY_NAME = "displayName";
    public static final String PHOTO = "photo";
    public static final String LOGGED = "logged";
    public static final String EMAIL = "email";
    public static final String PERMISSION = "permission";
    public static final String BIRTHDAY = "birthday";
    public static final String PROFILE = "profile";
    public static final String DEFAULT = "default";
    public static final String TERM_ACCEPTED = "term_accepted";
    public static final String IS_FOLLOWING = "isFollowing";
    /**
     * Server-side id read from JSON key userId and unique in the table; the row id is a separate
     * value.
     */
    @JsonProperty("userId")
    @Column(name = "remoteId", unique = true)
    private int remoteId;

    @JsonProperty("username")
    @Column(name = "username")
    private String username;

    @JsonProperty(DISPLAY_NAME)
    @Column(name = DISPLAY_NAME, index = true)
    private String displayName;

    @JsonProperty(PHOTO)
    @Column(name = "photo")
    private String photo;

    @JsonProperty(EMAIL)
    @Column(name = EMAIL)
    private String email;

    @JsonProperty(EXTERNAL)
    @Column(name = EXTERNAL)
    private boolean external;

    @JsonProperty(ENABLED)
    @Column(name = ENABLED)
    private boolean enabled;

    @JsonProperty(IS_FOLLOWING)
    @Column(name = IS_FOLLOWING)
    private boolean isFollowing;

    @JsonProperty("term_accepted")
    @Column(name = TERM_ACCEPTED)
    private int termAccepted;

    @Column(name = LOGGED)
    private boolean logged;

    /**
     * Bound from JSON key level but stored in the column named permission.
     */
    @JsonProperty("level")
    @Column(name = PERMISSION)
    private String level;

    /**
     * role and birthday are JSON-only: they have no column and are left out of both the parcel and
     * toContentValues.
     */
    @JsonProperty("role")
    private String role;

    @JsonProperty(BIRTHDAY)
    private Calendar birthday;

    @JsonProperty(PROFILE)
    @Column(name = PROFILE)
    private String profile;

    /**
     * Raw JSON text of the default field list, written by setDefaultFields.
     */
    @JsonProperty(DEFAULT)
    @Column(name = "defaultFields")
    private String defaultFields;

    public User() {
        super();
    }

    @Override
    public boolean equals(Object o) {

        // Also rejects null, since instanceof is false for null. Users with the same remote id are
        // equal even if every other field differs, so two users whose remote id is still 0 compare
        // equal.
        if (!(o instanceof User)) {
            return false;
        }

        User other = (User) o;

        return other.getRemoteId() == this.getRemoteId();
    }

    public Calendar getBirthday() {
        return birthday;
    }

    public UserField[] getDefaultFields() {

        // Parses on every call and returns a new array. It returns null when nothing is stored or
        // the text fails to parse, and a failure is logged together with the text.
        if (defaultFields == null) {
            return null;
        }

        try {
            return JsonMapper.getInstance().readValue(
                    defaultFields,
                    UserField[].class);
        } catch (IOException e) {
            Logger.logError(e, "defaultFields", defaultFields);
            return null;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getLevel() {
        return level;
    }

    public String getPhoto() {
        return photo;
    }

    public UserField[] getProfile() {

        // Same rules as getDefaultFields: parsed per call, and null when absent or unparsable.
        if (profile == null) {
            return null;
        }

        try {
            return JsonMapper.getInstance().readValue(
                    profile,
                    UserField[].class);
        } catch (IOException e) {
            Logger.logError(e, "profile", profile);
            return null;
        }
    }

    @Override
    public int getRemoteId() {
        return remoteId;
    }

    public String getRole() {
        return role;
    }

    public int getTermAccepted() {
        return termAccepted;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal users share a remote id, and so share a hash.
        return getRemoteId();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isExternal() {
        return this.external;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setBirthday(Calendar birthday) {
        this.birthday = birthday;
    }

    @JsonProperty(DEFAULT)
    public void setDefaultFields(JsonNode defaultFields) {
        // Keeps the tree's JSON text so it fits the text column; getDefaultFields parses it back.
        this.defaultFields = defaultFields.toString();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @JsonProperty(PROFILE)
    public void setProfile(JsonNode profile) {
        // Stores the profile tree as JSON text, which getProfile parses back on each read.
        this.profile = profile.toString();
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTermAccepted(int termAccepted) {
        this.termAccepted = termAccepted;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ContentValues toContentValues() {

        // profile and defaultFields are not included, and the boolean flags go in as Boolean
        // values.
        ContentValues values = new ContentValues();
        values.put("remoteId", getRemoteId());
        values.put(DISPLAY_NAME, getDisplayName());
        values.put(PHOTO, getPhoto());
        values.put(USERNAME, getUsername());
        values.put(EMAIL, getEmail());
        values.put(ENABLED, isEnabled());
        values.put(EXTERNAL, isExternal());
        values.put(IS_FOLLOWING, this.isFollowing());
        values.put(TERM_ACCEPTED, this.getTermAccepted());
        values.put(LOGGED, this.isLogged());
        values.put(PERMISSION, this.getLevel());
        return values;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order here is the parcel format. The Parcel constructor reads the same values
        // in the same order, so a new field must be added at the same position in both.
        dest.writeInt(remoteId);

        // Presence marker: 0 means absent, 1 means a string follows. An empty username is written
        // as absent and comes back as null.
        if (TextUtils.isEmpty(username)) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(username);
        }

        dest.writeString(displayName);
        dest.writeString(photo);
        dest.writeString(email);
        // Each boolean travels as one byte, 1 for true.
        dest.writeByte((byte) (external ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (isFollowing ? 1 : 0));
        dest.writeInt(termAccepted);
        dest.writeByte((byte) (logged ? 1 : 0));

        // Same marker scheme as username, so an empty level also comes back as null.
        if (TextUtils.isEmpty(level)) {
            dest.writeInt(0);

        } else {

            dest.writeInt(1);
            dest.writeString(level);
        }

        // Here the marker reflects only null, so an empty profile or default list survives the
        // round trip as an empty string.
        if (profile != null) {
            dest.writeInt(1);
            dest.writeString(profile);
        } else {
            dest.writeInt(0);
        }

        if (defaultFields != null) {
            dest.writeInt(1);
            dest.writeString(defaultFields);
        } else {
            dest.writeInt(0);
        }
    }

    protected User(Parcel in) {
        remoteId = in.readInt();

        // Each marker written as 1 means a string follows; it is tested as > 0, or as == 1 for
        // level.
        if (in.readInt() > 0) {
            username = in.readString();
        }

        displayName = in.readString();
        photo = in.readString();
        email = in.readString();
        external = in.readByte() != 0;
        enabled = in.readByte() != 0;
        isFollowing = in.readByte() != 0;
        termAccepted = in.readInt();
        logged = in.readByte() != 0;

        if (in.readInt() == 1) {
            level = in.readString();
        }

        if (in.readInt() > 0) {
            profile = in.readString();
        }

        if (in.readInt() > 0) {
            defaultFields = in.readString();
        }
    }

    // The row id belongs to the model base class, which is not Serializable: it is written here,
    // so that the user stored in the preferences still points at its row.
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // The default fields come first and the row id after them; readObject reads them in the
        // same order.
        out.defaultWriteObject();
        out.writeObject(getId());
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Restores the row id exactly as written, including null for a user that never had a row.
        setId((Long) in.readObject());
    }
}
