/*
 * Robolectric tests of random matching, run against a second socket.io client that plays the other
 * user. preview logs the partner in first and reads its stored token before the app's own user
 * starts. The partner's client then authenticates, queues for matching and answers messages of
 * type "3" with a fixed offer. Selected partner events are recorded as "event argument" strings in
 * partnerGot, and tests poll that list to see what the server relayed. The main looper is advanced
 * by hand (idleFor with CommunicationActivity.DELAY_TIME_TO_GO) to decide whether the preview's
 * end starts a live session. disconnect flushes the main looper and closes both sockets after each
 * test.
 */
package welnera.mew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welnera.mew.TestSupport.advanceUntil;
import static welnera.mew.TestSupport.click;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.fragment.ChatLiveFragment;
import welnera.mew.fragment.PopupCountDownDialogFragment;
import welnera.mew.model.Account;
import welnera.mew.model.History;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.callback.OnAccountResultCallBack;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;

/** Random matching against a socket.io client standing in for the other user. */
@RunWith(RobolectricTestRunner.class)
public class MatchingTest {

    /**
     * socket.io listeners add entries from the client's own threads while the test thread polls
     * the list, so it uses a copy-on-write list. Entries look like "connecting 42", or "left "
     * when the event had no argument.
     */
    private final List<String> partnerGot = new CopyOnWriteArrayList<>();
    private Socket partner;
    private Account partnerAccount;
    private CommunicationActivity activity;

    @After
    public void disconnect() {
        // Runs pending main-looper tasks first, so work the test queued executes before the
        // sockets close.
        shadowOf(Looper.getMainLooper()).idle();
        if (partner != null) partner.disconnect();
        Application.getInstance().getSocketCommunication().disconnect();
    }

