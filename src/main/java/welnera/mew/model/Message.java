/*
 * A chat message that Realm stores under its integer id and Gson fills from JSON. Every string
 * starts as "", so a field missing from the JSON stays empty rather than null.
 */
package welnera.mew.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat message: type "1" text, "2" buzz, "3" peer ready. Stored in Realm and read by Gson.
 */
public class Message extends RealmObject {
    /**
     * Realm primary key: two messages given the same id map to one row.
     */
    @PrimaryKey
    private int id;
    private String sender = "";
    private String receiver = "";
    private String message = "";
    private String type = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
