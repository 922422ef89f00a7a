/*
 * Keeps a snapshot of a matched partner's profile as a Realm row and passes it between screens as
 * a Parcelable. The three-argument constructor copies the display fields out of an Account, so
 * later changes to that Account do not reach the row. Reading and writing a Parcel use the same
 * seven-field order: id, time, then the five strings.
 */
package welnera.mew.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A matched partner, keyed by the partner's user id. time is in milliseconds.
 */
public class History extends RealmObject implements Parcelable {
    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };
    /**
     * Realm's primary key, so a store holds at most one History per partner id.
     */
    @PrimaryKey
    private int id;
    private long time;
    private String name = "";
    private String avatar = "";
    private String facebook_id = "";
    private String birthday = "";
    private String gender = "";

    /**
     * Realm needs a public no-argument constructor to build the rows it reads.
     */
    public History() {
    }

    /**
     * id and time come from the caller, not from account. account must be non-null, since each of
     * its five getters is called.
     */
    public History(int id, long time, Account account) {
        this.id = id;
        this.time = time;
        name = account.getName();
        avatar = account.getAvatar();
        facebook_id = account.getFacebook_id();
        birthday = account.getBirthday();
        gender = account.getGender();
    }

    protected History(Parcel in) {
        id = in.readInt();
        time = in.readLong();
        name = in.readString();
        avatar = in.readString();
        facebook_id = in.readString();
        birthday = in.readString();
        gender = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(time);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(facebook_id);
        dest.writeString(birthday);
        dest.writeString(gender);
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }
}
