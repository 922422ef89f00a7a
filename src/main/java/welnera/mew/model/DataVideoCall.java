/*
 * Parcelable record of a video call entry: an Account plus message text, sender and receiver ids,
 * type and status strings, a user id and a receive time. isSender compares sender with the
 * logged-in account's user id, taken from the Application singleton. As with other Parcelables,
 * the Parcel constructor must read fields in the same order writeToParcel writes them.
 */
package welnera.mew.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.annotations.PrimaryKey;

import welnera.mew.Application;

public class DataVideoCall implements Parcelable {
    /**
     * Lets Android rebuild instances and arrays of them from a Parcel.
     */
    public static final Creator<DataVideoCall> CREATOR = new Creator<DataVideoCall>() {
        @Override
        public DataVideoCall createFromParcel(Parcel in) {
            return new DataVideoCall(in);
        }

        @Override
        public DataVideoCall[] newArray(int size) {
            return new DataVideoCall[size];
        }
    };
    @PrimaryKey
    private int id;
    private long userID;
    private Account data;
    private String message;
    private long timeReceiver;
    private String sender;
    private String receiver;
    private String type;
    private String status;

    /**
     * Defaults are zeros, empty strings and a new empty Account, so getData never returns null on
     * a default instance.
     */
    public DataVideoCall() {
        id = 0;
        userID = 0;
        data = new Account();
        message = "";
        timeReceiver = 0;
        sender = "";
        receiver = "";
        type = "";
        status = "";
    }


    /**
     * Stores every argument as given, with no null checks or defaults.
     */
    public DataVideoCall(int id, long userID, Account data, String message, long timeReceiver, String sender, String receiver, String type, String status) {
        this.id = id;
        this.userID = userID;
        this.data = data;
        this.message = message;
        this.timeReceiver = timeReceiver;
        this.sender = sender;
        this.receiver = receiver;
        this.type = type;
        this.status = status;
    }

    /**
     * Mirrors writeToParcel's order. Account's class loader is needed to read the nested
     * Parcelable, and strings written as null stay null.
     */
    protected DataVideoCall(Parcel in) {
        id = in.readInt();
        userID = in.readLong();
        data = in.readParcelable(Account.class.getClassLoader());
        message = in.readString();
        timeReceiver = in.readLong();
        sender = in.readString();
        receiver = in.readString();
        type = in.readString();
        status = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getTimeReceiver() {
        return timeReceiver;
    }

    public void setTimeReceiver(long timeReceiver) {
        this.timeReceiver = timeReceiver;
    }

    /**
     * Concatenating with "" turns a null sender into the text "null" rather than throwing. The
     * comparison is exact string equality against the current account's user id, and the result is
     * boxed as a Boolean.
     */
    public Boolean isSender() {
        return Application.getInstance().getAccountUser().getUser_id().equals(""+getSender());
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * id, userID, data, message, timeReceiver, sender, receiver, type, status: this order is the
     * contract with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeLong(userID);
        parcel.writeParcelable(data, flags);
        parcel.writeString(message);
        parcel.writeLong(timeReceiver);
        parcel.writeString(sender);
        parcel.writeString(receiver);
        parcel.writeString(type);
        parcel.writeString(status);
    }

    public Account getData() {
        return data;
    }

    public void setData(Account data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