    /**
     * Wraps the checked JSONException so it can be used inside listener lambdas. The texts use
     * single quotes and unquoted keys, which org.json's JSONObject parser accepts.
     */
    private static JSONObject json(String text) {
        try { return new JSONObject(text); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private String me() {
        return Application.getInstance().getAccountUser().getUser_id();
    }

    /**
     * The other user logs in through the backend before the app's user; once the main screen is open, its own
     * client authenticates with {token}, searches, and offers video on the app's ready marker. The app searches
     * until it shows the partner.
     */
    private void preview() throws Exception {
        partnerAccount = TestSupport.loginNewDeviceUser();
        // Read right after the partner's login and before the app's user is started, so it holds
        // the partner's token.
        String token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        activity = MainScreenTest.start();
        IO.Options options = new IO.Options();
        // forceNew gives the partner its own connection manager instead of the cached one the
        // app's socket may be using for the same server.
        options.forceNew = true;
        partner = IO.socket(ApiConstant.SOCKET_SERVER, options);
        for (String event : new String[]{"connecting", "left", "leave", "message"})
            partner.on(event, args -> partnerGot.add(event + " " + (args.length > 0 ? args[0] : "")));
        partner.on(Socket.EVENT_CONNECT, args -> partner.emit("authenticate", json("{token:'" + token + "'}")));
        // The partner joins the matching queue only after the server accepts its token.
        partner.on("authenticated", args -> partner.emit("matching"));
        // This is a second "message" listener; the recording one above also fires. Only type "3"
        // triggers the offer, and the offer carries the app user's id.
        partner.on("message", args -> {
            if (((JSONObject) args[0]).optString("type").equals("3"))
                partner.emit("offer", json("{offer:{sdp:'v=0',type:'offer'},id:'" + me() + "'}"));
        });
        partner.connect();
        MainScreenTest.swipeToMatching(activity);
        // Swiping starts the app's search. The server then tells the partner it is connecting to
        // the app's user.
        advanceUntil(() -> partnerGot.contains("connecting " + me()), 10000);
        TextView name = activity.findViewById(R.id.tvUserNameMatching);
        advanceUntil(() -> name.getText().toString().equals(partnerAccount.getName()), 10000);
    }

    /** The partner is told the app left, and the preview's end opens no live session. */
    private void assertPartnerDropped() throws Exception {
        advanceUntil(() -> partnerGot.contains("left "), 10000);
        // Advances past the preview delay. If the app had still scheduled the live session, it
        // would start here, and the next line would catch it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CommunicationActivity.DELAY_TIME_TO_GO));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** After the 3 s preview the live session is started for a result. */
    private ShadowActivity.IntentForResult open() throws Exception {
        preview();
        // After the preview delay the main activity starts the live session, and Robolectric
        // records that start instead of launching it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CommunicationActivity.DELAY_TIME_TO_GO));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private LiveRTCActivity live(Intent intent) {
        // setup runs create, start, post-create and resume. The 100 ms idle lets the work those
        // steps post run.
        LiveRTCActivity live = Robolectric.buildActivity(LiveRTCActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return live;
    }

    @Test
    public void randomMatchShowsPartnerThenOpensLiveSession() throws Exception {
        ShadowActivity.IntentForResult started = open();
        assertEquals(CommunicationActivity.CODE_RTC_ACTIVITY, started.requestCode);
        Account partnerShown = started.intent.getParcelableExtra(ChatLiveFragment.ACCOUNT_RECEIVER);
        assertEquals(partnerAccount.getUser_id(), partnerShown.getUser_id());
        // History rows use a numeric id, so the partner's string user id is parsed before the
        // lookup.
        assertNotNull(Application.getInstance().getRealm().where(History.class).equalTo("id", Integer.parseInt(partnerShown.getUser_id())).findFirst());
    }

    /** Prefs say this window's matches are used up, its break started 535 s ago; then the user swipes to search. */
    private PopupCountDownDialogFragment breakPopup() throws Exception {
        activity = MainScreenTest.start();
        // Setting the stored count to the config's matching count marks this window as used up.
        SharedPreferencesUtils.getInstance().saveInteger("matching_countdounn", Application.getInstance().getConfig().getMatching_count());
        SharedPreferencesUtils.getInstance().saveLong("start_matching", System.currentTimeMillis() / 1000 - 535);
        MainScreenTest.swipeToMatching(activity);
        // get() throws NoSuchElementException if the swipe showed no countdown popup.
        return (PopupCountDownDialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PopupCountDownDialogFragment).findFirst().get();
    }

    @Test
    public void breakLimitRefusesSearchWithCountdown() throws Exception {
        PopupCountDownDialogFragment popup = breakPopup();
        // The pager stays on item 0, so the search never started.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vpMatching)).getCurrentItem());
        // The assertions expect 20 matches and 65 s left after 535 s. 01:04 is also accepted in
        // case the clock ticks between saving start_matching and drawing the text.
        assertEquals("20/20", ((TextView) popup.getView().findViewById(R.id.tvCountDown)).getText().toString());
        assertTrue(((TextView) popup.getView().findViewById(R.id.chrCountDown)).getText().toString().matches("01:0[45]"));
        // 66 s is more than the 65 s left, so the countdown ends and the popup goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        assertFalse(popup.isAdded());
    }

    @Test
    public void rewardedVideoCreditsGems() throws Exception {
        PopupCountDownDialogFragment popup = breakPopup();
        click(popup.getView().findViewById(R.id.btnAds)); // the ads stand-in plays the video and grants "Gems"
        // The account's coin is polled until it reads "9". The backend's copy is then fetched to
        // confirm the credit was stored, not only held locally.
        advanceUntil(() -> "9".equals(Application.getInstance().getAccountUser().getCoin()), 10000);
        assertFalse(popup.isAdded());
        // A one-element array lets the anonymous callback hand the account back to the test
        // thread.
        Account[] stored = new Account[1];
        LoginRequestManager.getInstance().getUserInFo(me(), new OnAccountResultCallBack() {
            public void onSuccess(Account account) { stored[0] = account; }
            public void onFail(String error) { throw new AssertionError(error); }
        });
        advanceUntil(() -> stored[0] != null, 10000);
        assertEquals("9", stored[0].getCoin());
    }

    @Test // Skip during the preview
    public void skipDropsPartnerAndSearchesAgain() throws Exception {
        preview();
        click(activity.findViewById(R.id.btnSkip));
        assertPartnerDropped();
        // Clearing matters because the earlier "connecting" entry would otherwise satisfy the poll
        // below at once.
        partnerGot.clear();
        // The partner queues again, so a new "connecting" message proves the app went back to
        // searching after the skip.
        partner.emit("matching");
        advanceUntil(() -> partnerGot.contains("connecting " + me()), 10000);
    }

    @Test // swiping back to Discovery cancels
    public void swipingBackDropsPartner() throws Exception {
        preview();
        ((ViewPager) activity.findViewById(R.id.vpMatching)).setCurrentItem(0);
        assertPartnerDropped();
    }

    @Test // a tab switch leaves the matching queue
    public void tabSwitchDropsPartner() throws Exception {
        preview();
        // Tapping another footer tab stands for leaving the matching screen.
        click(activity.findViewById(R.id.menuHistory));
        assertPartnerDropped();
    }

    @Test // leaving the live session searches again
    public void leavingLiveSessionRematches() throws Exception {
        ShadowActivity.IntentForResult started = open();
        LiveRTCActivity live = live(started.intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // leaving is allowed after 5 s
        ((ViewPager) live.findViewById(R.id.vpChatLive)).setCurrentItem(1);
        advanceUntil(() -> live.isFinishing() && partnerGot.stream().anyMatch(e -> e.startsWith("leave")), 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        // Robolectric doesn't route results between activities, so the live session's RESULT_OK is
        // delivered to the main activity by hand.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Gives the main activity 600 ms of looper time to rejoin matching before the partner
        // queues again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        partnerGot.clear();
        partner.emit("matching");
        advanceUntil(() -> partnerGot.contains("connecting " + me()), 10000);
    }

    @Test
    public void liveSessionConnectsVideoAndChats() throws Exception {
        LiveRTCActivity live = live(open().intent);
        View connecting = live.findViewById(R.id.rlMatchingConnecting);
        // The connecting overlay is hidden only once the partner's offer has been answered.
        advanceUntil(() -> connecting.getVisibility() == View.GONE, 10000); // ready marker, offer and answer went through
        EditText text = live.findViewById(R.id.edSenderChat);
        text.setText("  ");
        click(live.findViewById(R.id.btnSend)); // blank: not sent
        text.setText("hello");
        click(live.findViewById(R.id.btnSend));
        advanceUntil(() -> partnerGot.stream().anyMatch(e -> e.contains("\"type\":\"1\"")), 10000);
        // The first type "1" event the partner receives must be "hello". That shows the blank "  "
        // produced no message.
        assertTrue(partnerGot.stream().filter(e -> e.contains("\"type\":\"1\"")).findFirst().get().contains("\"message\":\"hello\""));
        partner.emit("message", json("{sender:'" + partnerAccount.getUser_id() + "',receiver:'" + me() + "',message:'hi',type:'1'}"));
        RecyclerView chat = live.findViewById(R.id.rcChat);
        // Two items: the app's "hello" and the partner's "hi".
        advanceUntil(() -> chat.getAdapter().getItemCount() == 2, 10000);
    }
}
