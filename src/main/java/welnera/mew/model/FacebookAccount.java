/*
 * Adds the locale, timezone and interested fields to Account and carries them across a Parcel. The
 * three strings go after the Account fields, so the reading constructor and writeToParcel must
 * both call super first and keep the order locale, timezone, interested.
 */
package welnera.mew.model;

import android.os.Parcel;

/**
 * The Graph "/me" profile, read by Gson. interested is not a requested field, so it stays "".
 */
public class FacebookAccount extends Account {
    public static final Creator<FacebookAccount> CREATOR = new Creator<FacebookAccount>() {
        @Override
        public FacebookAccount createFromParcel(Parcel in) {
            return new FacebookAccount(in);
        }

        @Override
        public FacebookAccount[] newArray(int size) {
            return new FacebookAccount[size];
        }
    };
    private String locale = "";
    private String timezone = "";
    private String interested = "";

    public FacebookAccount() {
    }

    protected FacebookAccount(Parcel in) {
        // Account's fields come first in the parcel, so this super call must run before the three
        // reads, which follow writeToParcel's order.
        super(in);
        locale = in.readString();
        timezone = in.readString();
        interested = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(locale);
        dest.writeString(timezone);
        dest.writeString(interested);
    }

    public String getLocale() {
        return locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getInterested() {
        return interested;
    }
}
