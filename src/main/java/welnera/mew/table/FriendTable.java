/*
 * Stores a friend's profile as a Realm-persisted row that can also be passed between Android
 * components as a Parcelable. Rows are built from a Friend, from an Account, from explicit values
 * or from a Parcel, and getFriend turns a row back into a new Friend. writeToParcel and the Parcel
 * constructor share one fixed field order, so the two must always change together.
 */
package welnera.mew.table;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import welnera.mew.model.Account;
import welnera.mew.model.Friend;

public class FriendTable extends RealmObject implements Parcelable {
    /**
     * Realm primary key, so Realm keeps at most one row for each user_id value.
     */
    @PrimaryKey
    private String user_id;
    private String facebook_id;
    private String name;
    private String gender;
    private String region;
    private String avatar;
    private String birthday;
    /**
     * Copied unchanged by every constructor and by getFriend; only the Account constructor sets
     * its own value.
     */
    private int typeFriend;

    /**
     * Realm needs a public no-argument constructor; fields start as empty strings and zero rather
     * than null.
     */
    public FriendTable() {
        user_id="";
        facebook_id="";
        name="";
        gender="";
        region="";
        avatar="";
        birthday="";
        typeFriend=0;
    }

    public FriendTable(String user_id, String facebook_id, String name, String gender,
                  String region, String avatar, String birthday, int typeFriend) {
        this.user_id = user_id;
        this.facebook_id = facebook_id;
        this.name = name;
        this.gender = gender;
        this.region = region;
        this.avatar = avatar;
        this.birthday = birthday;
        this.typeFriend = typeFriend;
    }

    public FriendTable(Friend friend) {
        this.user_id = friend.getUser_id();
        this.facebook_id = friend.getFacebook_id();
        this.name = friend.getName();
        this.gender = friend.getGender();
        this.region = friend.getRegion();
        this.avatar = friend.getAvatar();
        this.birthday = friend.getBirthday();
        this.typeFriend = friend.getTypeFriend();
    }

    /**
     * An Account carries no friend type, so typeFriend is fixed at 1 for rows built here.
     */
    public FriendTable(Account account){
        this.user_id = account.getUser_id();
        this.facebook_id = account.getFacebook_id();
        this.name = account.getName();
        this.gender = account.getGender();
        this.region = account.getRegion();
        this.avatar = account.getAvatar();
        this.birthday = account.getBirthday();
        this.typeFriend = 1;
    }

    /**
     * Reads seven strings and then the int in exactly the order writeToParcel writes them. If
     * either side is reordered, values land in the wrong fields.
     */
    protected FriendTable(Parcel in) {
        user_id = in.readString();
        facebook_id = in.readString();
        name = in.readString();
        gender = in.readString();
        region = in.readString();
        avatar = in.readString();
        birthday = in.readString();
        typeFriend = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array whose
     * slots are all null.
     */
    public static final Creator<FriendTable> CREATOR = new Creator<FriendTable>() {
        @Override
        public FriendTable createFromParcel(Parcel in) {
            return new FriendTable(in);
        }

        @Override
        public FriendTable[] newArray(int size) {
            return new FriendTable[size];
        }
    };

    /**
     * Builds a new Friend on each call and copies every field into it, so changes to the returned
     * object do not alter this row.
     */
    public Friend getFriend(){
        Friend friend = new Friend();
        friend.setTypeFriend(typeFriend);
        friend.setUser_id(user_id);
        friend.setFacebook_id(facebook_id);
        friend.setName(name);
        friend.setGender(gender);
        friend.setRegion(region);
        friend.setAvatar(avatar);
        friend.setBirthday(birthday);
        return friend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(facebook_id);
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(region);
        dest.writeString(avatar);
        dest.writeString(birthday);
        dest.writeInt(typeFriend);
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getTypeFriend() {
        return typeFriend;
    }

    public void setTypeFriend(int typeFriend) {
        this.typeFriend = typeFriend;
    }
}
