/*
 * Drives a matched live session under Robolectric. setUp signs in through TestSupport and connects
 * a second socket client as the partner, and the offer, answer and message events it receives are
 * logged into got. match() has the partner emit "matching", swipes the matching pager, and returns
 * the intent the main screen started for result. open() builds LiveRTCActivity from that intent
 * and waits for a resumed ChatLiveFragment. Tests then script the partner's signalling and poll
 * got or the activity state through TestSupport.advanceUntil, which keeps the main looper running
 * between steps.
 */
package welnera.mew.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.TestSupport.Partner;
import welnera.mew.activity.CommunicationActivity;
import welnera.mew.activity.LiveRTCActivity;
import welnera.mew.fragment.ChatLiveFragment;
import welnera.mew.fragment.PopupCountDownDialogFragment;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;

/** A matched pair's live session: who offers, how it ends, when it may be left, and the matching limit. */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionRulesTest {
    private ActivityController<CommunicationActivity> main;
    /**
     * Stays null until a test builds the session; tearDown destroys it only when it exists and is
     * not already destroyed.
     */
    private ActivityController<LiveRTCActivity> live;
    private Partner partner;
    private String me;
    /**
     * Filled from the partner's socket callbacks and read while polling. Each entry is the event
     * name, a space, then the first argument's text, and received() matches on that prefix.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A playable file for every media source (the buzz sound).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        main = TestSupport.signIn("");
        // Preferences outlive a test here; an expired window lets the first search start a fresh one.
        SharedPreferencesUtils.getInstance().saveLong("start_matching", 0);
        me = Application.getInstance().getAccountUser().getUser_id();
        partner = new Partner().connect();
        // Registered before any test emits, so replies from this side are logged from the start.
        for (String event : new String[]{"offer", "answer", "message"})
            partner.socket.on(event, args -> got.add(event + " " + args[0]));
    }

    @After
    public void tearDown() {
        SharedPreferencesUtils.getInstance().saveLong("start_matching", 0);
        partner.socket.disconnect();
        if (live != null && !live.get().isDestroyed()) live.pause().stop().destroy();
        main.pause().stop().destroy();
        ShadowChoreographer.setPaused(false); // set by TestSupport.signIn; it outlives the test
    }

    @Test
    public void partnerReadyFirstMakesThisSideOffer() throws Exception {
        Intent session = match();
        // The partner announces that it is ready and has not offered, and this happens before this
        // side has opened the session.
        marker("0");
        // Waits until the app has handled the marker, so the marker comes first and the session
        // opens second.
        TestSupport.advanceUntil(() -> Application.getInstance().isReady(), 10000);
        open(session);
        TestSupport.advanceUntil(() -> received("offer") && received("message"), 10000);
        // got's text must hold this side's own marker with message "1", meaning this side made the
        // offer.
        assertTrue(got.toString(), got.toString().contains("\"message\":\"1\""));
    }

    @Test
    public void partnerOffersWhenThisSideWasNotReady() throws Exception {
        open(match());
        TestSupport.advanceUntil(() -> received("message"), 10000);
        // This side sent its marker first. The partner now reports "1" and sends an offer, so this
        // side must answer and never send an offer of its own.
        marker("1");
        partner.socket.emit("offer", new JSONObject().put("id", me)
                .put("offer", new JSONObject().put("type", "offer").put("sdp", "v=0")));
        TestSupport.advanceUntil(() -> received("answer"), 10000);
        assertFalse(received("offer"));
    }

    @Test
    public void crossedMarkersLetTheLowerIdOffer() throws Exception {
        // The partner's account is the newer one, so this side has the lower id.
        open(match());
        TestSupport.advanceUntil(() -> received("message"), 10000);
        // Both markers now say "0", so neither side has offered, and the ids must decide that this
        // side makes the offer.
        marker("0");
        TestSupport.advanceUntil(() -> received("offer"), 10000);
    }

    @Test
    public void partnerLeavingClosesAndEndsTheSession() throws Exception {
        open(match());
        partner.socket.emit("leave", new JSONObject().put("id", me));
        TestSupport.advanceUntil(() -> live.get().isFinishing(), 10000);
        // When the partner leaves, the session hands RESULT_OK back to the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(live.get()).getResultCode());
        live.pause().stop().destroy(); // the main screen's own listeners stay, the session's go
        TestSupport.assertOnlyMainScreenListens();
    }

    @Test
    public void signallingBeforeTheChatPageIsUpIsDropped() throws Exception {
        // Only create() runs here, so the chat page is not up yet when the offer and the candidate
        // arrive.
        live = Robolectric.buildActivity(LiveRTCActivity.class, match()).create();
        CountDownLatch arrived = new CountDownLatch(1);
        // Counts down once the candidate reaches the app's own socket; the offer was emitted
        // before it.
        Application.getInstance().getSocketCommunication().once("candidate", args -> arrived.countDown());
        partner.socket.emit("offer", new JSONObject().put("id", me)
                .put("offer", new JSONObject().put("type", "offer").put("sdp", "v=0")));
        partner.socket.emit("candidate", new JSONObject().put("id", me)
                .put("candidate", new JSONObject().put("sdpMid", "0").put("sdpMLineIndex", 0).put("candidate", "c")));
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        // Runs whatever the socket callbacks posted to the main looper while the chat page is
        // still missing, before the lifecycle goes on.
        shadowOf(Looper.getMainLooper()).idle();
        live.start().postCreate(null).resume().visible();
        // The test passes only if the early signalling does not stop the chat page from coming up.
        TestSupport.advanceUntil(() -> chat() != null, 10000);
    }

    @Test
    public void sessionCanBeLeftOnlyAfterFiveSeconds() throws Exception {
        ChatLiveFragment chat = open(match());
        ViewPager pager = live.get().findViewById(R.id.vpChatLive);
        // 4,500 ms is still under the five-second lock, so the swipe below must be undone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        pager.setCurrentItem(1);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(chat.isCanLeaving() || live.get().isFinishing());
        // Another 600 ms brings the total to 5,100 ms, which is past the lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(chat.isCanLeaving());
        pager.setCurrentItem(1);
        TestSupport.advanceUntil(() -> live.get().isFinishing(), 10000);
    }

    @Test
    public void matchesCountUpToTheBreakTimeLimit() throws Exception {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance();
        int limit = Application.getInstance().getConfig().getMatching_count();
        // The matching window starts now, so it has not expired and the counts set below carry
        // over into match().
        prefs.saveLong("start_matching", System.currentTimeMillis() / 1000);
        // One short of the configured limit. After match() this count must equal the limit, and
        // matching_count must go from 0 to 1.
        prefs.saveInteger("matching_countdounn", limit - 1);
        prefs.saveInteger("matching_count", 0);
        Intent session = match();
        assertEquals(limit, prefs.getIntegerFromSharedPreferences("matching_countdounn"));
        assertEquals(1, prefs.getIntegerFromSharedPreferences("matching_count"));
        // Feeding the session's OK result back to the main screen is what must bring up the
        // countdown popup once the limit is reached.
        shadowOf(main.get()).receiveResult(session, Activity.RESULT_OK, null);
        TestSupport.advanceUntil(() -> main.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PopupCountDownDialogFragment), 10000);
    }

    /** The partner waits for a match and the user swipes to the matching page; the session's intent. */
    private Intent match() throws Exception {
        partner.socket.emit("matching");
        ((ViewPager) main.get().findViewById(R.id.vpMatching)).setCurrentItem(1);
        // Allows 30,000 ms, three times the other waits, for the pairing to finish.
        TestSupport.advanceUntil(() -> shadowOf(main.get()).peekNextStartedActivityForResult() != null, 30000);
        // peek only looks while polling; get takes the intent off the shadow's queue.
        return shadowOf(main.get()).getNextStartedActivityForResult().intent;
    }

    private ChatLiveFragment open(Intent session) throws Exception {
        // setup() runs the whole lifecycle through visible; the early-signalling test steps
        // through the lifecycle by hand instead.
        live = Robolectric.buildActivity(LiveRTCActivity.class, session).setup();
        TestSupport.advanceUntil(() -> chat() != null, 10000);
        return chat();
    }

    private ChatLiveFragment chat() {
        // Only a resumed ChatLiveFragment counts, so callers wait until the chat page is live, not
        // just added; gives null when there is none.
        return (ChatLiveFragment) live.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatLiveFragment && f.isResumed()).findFirst().orElse(null);
    }

    /** The partner's ready marker (type "3"): "1" if he made the offer. */
    private void marker(String offered) throws Exception {
        partner.socket.emit("message", new JSONObject().put("sender", partner.id).put("receiver", me)
                .put("message", offered).put("type", "3"));
    }

    private boolean received(String event) {
        // The trailing space stops one event name from matching a longer name that starts with it.
        return got.stream().anyMatch(e -> e.startsWith(event + " "));
    }
}
