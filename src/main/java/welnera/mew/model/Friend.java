package welnera.mew.model;

import android.os.Parcel;

/**
 * An account with its relationship to the user: 0 none, 1 friend, 2 request sent by me,
 * 3 request received, 4 blocked.
 */
public class Friend extends Account {
    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
    private int typeFriend;

    public Friend() {
    }

    public Friend(int typeFriend, Account account) {
        super(account);
        this.typeFriend = typeFriend;
    }

    protected Friend(Parcel in) {
        super(in);
        typeFriend = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(typeFriend);
    }

    public int getTypeFriend() {
        return typeFriend;
    }

    public void setTypeFriend(int typeFriend) {
        this.typeFriend = typeFriend;
    }

    /**
     * The region, sent as "location" in friend actions.
     */
    public String getLocation() {
        return getRegion();
    }
}
