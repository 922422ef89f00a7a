/*
 * Runs the request managers against a backend that TestSupport.startBackend launches once per
 * class. Each callback puts its outcome into the shared result reference. await then idles the
 * main looper until that value is set and takes it out, so every request is followed by exactly
 * one await. To switch users, a test writes the saved token to shared preferences and sets the
 * current account, which gives a required order: signUp records each new account's token, and use
 * must run before any request meant for that user.
 */
package welnera.mew.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import welnera.mew.Application;
import welnera.mew.TestSupport;
import welnera.mew.model.Account;
import welnera.mew.model.Message;
import welnera.mew.model.MessageRecord;
import welnera.mew.request.callback.ConfigResponseListener;
import welnera.mew.request.callback.OnAddFriendCallBack;
import welnera.mew.request.callback.OnFriendActionListener;
import welnera.mew.request.callback.OnLoginResultCallBack;
import welnera.mew.request.callback.StatusCallBackListener;
import welnera.mew.request.callback.UploadFileResponse;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.Utils;

/** The request managers against the backend stand-in; each test makes fresh accounts, as the backend's state is shared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RequestManagersTest.FreshDevice.class)
public class RequestManagersTest {

    /** The app on a device with a new ANDROID_ID, set before Application.onCreate caches it. */
    public static class FreshDevice extends Application {
        @Override
        public void onCreate() {
            // Written before super.onCreate, so every application instance Robolectric creates for
            // a test presents a random device id that the backend has not seen.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
            super.onCreate();
        }
    }

    /**
     * Maps a user_id to the token saved right after that account was created; use reads the token
     * back from here.
     */
    private final HashMap<String, String> tokens = new HashMap<>();
    /**
     * Holds one outcome at a time; await resets it to null so that a value left from one call is
     * never read as the answer to the next.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void configIsStoredInApplication() throws Exception {
        AppRequestManager.getInstance().getAppConfigManager(new ConfigResponseListener() {
            public void onSuccess(welnera.mew.model.Config config) { result.set(config); }
            public void onFail(String message) { result.set(message); }
        });
        // assertSame requires that, once the callback has run, Application holds the very Config
        // object that was passed to onSuccess.
        assertSame(await(), Application.getInstance().getConfig());
        assertEquals(ApiConstant.SOCKET_SERVER, Application.getInstance().getConfig().getChat_server());
    }

    @Test
    public void deviceLoginFindsTheAccountCreatedForThisDevice() throws Exception {
        LoginRequestManager.getInstance().createUserGoogleDevice(LoginRequestManager.createDeviceParameter(), "device", callBack());
        Account created = (Account) await();
        String imei = Application.getInstance().getDeviceIMEI();
        // Logs in with the MD5 code of the device id that Application reports. The same user_id as
        // the account just created is expected back, along with a saved non-empty token.
        LoginRequestManager.getInstance().googleDeviceLogin(Utils.getMD5MewMewCode(imei), "device_id", imei, callBack());
        assertEquals(created.getUser_id(), ((Account) await()).getUser_id());
        assertNotEquals("", token());
    }

    @Test
    public void unknownDeviceIsUserNotFound() throws Exception {
        String device = UUID.randomUUID().toString();
        // This random id was never registered, so the login must end in onUserNotFound, which
        // callBack records as "not found".
        LoginRequestManager.getInstance().googleDeviceLogin(Utils.getMD5MewMewCode(device), "device_id", device, callBack());
        assertEquals("not found", await());
    }

    @Test
    public void ownInformationWithBadTokenClearsIt() throws Exception {
        SharedPreferencesUtils.getInstance().saveDataString("user_token", "bad");
        LoginRequestManager.getInstance().getUserInformation(callBack());
        // Checking only the class accepts any failure message; the stored token must then read
        // back as empty.
        assertEquals(String.class, await().getClass());
        assertEquals("", token());
    }

    @Test
    public void friendActionsReportSuccessAndFailure() throws Exception {
        Account a = signUp(), b = signUp();
        use(b);
        // B accepts before A has sent any request, so acceptFriend must fail and record false.
        FriendRequestManager.getManager().acceptFriend(Integer.parseInt(a.getUser_id()), addResult());
        assertEquals(false, await());
        use(a);
        FriendRequestManager.getManager().addFriend(Integer.parseInt(b.getUser_id()), new OnFriendActionListener() {
            public void onSuccess(String name) { result.set(name); }
            public void onFail() { result.set(false); }
        });
        // addFriend's success callback passes a string, and the test expects it to be B's user_id.
        assertEquals(b.getUser_id(), await());
        use(b);
        FriendRequestManager.getManager().acceptFriend(Integer.parseInt(a.getUser_id()), addResult());
        assertEquals(true, await());
    }

    @Test
    public void offlineMessagesLandInTheInboxRecords() throws Exception {
        Account a = signUp(), b = signUp();
        use(a);
        AtomicInteger open = new AtomicInteger();
        RequestQueue queue = Application.getInstance().getRequestQueue();
        // The listener keeps a count of queued requests minus finished ones. sendMessageOffline
        // takes no callback, so the loop waits for the count to return to 0 before the next send,
        // which keeps "hi" ahead of "there".
        queue.addRequestEventListener((request, event) -> open.addAndGet(event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1
                : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0));
        for (String text : new String[]{"hi", "there"}) {
            Message message = new Message();
            message.setReceiver(b.getUser_id());
            message.setMessage(text);
            MessageRequestManager.getInstance().sendMessageOffline(message);
            TestSupport.idleUntil(() -> open.get() == 0, 10000);
        }
        use(b);
        MessageRequestManager.getInstance().checkMessageOffline(new StatusCallBackListener() {
            public void onSuccess() { result.set(true); }
            public void onFail() { result.set(false); }
        });
        assertEquals(true, await());
        // The inbox record is keyed by the sender's id. After both messages, its last text is
        // "there" and its unread count is 2.
        MessageRecord record = Application.getInstance().getRealm().where(MessageRecord.class)
                .equalTo("id", Integer.parseInt(a.getUser_id())).findFirst();
        assertEquals("there", record.getLastMessage());
        assertEquals(2, record.getUnread());
    }

    @Test
    public void gemsCodeIsCreditedOnce() throws Exception {
        use(signUp());
        // The code is created for "5". The first redemption returns "5", the second returns "0",
        // and the coin total is then "5", so the code was credited once.
        GemsRequestManager.createTransactionCode("5", result::set);
        String code = (String) await();
        GemsRequestManager.updateTransactionCode(code, result::set);
        assertEquals("5", await());
        GemsRequestManager.updateTransactionCode(code, result::set);
        assertEquals("0", await());
        LoginRequestManager.getInstance().getUserInformation(callBack());
        assertEquals("5", ((Account) await()).getCoin());
    }

    @Test
    public void profileUpdateUploadsTheAvatar() throws Exception {
        Account account = signUp();
        use(account);
        // An 8×8 red bitmap, small enough to upload quickly.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        LoginRequestManager.updateUserData(account, bitmap, new UploadFileResponse() {
            public void onSuccess(NetworkResponse response) { result.set(true); }
            public void onFail(String error) { result.set(error); }
        });
        assertEquals(true, await());
        LoginRequestManager.getInstance().getUserInformation(callBack());
        String avatar = ((Account) await()).getAvatar();
        // Fetches the stored avatar URL directly. A JPEG starts with the bytes 0xFF 0xD8, so the
        // upload must have been stored as a JPEG.
        HttpURLConnection connection = (HttpURLConnection) new URL(avatar).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals("image/jpeg", connection.getContentType());
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /** A new device account, created as the splash does; its token is kept for {@link #use}. */
    private Account signUp() throws Exception {
        // The same random id serves as device_id, and its MD5 code as token, so each call makes a
        // new account.
        String device = UUID.randomUUID().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", device);
        params.put("token", Utils.getMD5MewMewCode(device));
        LoginRequestManager.getInstance().createUserGoogleDevice(params, "device", callBack());
        Account account = (Account) await();
        tokens.put(account.getUser_id(), token());
        return account;
    }

    /** Switches the user as the app does after login. */
    private void use(Account account) {
        // The token is written before the account is set; the managers send the token saved in
        // preferences.
        SharedPreferencesUtils.getInstance().saveDataString("user_token", tokens.get(account.getUser_id()));
        Application.getInstance().setCurrentAccount(account);
    }

    private static String token() {
        return SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
    }

    /** Runs the main looper until a callback set the result, and takes it. */
    private Object await() throws InterruptedException {
        // Waits at most 10000 ms for a callback to fire.
        TestSupport.idleUntil(() -> result.get() != null, 10000);
        return result.getAndSet(null);
    }

    private OnLoginResultCallBack callBack() {
        // Maps each of the three login outcomes to a distinct value: an Account, an error string,
        // or "not found".
        return new OnLoginResultCallBack() {
            public void onSuccess(Account account) { result.set(account); }
            public void onFail(String error) { result.set(error); }
            public void onUserNotFound() { result.set("not found"); }
        };
    }

    private OnAddFriendCallBack addResult() {
        // Records true or false, so acceptFriend's success and failure can be asserted apart.
        return new OnAddFriendCallBack() {
            public void onSuccess() { result.set(true); }
            public void onFail() { result.set(false); }
        };
    }
}
