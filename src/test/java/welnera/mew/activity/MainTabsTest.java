/*
 * Robolectric tests that sign a user in through TestSupport against the backend and check the main
 * screen's footer tabs. Other users are Partner objects that act over their own sockets and
 * backend calls. Each test opens a tab with open and then polls with TestSupport.advanceUntil
 * until the list's bound rows show what the partners did. Every partner made through partner is
 * kept in a list, so tearDown can disconnect them before it destroys the activity. send waits for
 * a new wall-clock second before each message, so each message has a later timestamp than the one
 * before.
 */
package welnera.mew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.TestSupport.Partner;
import welnera.mew.fragment.MessageHistoryFragment;
import welnera.mew.model.MessageRecord;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;

/** The Friends and Messages tabs following the backend, and the message push opening the Messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Assigned by each test from TestSupport.signIn. It stays null if signIn throws, which is why
     * tearDown checks it.
     */
    private ActivityController<CommunicationActivity> controller;
    /**
     * Every partner created in the current test, so cleanup reaches their sockets even when an
     * assertion fails halfway.
     */
    private final List<Partner> partners = new ArrayList<>();

    @After
    public void tearDown() {
        // Runs after failing tests too, so a failed test's sockets don't stay connected into the
        // next test in this JVM.
        for (Partner partner : partners) partner.socket.disconnect();
        if (controller != null) controller.pause().stop().destroy();
        ShadowChoreographer.setPaused(false); // set by TestSupport.signIn; it outlives the test
    }

    /**
     * The partner is registered before it is returned, so tearDown covers it even if a later
     * connect call throws.
     */
    private Partner partner() throws Exception {
        Partner partner = new Partner();
        partners.add(partner);
        return partner;
    }

    @Test
    public void messagePushOpensMessagesTab() throws Exception {
        // With "message", the launch is expected to land on MessageHistoryFragment. isShown also
        // requires every ancestor of the list to be visible, not only the list itself.
        controller = TestSupport.signIn("message");
        CommunicationActivity activity = controller.get();
        assertTrue(activity.getCurrentFragment() instanceof MessageHistoryFragment);
        assertTrue(activity.findViewById(R.id.rcMessage).isShown());
    }

    @Test
    public void friendsTabRebindsOnlineDot() throws Exception {
        Partner friend = partner();
        controller = TestSupport.signIn("");
        // The friendship is made on both sides through the backend: the partner adds the app's
        // user with its own token, then the app's user adds the partner with the stored
        // user_token.
        String me = Application.getInstance().getAccountUser().getUser_id();
        TestSupport.post("friend/add/" + me, friend.token, "");
        TestSupport.post("friend/add/" + friend.id,
                SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token"), "");
        RecyclerView list = open(R.id.menuFriend, R.id.rcFriend);
        // Row 0 stays null until the RecyclerView has laid out and bound it, so the test polls for
        // up to 10 s.
        TestSupport.advanceUntil(() -> row(list, 0) != null, 10000);
        // While the friend is offline the dot is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.ivStatus).getVisibility());
        friend.connect();
        // row(list, 0) is looked up again on each poll because a rebind may attach the row to a
        // different holder.
        TestSupport.advanceUntil(() -> row(list, 0).findViewById(R.id.ivStatus).getVisibility() == View.VISIBLE, 10000);
        friend.socket.disconnect();
        TestSupport.advanceUntil(() -> row(list, 0).findViewById(R.id.ivStatus).getVisibility() == View.INVISIBLE, 10000);
    }

    @Test
    public void messagesTabListsNewestFirstWithUnreadCounts() throws Exception {
        controller = TestSupport.signIn("");
        // The stored conversations outlive a test in this JVM.
        Application.getInstance().getRealm().executeTransaction(realm -> realm.where(MessageRecord.class).findAll().deleteAllFromRealm());
        CommunicationActivity activity = controller.get();
        RecyclerView list = open(R.id.menuMessage, R.id.rcMessage);
        // Both partners connect before any message, so each one's sends reach the app's socket at
        // once.
        Partner anna = partner().connect(), bob = partner().connect();
        // Trace: after "one", anna's is the only row. After "two", bob's row is on top, so there
        // are 2 rows. After "three", anna's row moves back on top and the count stays at 2 because
        // her conversation already exists.
        send(anna, "one", list, 1);
        send(bob, "two", list, 2);
        send(anna, "three", list, 2);
        // Anna's row shows her latest text and both of her unread messages. Bob's row shows 1
        // unread, and the tab badge shows their sum: 2 + 1 = 3.
        assertEquals("three 2", text(list, 0, R.id.tvMessage) + " " + text(list, 0, R.id.tvUnread));
        assertEquals("two 1", text(list, 1, R.id.tvMessage) + " " + text(list, 1, R.id.tvUnread));
        assertEquals("3", ((TextView) activity.findViewById(R.id.tvMessageUnread)).getText().toString());
    }

    /** Taps a footer tab and returns its list once shown. */
    private RecyclerView open(int tab, int list) throws Exception {
        // The list view exists only after the tab's fragment has inflated, so it is looked up
        // again until it is non-null.
        controller.get().findViewById(tab).performClick();
        TestSupport.advanceUntil(() -> controller.get().findViewById(list) != null, 5000);
        return controller.get().findViewById(list);
    }

    /** The partner's text message to the app, in a later second than the last one (records keep whole seconds). */
    private void send(Partner from, String text, RecyclerView list, int rows) throws Exception {
        // The loop busy-waits until the second rolls over. For example, a call at 1000.95 s
        // returns within about 50 ms after 1001 s begins.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(50);
        from.socket.emit("message", new JSONObject().put("sender", from.id)
                .put("receiver", Application.getInstance().getAccountUser().getUser_id()).put("message", text).put("type", "1"));
        // All three checks must hold: the row count matches, row 0 is bound, and row 0 shows this
        // text. That means this message's conversation is now at the top.
        TestSupport.advanceUntil(() -> list.getAdapter().getItemCount() == rows && row(list, 0) != null
                && text(list, 0, R.id.tvMessage).equals(text), 10000);
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position has no laid-out holder, for example before the first layout pass.
        return holder == null ? null : holder.itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        View row = row(list, position);
        // Returns "" for a missing row, so the polling predicates can compare text without a null
        // check.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }
}
