/*
 * Holds a user's nine string fields and lets them travel in a Parcel, for example inside a Bundle
 * through putParcelable and getParcelable. writeToParcel writes the fields in a fixed order and
 * the Parcel constructor reads them back in that same order. CREATOR is the hook that Parcel uses
 * to call that constructor. The protected copy constructor copies every field from another
 * Account. The no-argument constructor keeps the non-null defaults.
 */
package welnera.mew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the server sends it; Gson fills the fields by their JSON names. Strings default to ""
 * and coin to "0", since callers dereference them unchecked.
 */
public class Account implements Parcelable {
    /**
     * Parcel and Bundle use this to rebuild an Account. createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
    private String user_id = "";
    private String facebook_id = "";
    private String name = "";
    private String gender = "";
    private String birthday = "";
    private String region = "";
    private String avatar = "";
    private String type = "";
    /**
     * Kept as a string like the other fields, with "0" as its default.
     */
    private String coin = "0";

    /**
     * Leaves every field at its declared default, so a value that is never set stays "" or "0"
     * rather than null.
     */
    public Account() {
    }

    /**
     * Reads in exactly the order of writeToParcel. A field that was null when written comes back
     * as null, not as its default.
     */
    protected Account(Parcel in) {
        user_id = in.readString();
        facebook_id = in.readString();
        name = in.readString();
        gender = in.readString();
        birthday = in.readString();
        region = in.readString();
        avatar = in.readString();
        type = in.readString();
        coin = in.readString();
    }

    /**
     * Copies every field of another account.
     */
    protected Account(Account account) {
        // Strings are immutable, so sharing the references gives the copy the same values that
        // separate strings would.
        user_id = account.user_id;
        facebook_id = account.facebook_id;
        name = account.name;
        gender = account.gender;
        birthday = account.birthday;
        region = account.region;
        avatar = account.avatar;
        type = account.type;
        coin = account.coin;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    /**
     * Must mirror the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field that is added or reordered here must change the Parcel constructor the same
        // way, or the fields read back shifted.
        dest.writeString(user_id);
        dest.writeString(facebook_id);
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(birthday);
        dest.writeString(region);
        dest.writeString(avatar);
        dest.writeString(type);
        dest.writeString(coin);
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * "1" skips the gem and limit checks; "2" is a bot account.
     */
    public String getType() {
        return type;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }
}
