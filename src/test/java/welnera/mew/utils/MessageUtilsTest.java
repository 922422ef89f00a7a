/*
 * Runs MessageUtils against the app's Realm under Robolectric, with the signed-in account and a
 * partner each given a random numeric id, so one test's rows are unlikely to share an id with
 * another's. Each test writes through MessageUtils and then reads the MessageRecord row keyed by
 * the partner's id. The unread check compares the table-wide sum before and after the writes
 * rather than assuming an empty table.
 */
package welnera.mew.utils;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import welnera.mew.Application;
import welnera.mew.model.Account;
import welnera.mew.model.Message;
import welnera.mew.model.MessageRecord;

/** The Realm-backed conversation records and the unread sum the footer badge shows. */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {

    private final Account me = account(), partner = account();
    private Realm realm;

    @Before
    public void setUp() {
        Application.getInstance().setCurrentAccount(me);
        realm = Application.getInstance().getRealm();
    }

    @Test
    public void incomingMessagesAddToTheUnreadSumUntilRead() {
        // Taken as a baseline because the Realm may already hold rows, with unread counts, from
        // other tests.
        int before = unreadSum();
        MessageUtils.updateToDatabase(message(partner, me, "a"), partner, 1);
        MessageUtils.updateToDatabase(message(partner, me, "b"), partner, 1);
        // Works on the row the two calls above created; record(partner) would give null for a
        // partner with no row yet.
        MessageUtils.updateRecord(message(partner, me, "c"), record(partner));
        // Two updateToDatabase calls plus one updateRecord call come to 3 more unread.
        assertEquals(before + 3, unreadSum());
        assertEquals("c", record(partner).getLastMessage());
        MessageUtils.updateRead(Integer.parseInt(partner.getUser_id()));
        assertEquals(before, unreadSum());
    }

    @Test
    public void sentMessageIsFiledUnderTheReceiverAsRead() {
        MessageUtils.updateToDatabase(message(me, partner, "hello"), partner);
        assertEquals("hello", record(partner).getLastMessage());
        assertEquals(0, record(partner).getUnread());
        assertEquals(partner.getName(), record(partner).getName());
    }

    private int unreadSum() {
        return realm.where(MessageRecord.class).sum("unread").intValue();
    }

    private MessageRecord record(Account account) {
        return realm.where(MessageRecord.class).equalTo("id", Integer.parseInt(account.getUser_id())).findFirst();
    }

    private static Message message(Account from, Account to, String text) {
        Message message = new Message();
        message.setSender(from.getUser_id());
        message.setReceiver(to.getUser_id());
        message.setMessage(text);
        message.setType("1");
        return message;
    }

    private static Account account() {
        Account account = new Account();
        // Gives 1 to 1,000,000,000, which stays numeric and inside int range, since the tests
        // parse it back with Integer.parseInt.
        account.setUser_id(String.valueOf(1 + new Random().nextInt(1_000_000_000)));
        account.setName("User " + account.getUser_id());
        return account;
    }
}
