/*
 * Tests text chat, typing notices, buzzes and unread counts against the live socket server and
 * HTTP backend. setUp creates two users, makes them friends with one friend/add call each way, and
 * connects a socket.io client signed in as the mate. It then loads the config and the friend list
 * before it builds the main screen and waits for the app's socket to come online. Events that
 * reach the mate's client are recorded in got and consumed by received(), while openChat() goes
 * through the Friends tab, the friend's row and his profile to reach the message dialog.
 */
package welnera.mew.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.activity.CommunicationActivity;
import welnera.mew.model.Account;
import welnera.mew.model.Config;
import welnera.mew.model.Friend;
import welnera.mew.model.MessageRecord;
import welnera.mew.request.AppRequestManager;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.callback.ConfigResponseListener;
import welnera.mew.request.callback.OnFriendListCallBack;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;

/** Messaging with a friend; a socket.io client stands in for the friend. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Entries are {event, first argument or null}; the copy-on-write list lets socket callbacks
     * add entries while received() removes them on the test thread.
     */
    private final List<Object[]> got = new CopyOnWriteArrayList<>();
    private Account mate;
    /**
     * Kept so a test can read the mate's stored messages from the backend as him.
     */
    private String mateToken;
    private Socket friend;
    private CommunicationActivity app;

    @Before
    public void setUp() throws Exception {
        mate = TestSupport.loginNewDeviceUser();
        // Read right after his login, because the next login replaces the stored token.
        mateToken = token();
        Account me = TestSupport.loginNewDeviceUser();
        get("friend/add/" + mate.getUser_id(), token());
        get("friend/add/" + me.getUser_id(), mateToken); // now friends
        IO.Options options = new IO.Options();
        options.forceNew = true;
        friend = IO.socket(ApiConstant.SOCKET_SERVER, options);
        // Only these events are recorded; anything else the server sends the mate is ignored.
        for (String event : new String[]{"authenticated", "online", "message", "typing"})
            friend.on(event, args -> got.add(new Object[]{event, args.length > 0 ? args[0] : null}));
        friend.connect();
        friend.emit("authenticate", new JSONObject().put("token", mateToken));
        received("authenticated");
        // Android would create Picasso's provider at process start; Robolectric plays no media, so every sound is a silent one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // As SplashActivity: the config, then the friend list, then the main screen.
        AppRequestManager.getInstance().getAppConfigManager(new ConfigResponseListener() {
            public void onSuccess(Config config) { got.add(new Object[]{"config", null}); }
            public void onFail(String message) { throw new AssertionError(message); }
        });
        received("config");
        FriendRequestManager.getManager().getFriendList(new OnFriendListCallBack() {
            public void onSuccess(List<Friend> friends) {
                // The fetched list is stored in the manager so the Friends tab has the mate's row
                // to show.
                FriendRequestManager.getManager().setAllFriends(new ArrayList<>(friends));
                got.add(new Object[]{"friends", null});
            }
            public void onFail(String message) { throw new AssertionError(message); }
        });
        received("friends");
        // Clears every stored MessageRecord, so the unread badge and chat histories start from
        // zero; one test expects exactly one badge count and one chat item.
        Application.getInstance().getRealm().executeTransaction(realm -> realm.where(MessageRecord.class).findAll().deleteAllFromRealm());
        ShadowChoreographer.setPaused(true); // the matching pulse loops for ever; frames run as the clock advances
        // The main screen is built only after the config and friends are loaded.
        app = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        received("online"); // the app's socket is authenticated
    }

    @After
    public void tearDown() {
        friend.disconnect();
        // No null check here, since no test in this class clears the app's socket.
        Application.getInstance().getSocketCommunication().disconnect();
    }

    @Test
    public void chatWithFriendSendsTextTypingAndBuzz() throws Exception {
        View chat = openChat().getView();
        EditText input = chat.findViewById(R.id.etChatSender);
        input.setText("hello");
        // Typing into the field alone sends a "typing" event addressed to the mate, before
        // anything is sent.
        assertEquals(mate.getUser_id(), received("typing").getString("receiver"));
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JSONObject sent = received("message");
        assertEquals("hello", sent.getString("message"));
        // Type "1" marks a plain text message.
        assertEquals("1", sent.getString("type"));
        // The friend's typing notice carries empty text; the app shows his name with the typing
        // string.
        friend.emit("typing", message("", ""));
        TextView typing = chat.findViewById(R.id.tvTyping);
        TestSupport.advanceUntil(() -> typing.getVisibility() == View.VISIBLE, 10000);
        assertEquals(mate.getName() + " " + app.getString(R.string.typing), typing.getText().toString());
        // A message of type "2" from the friend makes the device vibrate, and the buzz button
        // below sends type "2" back.
        friend.emit("message", message("", "2"));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        TestSupport.advanceUntil(() -> shadowOf(vibrator).isVibrating(), 10000);
        TestSupport.click(chat.findViewById(R.id.btnBuzz));
        assertEquals("2", received("message").getString("type"));
    }

    @Test // a blank message is not sent
    public void blankMessageIsNotSent() throws Exception {
        EditText input = openChat().getView().findViewById(R.id.etChatSender);
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The blank message must not go out, so the first message that reaches the friend is "ok".
        input.setText("ok");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("ok", received("message").getString("message"));
    }

    @Test
    public void incomingMessageIsCountedListedAndOpened() throws Exception {
        // One incoming message while no chat is open should set the badge to 1.
        friend.emit("message", message("hi", "1"));
        TextView badge = app.findViewById(R.id.tvMessageUnread);
        TestSupport.advanceUntil(() -> badge.getVisibility() == View.VISIBLE, 10000);
        assertEquals("1", badge.getText().toString());
        TestSupport.click(app.findViewById(R.id.menuMessage));
        RecyclerView rows = app.findViewById(R.id.rcMessage);
        step(); // lays the row out
        assertEquals("hi", ((TextView) rows.getChildAt(0).findViewById(R.id.tvMessage)).getText().toString());
        TestSupport.click(rows.getChildAt(0));
        assertEquals(1, ((RecyclerView) shown(MessageDialogFragment.class).getView().findViewById(R.id.rcChatMessage))
                .getAdapter().getItemCount());
        // Opening that chat marks the message read, so the badge hides again.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void messageToOfflineFriendIsStoredOnBackend() throws Exception {
        // With the friend's client gone he is offline, so the app must store the message on the
        // backend and send a push.
        friend.disconnect();
        List<JSONObject> pushes = TestSupport.pushes();
        EditText input = openChat().getView().findViewById(R.id.etChatSender);
        input.setText("later");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Polls message/check as the mate until the text appears there.
        TestSupport.advanceUntil(() -> get("message/check", mateToken).contains("later"), 10000); // what his next login pulls
        TestSupport.advanceUntil(() -> !pushes.isEmpty(), 10000); // and a push tells him, sent for this app
        assertEquals(app.getString(R.string.app_id_one_signal), pushes.get(0).getString("app_id"));
    }

    // The Friends tab, the friend's row, then "send message" in his profile.
    private MessageDialogFragment openChat() throws Exception {
        TestSupport.click(app.findViewById(R.id.menuFriend));
        RecyclerView rows = app.findViewById(R.id.rcFriend);
        TestSupport.advanceUntil(() -> rows.getAdapter().getItemCount() == 1, 10000);
        step(); // lays the row out
        TestSupport.click(rows.getChildAt(0));
        TestSupport.click(shown(ProfileDialogFragment.class).getView().findViewById(R.id.btnSendMessage));
        return shown(MessageDialogFragment.class);
    }

    // The first fragment of this type on the screen, a tab's children included.
    private <T> T shown(Class<T> type) {
        for (Fragment f : app.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }

    // What the friend's client sends: {sender, receiver, message, type}.
    private JSONObject message(String text, String type) throws Exception {
        // For example, message("hi", "1") gives {sender: mate's id, receiver: the app user's id,
        // message: "hi", type: "1"}.
        return new JSONObject().put("sender", mate.getUser_id()).put("receiver", Application.getInstance().getAccountUser().getUser_id())
                .put("message", text).put("type", type);
    }

    // Lets frames and posts run (ButterKnife takes the next tap only after its post).
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // The next payload of this event that reached the friend.
    private JSONObject received(String event) throws InterruptedException {
        Object[][] hit = new Object[1][];
        TestSupport.advanceUntil(() -> {
            // The hit[0] == null check takes only the first match, and the removal means each
            // payload is consumed once.
            for (Object[] e : got) if (hit[0] == null && e[0].equals(event) && got.remove(e)) hit[0] = e;
            return hit[0] != null;
        }, 10000);
        return hit[0][1] instanceof JSONObject ? (JSONObject) hit[0][1] : null;
    }

    private static String token() {
        // Returns the token of whichever user logged in last.
        return SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
    }

    // A GET to the backend stand-in as the user with this token.
    private static String get(String path, String token) {
        // Checked exceptions, including the IOException getInputStream throws on an HTTP error
        // status, become an AssertionError so the method can be used inside an advanceUntil
        // lambda.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiConstant.SERVER_URL + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
