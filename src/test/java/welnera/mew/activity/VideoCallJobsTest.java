/*
 * Runs the app's video-call flow under Robolectric against the live socket server and HTTP
 * backend. setUp logs in two new users, makes them friends over HTTP, and connects a separate
 * socket.io client signed in as the mate so it can play the other side of each call. Every event
 * that client receives is appended to got, and received() waits for the next entry of one event
 * and removes it. Each test therefore alternates emits from the friend with checks on what the app
 * sent back, and open() keeps the call screen's controller in callScreen so a test can destroy it.
 */
package welnera.mew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.squareup.picasso.PicassoProvider;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.fragment.MessageDialogFragment;
import welnera.mew.fragment.PopupCallInComingGa;
import welnera.mew.fragment.VideoCallFragment;
import welnera.mew.model.Account;
import welnera.mew.model.Config;
import welnera.mew.model.Friend;
import welnera.mew.request.AppRequestManager;
import welnera.mew.request.callback.ConfigResponseListener;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;

/** Video calls with a friend; a socket.io client stands in for the friend. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallJobsTest {
    /**
     * Each entry is {event name, first argument or null}. A CopyOnWriteArrayList lets socket.io
     * callbacks add entries from their own thread while received() iterates and removes on the
     * test thread.
     */
    private final List<Object[]> got = new CopyOnWriteArrayList<>();
    private Account mate;
    private Account me;
    private Socket friend;
    private CommunicationActivity app;

    @Before
    public void setUp() throws Exception {
        mate = TestSupport.loginNewDeviceUser();
        // Read at once, because the next login below overwrites "user_token" in shared
        // preferences.
        String mateToken = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        // The app runs as me, the user logged in last, so the token now stored is his.
        me = TestSupport.loginNewDeviceUser();
        // me sends mate a request, then mate sends one back with the token saved above.
        befriend(mate, SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token"));
        befriend(me, mateToken);
        IO.Options options = new IO.Options();
        // forceNew gives the friend a connection of his own instead of sharing a manager with the
        // app's socket to the same server.
        options.forceNew = true;
        friend = IO.socket(ApiConstant.SOCKET_SERVER, options);
        // Listeners are attached before connect, so nothing that arrives between connecting and
        // authenticating is lost.
        for (String event : new String[]{"authenticated", "online", "message", "call", "accept", "offer", "answer", "candidate", "end call"})
            friend.on(event, args -> got.add(new Object[]{event, args.length > 0 ? args[0] : null}));
        friend.connect();
        friend.emit("authenticate", new JSONObject().put("token", mateToken));
        // Blocks until the server confirms the mate's token, so the events the app later sends him
        // are routed to this client.
        received("authenticated");
        // Android would create Picasso's provider at process start; Robolectric plays no media, so every sound is a silent one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowChoreographer.setPaused(true); // the matching pulse loops for ever; frames run as the clock advances
        // The config arrives by callback rather than by socket, so onSuccess records a "config"
        // marker in got, and received() waits for it like any event.
        AppRequestManager.getInstance().getAppConfigManager(new ConfigResponseListener() {
            public void onSuccess(Config config) { got.add(new Object[]{"config", null}); }
            public void onFail(String message) { throw new AssertionError(message); }
        });
        received("config");
    }

    @After
    public void tearDown() {
        friend.disconnect();
        // Checked for null because callScreenWithoutConnectionCloses clears the app's socket.
        if (Application.getInstance().getSocketCommunication() != null) {
            Application.getInstance().getSocketCommunication().disconnect();
        }
    }

    @Test
    public void callingFriendRingsHimAndShowsHisAnswer() throws Exception {
        VideoCallActivity call = placeCall();
        assertEquals(mate.getName(), text(call, R.id.tvNameCalling));
        // Taken before the friend replies, so the missed-call push sent after the refusal shows up
        // in this list.
        List<JSONObject> pushes = TestSupport.pushes();
        // Status 0 from the callee means he did not pick up; the call screen is expected to show
        // his message "busy" in its loading label.
        friend.emit("accept", call(0, "busy"));
        TestSupport.advanceUntil(() -> "busy".equals(text(call, R.id.tvLoading)), 10000);
        // He is told of the missed call, by its caller's name.
        assertEquals("misscall", pushes.get(0).getJSONObject("data").getString("type"));
        assertTrue(pushes.get(0).getJSONObject("contents").getString("en").startsWith("Miss Call: " + me.getName() + " at "));
    }

    @Test
    public void acceptingIncomingCallOpensCallAndAnswersOffer() throws Exception {
        start();
        // Status 1 from the mate is an incoming ring, which the main screen shows as the popup.
        friend.emit("call", call(1, ""));
        View popup = popup();
        assertEquals(mate.getName(), ((TextView) popup.findViewById(R.id.tvName)).getText().toString());
        TestSupport.click(popup.findViewById(R.id.btnAccept));
        // false: on this device the call opens as callee.
        open(shadowOf(app).getNextStartedActivity(), false);
        assertEquals(1, received("accept").getInt("status"));
        // A minimal SDP body; the app must reply with an answer whose id is the mate's user id.
        friend.emit("offer", sdp("offer"));
        assertEquals(mate.getUser_id(), received("answer").getString("id")); // callee side
    }

    @Test // a declined call, and a call during a call, are answered busy
    public void declinedOrConcurrentCallIsAnsweredBusy() throws Exception {
        start();
        friend.emit("call", call(1, ""));
        View popup = popup();
        // A second ring while the first popup is still up is refused at once with status 0, before
        // the user touches anything.
        friend.emit("call", call(1, ""));
        assertEquals(0, received("accept").getInt("status"));
        // Denying then sends a second status 0 reply, carrying the localized busy text.
        TestSupport.click(popup.findViewById(R.id.btnDenied));
        JSONObject answer = received("accept");
        assertEquals(0, answer.getInt("status"));
        assertEquals(app.getString(R.string.call_user_busy), answer.getString("message"));
    }

    @Test // the caller hangs up before an answer
    public void callerCancelClosesPopup() throws Exception {
        start();
        friend.emit("call", call(1, ""));
        popup();
        // Status 0 from the same sender withdraws the ring before it is answered.
        friend.emit("call", call(0, ""));
        TestSupport.advanceUntil(() -> !PopupCallInComingGa.getInstance().isAdded(), 10000);
        assertFalse(Application.getInstance().isInCall());
    }

    @Test
    public void pushCallRingsAndAnswers() throws Exception {
        OSNotification push = new OSNotification();
        push.payload = new OSNotificationPayload();
        // Builds the additional data a call push carries: type "call", action "1", and the same
        // profile the socket ring holds in data.
        push.payload.additionalData = new JSONObject().put("type", "call").put("action", "1")
                .put("userId", mate.getUser_id()).put("data", call(1, "").get("data"));
        // Hands the push to the app's registered handler, as the OneSignal SDK would on delivery.
        OneSignal.getNotificationReceivedHandler().notificationReceived(push);
        // The handler starts the ringing screen from the application context, so its intent is
        // read there rather than from an activity.
        Intent ringing = shadowOf(Application.getInstance()).getNextStartedActivity();
        ActivityController<CallIncomingActivity> ringScreen = Robolectric.buildActivity(CallIncomingActivity.class, ringing).setup();
        CallIncomingActivity ring = ringScreen.get();
        assertEquals(mate.getName(), text(ring, R.id.tvName));
        PowerManager.WakeLock screenOn = ReflectionHelpers.getField(ring, "fullWakeLock"); // the one that wakes the screen
        assertTrue(screenOn.isHeld());
        View accept = ring.findViewById(R.id.btnAccept);
        TestSupport.advanceUntil(() -> accept.getVisibility() == View.VISIBLE, 10000); // once its own socket is authenticated
        TestSupport.click(accept);
        open(shadowOf(ring).getNextStartedActivity(), false);
        assertEquals(1, received("accept").getInt("status"));
        // Once the ringing screen is gone the device may sleep and lock again, and Home is no longer watched.
        ringScreen.pause().stop().destroy();
        assertFalse(screenOn.isHeld());
        KeyguardManager keyguard = (KeyguardManager) ring.getSystemService(Context.KEYGUARD_SERVICE);
        // A newly requested keyguard lock is enabled again, meaning the ringing screen no longer
        // keeps the lock screen off.
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("check"))).isEnabled());
        assertFalse(shadowOf(Application.getInstance()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
    }

    @Test // without the chat server's connection the call screen only asks for a restart
    public void callScreenWithoutConnectionCloses() throws Exception {
        // With no socket set, setup() alone is expected to finish the call screen.
        Application.getInstance().setSocketCommunication(null);
        ActivityController<VideoCallActivity> screen = Robolectric.buildActivity(VideoCallActivity.class,
                new Intent().putExtra(VideoCallFragment.ACCOUNT_RECEIVER, mate).putExtra(VideoCallFragment.IS_CALLER, true)).setup();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test // caller side
    public void connectedCallChatsAndHangsUp() throws Exception {
        VideoCallActivity call = placeCall();
        // Status 1 from the callee accepts; the caller must then send him its offer.
        friend.emit("accept", call(1, ""));
        assertEquals(mate.getUser_id(), received("offer").getString("id"));
        friend.emit("answer", sdp("answer"));
        // After the answer, the caller starts sending its candidates to the friend.
        assertEquals(mate.getUser_id(), received("candidate").getString("id"));
        // The test waits for lnUser to show before it chats.
        TestSupport.advanceUntil(() -> call.findViewById(R.id.lnUser).getVisibility() == View.VISIBLE, 10000);
        ((EditText) call.findViewById(R.id.edSenderChat)).setText("hey");
        TestSupport.click(call.findViewById(R.id.btnSend));
        assertEquals("hey", received("message").getString("message"));
        // A text message (type "1") from the friend; the chat list then holds ours and his, 2
        // items.
        friend.emit("message", call(1, "yo").put("type", "1"));
        RecyclerView chat = call.findViewById(R.id.rcChat);
        TestSupport.advanceUntil(() -> chat.getAdapter().getItemCount() == 2, 10000);
        call.onBackPressed();
        call.onBackPressed(); // twice within 2 s ends the call
        // Ending the call sends "end call" to the friend before the screen finishes.
        received("end call");
        TestSupport.advanceUntil(call::isFinishing, 10000);
        callScreen.pause().stop().destroy(); // the main screen's own listeners stay, the call's go
        TestSupport.assertOnlyMainScreenListens();
    }

    // A friend request by plain HTTP to the backend stand-in; the second one makes them friends.
    private static void befriend(Account whom, String token) throws Exception {
        // getResponseCode sends the GET, and anything other than 200 fails the setup.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConstant.SERVER_URL + "friend/add/" + whom.getUser_id()).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, c.getResponseCode());
    }

    private void start() throws Exception {
        app = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        // The main screen's socket authenticating makes the server tell the friend this user is
        // online.
        received("online"); // the app's socket is authenticated
    }

    // The chat with the friend, as his row opens it, then its video-call button.
    private VideoCallActivity placeCall() throws Exception {
        start();
        // Acts as a tap on the mate's row; step() lets the chat dialog's fragment transaction
        // commit before the loop below looks for it.
        app.onClicked(new Friend(1, mate));
        step();
        for (Fragment f : app.getSupportFragmentManager().getFragments())
            if (f instanceof MessageDialogFragment) TestSupport.click(f.getView().findViewById(R.id.btnVideoCall));
        VideoCallActivity call = open(shadowOf(app).getNextStartedActivity(), true);
        // The ring reaches the friend with status 1 and this user's own profile in data.
        JSONObject ring = received("call");
        assertEquals(1, ring.getInt("status"));
        assertEquals(me.getUser_id(), ring.getJSONObject("data").getString("user_id"));
        return call;
    }

    /**
     * Controller of the last call screen that open() built, kept so a test can drive it to
     * destroy.
     */
    private ActivityController<VideoCallActivity> callScreen;

    private VideoCallActivity open(Intent intent, boolean caller) {
        assertEquals(VideoCallActivity.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check
        // for either side.
        assertEquals(caller, intent.getBooleanExtra(VideoCallFragment.IS_CALLER, !caller));
        callScreen = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
        return callScreen.get();
    }

    private View popup() throws InterruptedException {
        // Waits until the popup is attached to this test's main screen and its view exists, since
        // popup content is read straight from that view.
        TestSupport.advanceUntil(() -> PopupCallInComingGa.getInstance().getActivity() == app && PopupCallInComingGa.getInstance().getView() != null, 10000);
        return PopupCallInComingGa.getInstance().getView();
    }

    // What the friend's client sends about a call: {sender, receiver, status, message, data: his profile}.
    private JSONObject call(int status, String message) throws Exception {
        // For example, call(0, "busy") gives {sender: mate's id, receiver: me's id, status: 0,
        // message: "busy", data: {user_id: mate's id, name: mate's name}}.
        return new JSONObject().put("sender", mate.getUser_id()).put("receiver", me.getUser_id()).put("status", status)
                .put("message", message).put("data", new JSONObject().put("user_id", mate.getUser_id()).put("name", mate.getName()));
    }

    private JSONObject sdp(String type) throws Exception {
        // For example, sdp("offer") gives {offer: {type: "offer", sdp: "v=0"}, id: me's id}.
        return new JSONObject().put(type, new JSONObject().put("type", type).put("sdp", "v=0")).put("id", me.getUser_id());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    private static void step() {
        // Advances the main looper by 100 ms, running posted tasks and, with the choreographer
        // paused, the frames due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }


    // The next payload of this event that reached the friend.
    private JSONObject received(String event) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Object[][] hit = new Object[1][];
        TestSupport.advanceUntil(() -> {
            for (Object[] e : got) {
                // The hit[0] == null check takes only the first match, and removing it means a
                // later wait for the same event gets the next payload, not this one.
                if (e[0].equals(event) && hit[0] == null && got.remove(e)) hit[0] = e;
            }
            return hit[0] != null;
        }, 10000);
        // Events with no JSON argument, such as "authenticated" or "config", return null.
        return hit[0][1] instanceof JSONObject ? (JSONObject) hit[0][1] : null;
    }
}
