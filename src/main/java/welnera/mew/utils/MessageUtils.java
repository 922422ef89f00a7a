/*
 * Saves chat messages to the Realm database and keeps one conversation summary per partner in step
 * with them. Each save gives the message the next key from RealmUtils and stores it. It then
 * builds a fresh summary keyed by whichever of sender or receiver is not the logged-in user,
 * marked seen and stamped with the current time in seconds. The variants differ in where name,
 * avatar and profile id come from and in how the unread count is set. updateRead later sets that
 * count to zero inside a transaction.
 */
package welnera.mew.utils;

import welnera.mew.Application;
import welnera.mew.model.Account;
import welnera.mew.model.Message;
import welnera.mew.model.MessageRecord;

public class MessageUtils {

    /**
     * Replaces any stored summary for the partner with unread 0, discarding its previous count.
     */
    public static void updateToDatabase(Message message, Account userInfo) {
        message.setId(RealmUtils.getNextKey(message, "id"));
        Application.getInstance().copyToRealmOrUpdate(message);

        MessageRecord messageRecord = new MessageRecord();
        // The partner is the side other than the logged-in user. If the user id is "7", the sender
        // "7" and the receiver "12", the summary id is "12".
        messageRecord.setId(Application.getInstance().getAccountUser().getUser_id().equals(message.getSender()) ? message.getReceiver() : message.getSender());
        messageRecord.setLastMessage(message.getMessage());
        messageRecord.setFacebookID(userInfo.getFacebook_id());
        messageRecord.setSeen(true);
        messageRecord.setTime(System.currentTimeMillis() / 1000);
        messageRecord.setUnread(0);
        messageRecord.setName(userInfo.getName());
        messageRecord.setAvatar(userInfo.getAvatar());

        // This check runs after the message is already saved, so a zero id skips only the summary.
        if (messageRecord.getId() == 0) return;
        Application.getInstance().copyToRealmOrUpdate(messageRecord);
    }

    /**
     * A new conversation starts with initialUnread unread messages. An existing one gets its stored
     * count plus one, so 3 becomes 4.
     */
    public static void updateToDatabase(Message message, Account userInfo, int initialUnread) {
        message.setId(RealmUtils.getNextKey(message, "id"));
        Application.getInstance().copyToRealmOrUpdate(message);

        MessageRecord messageRecord = new MessageRecord();
        String partnerId = Application.getInstance().getAccountUser().getUser_id().equals(message.getSender()) ? message.getReceiver() : message.getSender();
        messageRecord.setId(partnerId);
        messageRecord.setLastMessage(message.getMessage());
        messageRecord.setFacebookID(userInfo.getFacebook_id());
        messageRecord.setSeen(true);
        messageRecord.setTime(System.currentTimeMillis() / 1000);

        // Integer.parseInt throws NumberFormatException on a non-numeric partner id. The message
        // is already stored by then, but the summary is not.
        MessageRecord record = Application.getInstance().getRealm().where(MessageRecord.class).equalTo("id", Integer.parseInt(partnerId)).findFirst();
        if (record == null) {
            messageRecord.setUnread(initialUnread);
        } else {
            messageRecord.setUnread(record.getUnread() + 1);
        }

        messageRecord.setName(userInfo.getName());
        messageRecord.setAvatar(userInfo.getAvatar());

        if (messageRecord.getId() == 0) return;
        Application.getInstance().copyToRealmOrUpdate(messageRecord);
    }

    /**
     * Name, avatar and profile id come from oldRecord. Its unread count is used only when no
     * stored summary exists; otherwise the stored count rises by one.
     */
    public static void updateRecord(Message message, MessageRecord oldRecord) {
        message.setId(RealmUtils.getNextKey(message, "id"));
        Application.getInstance().copyToRealmOrUpdate(message);

        MessageRecord messageRecord = new MessageRecord();
        String partnerId = Application.getInstance().getAccountUser().getUser_id().equals(message.getSender()) ? message.getReceiver() : message.getSender();
        messageRecord.setId(partnerId);
        messageRecord.setLastMessage(message.getMessage());
        messageRecord.setFacebookID(oldRecord.getFacebookID());
        messageRecord.setSeen(true);
        messageRecord.setTime(System.currentTimeMillis() / 1000);

        // Looks up the summary already saved for this partner, if any. That decides whether
        // oldRecord's count or the stored count plus one is used.
        MessageRecord record = Application.getInstance().getRealm().where(MessageRecord.class).equalTo("id", Integer.parseInt(partnerId)).findFirst();
        if (record == null) {
            messageRecord.setUnread(oldRecord.getUnread());
        } else {
            messageRecord.setUnread(record.getUnread() + 1);
        }

        messageRecord.setName(oldRecord.getName());
        messageRecord.setAvatar(oldRecord.getAvatar());

        if (messageRecord.getId() == 0) return;
        Application.getInstance().copyToRealmOrUpdate(messageRecord);
    }

    /**
     * Does nothing for an unknown partner id. The change is made inside a transaction because
     * Realm allows managed objects to be modified only within one.
     */
    public static void updateRead(int partnerID) {
        MessageRecord messageRecord = Application.getInstance().getRealm().where(MessageRecord.class).equalTo("id", partnerID).findFirst();
        if (messageRecord == null) return;

        Application.getInstance().getRealm().beginTransaction();

        messageRecord.setUnread(0);

        Application.getInstance().getRealm().commitTransaction();

    }
}
