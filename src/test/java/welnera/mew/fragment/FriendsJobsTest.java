package welnera.mew.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.squareup.picasso.PicassoProvider;

import io.socket.client.IO;
import io.socket.client.Socket;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.activity.CommunicationActivity;
import welnera.mew.activity.VideoCallActivity;
import welnera.mew.model.Account;
import welnera.mew.model.Config;
import welnera.mew.model.Friend;
import welnera.mew.request.AppRequestManager;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.callback.ConfigResponseListener;
import welnera.mew.request.callback.OnFriendListCallBack;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;

/** The Friends tab, its rows, the profile dialog, and another user (B) acting over HTTP and socket.io. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
    static Account a, b;
    static String tokenB;
    static Socket socketB;
    static final List<JSONObject> toB = new ArrayList<>();
    static ActivityController<CommunicationActivity> main;

    @Before
    public void setUp() throws Exception {
        users();
    }

    @After
    public void tearDown() {
        close();
    }

    /** B is made first, then the app's user A logs in as SplashActivity does. */
    static void users() throws Exception {
        b = TestSupport.loginNewDeviceUser();
        tokenB = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        a = TestSupport.loginNewDeviceUser();
        toB.clear();
    }

    static void close() {
        if (socketB != null) socketB.close();
        main.pause().stop().destroy();
        socketB = null;
    }

    /**
     * Config, the cached friend list, then the main screen, in SplashActivity's order. It opens on the Messages tab
     * (a message notification's start): Discovery's matching pulse restarts itself forever, which Robolectric's
     * looper, running frames back to back, never gets past.
     */
    static CommunicationActivity openMain() throws Exception {
        // Android creates the library's provider (Picasso's context) at process start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Config[] fetched = new Config[1];
        AppRequestManager.getInstance().getAppConfigManager(new ConfigResponseListener() {
            public void onSuccess(Config config) { fetched[0] = config; }
            public void onFail(String message) { throw new AssertionError(message); }
        });
        TestSupport.idleUntil(() -> fetched[0] != null, 10000);
        FriendRequestManager.getManager().setAllFriends(read(FriendRequestManager.getManager()::getFriendList));
        main = Robolectric.buildActivity(CommunicationActivity.class, new Intent().putExtra("type", "message")).setup();
        return main.get();
    }

    /** B's own client: connects, authenticates and records the `action` events it receives. */
    static void connectB() throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        socketB = IO.socket(ApiConstant.SOCKET_SERVER, options);
        boolean[] in = new boolean[1];
        socketB.on("authenticated", args -> in[0] = true);
        socketB.on("action", args -> toB.add((JSONObject) args[0]));
        socketB.on(Socket.EVENT_CONNECT, args -> socketB.emit("authenticate", json("{token:'" + tokenB + "'}")));
        socketB.connect();
        TestSupport.idleUntil(() -> in[0], 10000);
    }

    /** B's socket sends A a friend request (type 3) in the shape sendFriendAction builds, with the given info and action code. */
    static void actionFromB(String infoUserId, String infoName, int action) {
        socketB.emit("action", json("{sender:'" + b.getUser_id() + "',receiver:'" + a.getUser_id() + "',type:3,info:{user_id:'"
                + infoUserId + "',name:'" + infoName + "'},action:" + action + "}"));
    }

    /** A GET to the backend stand-in with the given user's token. */
    static void get(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConstant.SERVER_URL + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, c.getResponseCode());
    }

    /** What one of FriendRequestManager's list calls reads back for the app's user. */
    static List<Friend> read(Consumer<OnFriendListCallBack> list) throws Exception {
        List<Friend> read = new ArrayList<>();
        boolean[] done = new boolean[1];
        list.accept(new OnFriendListCallBack() {
            public void onSuccess(List<Friend> friends) { read.addAll(friends); done[0] = true; }
            public void onFail(String message) { throw new AssertionError(message); }
        });
        TestSupport.idleUntil(() -> done[0], 10000);
        return read;
    }

    static boolean holds(Consumer<OnFriendListCallBack> list, Account user) throws Exception {
        for (Friend f : read(list)) if (f.getUser_id().equals(user.getUser_id())) return true;
        return false;
    }

    /** A user's tap; ButterKnife takes the next one only after the main looper ran. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        TestSupport.idleUntil(() -> { for (Fragment f : fm.getFragments()) if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null; }, 10000);
        return type.cast(found[0]);
    }

    static RecyclerView friendsTab(CommunicationActivity activity) throws Exception {
        tap(activity.findViewById(R.id.menuFriend));
        return shown(activity.getSupportFragmentManager(), FriendsFragment.class).getView().findViewById(R.id.rcFriend);
    }

    /** Lays the list out until its only row is B's and shows what {@code state} asks. */
    static View rowOfB(RecyclerView list, Predicate<View> state) throws Exception {
        View[] row = new View[1];
        TestSupport.idleUntil(() -> { row[0] = list.getChildCount() == 1 ? list.getChildAt(0) : null;
            return row[0] != null && ((TextView) row[0].findViewById(R.id.tvName)).getText().toString().equals(b.getName())
                    && state.test(row[0]); }, 10000);
        return row[0];
    }

    static int shows(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** A and B friends on the server, then B's profile opened from his row. */
    static ProfileDialogFragment profileOfFriend() throws Exception {
        get("friend/add/" + a.getUser_id(), tokenB);
        get("friend/accept/" + b.getUser_id(), SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token"));
        RecyclerView list = friendsTab(openMain());
        tap(rowOfB(list, row -> true));
        return shown(shown(main.get().getSupportFragmentManager(), FriendsFragment.class).getChildFragmentManager(), ProfileDialogFragment.class);
    }

    @Test // a friend's row with his friend icon and the online dot, which goes when he leaves
    public void friendsListShowsOnlineStatus() throws Exception {
        get("friend/add/" + a.getUser_id(), tokenB);
        get("friend/accept/" + b.getUser_id(), SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token"));
        connectB();
        CommunicationActivity activity = openMain();
        TestSupport.idleUntil(() -> FriendRequestManager.getManager().isOnline(b.getUser_id()), 10000);
        RecyclerView list = friendsTab(activity);
        rowOfB(list, row -> shows(row, R.id.ivStatus) == View.VISIBLE && shows(row, R.id.btnAddFriend) == View.VISIBLE);
        socketB.close();
        rowOfB(list, row -> shows(row, R.id.ivStatus) == View.INVISIBLE);
    }

    @Test // accept B's request from the list; the server stores the friendship and B is told
    public void acceptRequestFromList() throws Exception {
        get("friend/add/" + a.getUser_id(), tokenB);
        connectB();
        tap(rowOfB(friendsTab(openMain()), row -> shows(row, R.id.rlAcceptFriend) == View.VISIBLE).findViewById(R.id.btnAccept));
        TestSupport.idleUntil(() -> !toB.isEmpty(), 10000);
        assertEquals(1, toB.get(0).getInt("type"));
        assertEquals(a.getUser_id(), toB.get(0).getString("sender"));
        assertTrue(holds(FriendRequestManager.getManager()::getFriendList, b));
    }

    @Test // unfriending from the profile's settings asks first, and only OK removes the friend
    public void unfriendNeedsConfirmation() throws Exception {
        ProfileDialogFragment profile = profileOfFriend();
        Fragment friends = profile.getParentFragment();
        tap(profile.getView().findViewById(R.id.btnSetting));
        View settings = shown(profile.getChildFragmentManager(), PopupFriendSettingDialogFragment.class).getView();
        assertEquals("Unfriend", ((TextView) settings.findViewById(R.id.btnAction)).getText().toString());
        tap(settings.findViewById(R.id.btnAction));
        View confirm = shown(friends.getChildFragmentManager(), PopupConfirmFriendDialogFragment.class).getView();
        assertTrue(holds(FriendRequestManager.getManager()::getFriendList, b));
        tap(confirm.findViewById(R.id.btnOK));
        TestSupport.idleUntil(() -> !friends.getView().findViewById(R.id.progressbar).isShown(), 10000);
        assertFalse(holds(FriendRequestManager.getManager()::getFriendList, b));
    }

    @Test // B's request arrives on the socket and shows as an accept/deny row; a non-friend action is ignored
    public void friendActionFromSocket() throws Exception {
        connectB();
        RecyclerView list = friendsTab(openMain());
        actionFromB("999999", "C", 291);
        actionFromB(b.getUser_id(), b.getName(), CommunicationActivity.FRIEND_ACTION);
        rowOfB(list, row -> shows(row, R.id.rlAcceptFriend) == View.VISIBLE);
        assertEquals(1, FriendRequestManager.getManager().getAllFriends().size());
    }

    @Test // the friend's profile shows his name and offers a video call and a message
    public void profileDialog() throws Exception {
        View profile = profileOfFriend().getView();
        assertEquals(b.getName(), ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        tap(profile.findViewById(R.id.btnVideoCall));
        Intent call = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getBooleanExtra(VideoCallFragment.IS_CALLER, false));
        tap(profile.findViewById(R.id.btnSendMessage));
        shown(main.get().getSupportFragmentManager(), MessageDialogFragment.class);
    }
}
