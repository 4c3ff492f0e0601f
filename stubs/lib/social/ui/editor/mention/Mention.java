/*
 * Stand-in for the mention of the customised mention editor the app was built with (not served):
 * a user mentioned in a post or comment, shown by name, with the user's id and photo.
 */
package lib.social.ui.editor.mention;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.Mentionable;

public class Mention implements Mentionable {
    public static final Parcelable.Creator<Mention> CREATOR = new Parcelable.Creator<Mention>() {
        @Override
        public Mention createFromParcel(Parcel in) {
            return new Mention(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public Mention[] newArray(int size) {
            return new Mention[size];
        }
    };

    private final String name;
    private final String photo;
    private final int id;

    public Mention(String name, String photo, int id) {
        this.name = name;
        this.photo = photo;
        this.id = id;
    }

    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode) {
        return mode == MentionDisplayMode.NONE ? "" : name;
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        return id;
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeInt(id);
    }
}
