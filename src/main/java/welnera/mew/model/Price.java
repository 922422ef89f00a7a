/*
 * Holds the config's match price and carries it across a Parcel as a single int.
 */
package welnera.mew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Prices from the config; match is the gem cost of a gender-filtered match.
 */
public class Price implements Parcelable {
    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
    /**
     * Gem cost read from the config. It is 0 when the field is absent, because an int defaults to
     * 0.
     */
    private int match;

    public Price() {
    }

    /**
     * Reads the one int that writeToParcel writes.
     */
    protected Price(Parcel in) {
        match = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(match);
    }

    public int getMatch() {
        return match;
    }
}
