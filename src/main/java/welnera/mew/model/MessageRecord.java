/*
 * Holds one inbox row per partner in Realm: the last message text, the partner's name, avatar and
 * Facebook id, a time, and read state. The id arrives as text and is parsed by setId, so a row
 * built from a non-numeric id lands under key 0.
 */
package welnera.mew.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One inbox row per partner, keyed by the partner's user id. time is in seconds.
 */
public class MessageRecord extends RealmObject {
    @PrimaryKey
    private int id;
    private String lastMessage = "";
    private String facebookID = "";
    private boolean seen;
    private long time;
    /**
     * Count of unread messages. setUnread stores any value it is given, including negatives.
     */
    private int unread;
    private String name = "";
    private String avatar = "";

    public int getId() {
        return id;
    }

    /**
     * Takes the partner's user id as text; text that is not a number gives 0.
     */
    public void setId(String id) {
        // For "42" the id becomes 42. For "abc" or "", parseInt throws NumberFormatException and
        // the id falls back to 0, so all such rows share key 0.
        try {
            this.id = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            this.id = 0;
        }
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getFacebookID() {
        return facebookID;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
