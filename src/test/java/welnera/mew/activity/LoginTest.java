package welnera.mew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.fragment.CreateProfileDialogFragment;
import welnera.mew.model.Account;
import welnera.mew.model.MessageRecord;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.callback.OnAccountResultCallBack;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.table.FriendTable;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.Utils;

/** Log-in, from SplashActivity to the opened main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTest.DeviceApp.class)
public class LoginTest {

    /** The app on a device of its own: Application.onCreate caches ANDROID_ID, so it is set first. */
    public static class DeviceApp extends Application {
        @Override
        public void onCreate() {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "dev-" + UUID.randomUUID());
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Process-wide state that outlives a test's Application: no earlier app or Facebook login.
        SharedPreferencesUtils.getInstance().saveDataString("user_token", "");
        LoginManager.getInstance().logOut();
    }

    private static Intent mainScreen(SplashActivity splash) throws Exception {
        TestSupport.idleUntil(splash::isFinishing, 20000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CommunicationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void deviceLogin() throws Exception {
        SplashActivity splash = TestSupport.loginButtons(TestSupport.launchSplash("", true));
        splash.findViewById(R.id.btnLoginDevice).performClick();
        mainScreen(splash);
    }

    /** The backend's account for the stored token, read as the app reads it. */
    private static Account storedAccount() throws Exception {
        Account[] got = new Account[1];
        LoginRequestManager.getInstance().getUserInformation(new OnAccountResultCallBack() {
            public void onSuccess(Account account) {
                got[0] = account;
            }

            public void onFail(String error) {
                fail(error);
            }
        });
        TestSupport.idleUntil(() -> got[0] != null, 20000);
        assertEquals(Application.getInstance().getAccountUser().getUser_id(), got[0].getUser_id());
        return got[0];
    }

    // reopening the app after a login resumes the session from the stored token, with no click.
    @Test
    public void storedTokenResumesSession() throws Exception {
        deviceLogin();
        String id = Application.getInstance().getAccountUser().getUser_id();
        Application.getInstance().setCurrentAccount(null);
        mainScreen(TestSupport.launchSplash("", true));
        assertEquals(id, Application.getInstance().getAccountUser().getUser_id());
    }

    // a stored token the server refuses gives the login-failed toast and the login buttons back.
    @Test
    public void refusedTokenOffersLoginAgain() throws Exception {
        SharedPreferencesUtils.getInstance().saveDataString("user_token", "expired");
        SplashActivity splash = TestSupport.loginButtons(TestSupport.launchSplash("", true));
        assertEquals(splash.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
    }

    // a first device login finds no user ("User not found"), creates the account and stores its token.
    @Test
    public void deviceLoginCreatesAccount() throws Exception {
        deviceLogin();
        storedAccount();
    }

    // a cancelled Google sign-in gives the buttons back; a chosen account is created with its name. The
    // sign-in screen covers the splash, so the result comes back to a restarted one; the address need not be ASCII.
    @Test
    public void googleLoginCreatesAccount() throws Exception {
        SplashActivity splash = TestSupport.loginButtons(TestSupport.launchSplash("", true));
        View google = splash.findViewById(R.id.btnLoginGoogle);
        google.performClick();
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, google.getVisibility());
        assertEquals(splash.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again only after a main-looper turn
        google.performClick();
        TestSupport.splashLifecycle.pause().stop().restart();
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", "zoë." + UUID.randomUUID() + "@example.com").putExtra("name", "Ann Lee"));
        TestSupport.splashLifecycle.resume();
        mainScreen(splash);
        assertEquals("Ann Lee", storedAccount().getName());
    }

    /** Logs in with Facebook as a new user and waits for the create-profile dialog. */
    private static Fragment createProfileDialog(SplashActivity splash) throws Exception {
        splash.findViewById(R.id.btnLogin).performClick();
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "fb" + UUID.randomUUID()).putExtra("user_id", "42").putExtra("name", "Bo Fox"));
        Fragment[] dialog = new Fragment[1];
        TestSupport.idleUntil(() -> {
            for (Fragment f : splash.getSupportFragmentManager().getFragments())
                if (f instanceof CreateProfileDialogFragment && f.isAdded()) dialog[0] = f;
            return dialog[0] != null;
        }, 20000);
        return dialog[0];
    }

    // a new Facebook user gets the create-profile dialog, pre-filled from Facebook; Cancel gives the login
    // buttons back (Facebook's now reads as its log-out), Create opens the app.
    @Test
    public void facebookNewUserCreatesProfile() throws Exception {
        SplashActivity splash = TestSupport.loginButtons(TestSupport.launchSplash("", true));
        createProfileDialog(splash).getView().findViewById(R.id.btnCancel).performClick();
        TestSupport.loginButtons(splash);
        TextView facebook = splash.findViewById(R.id.btnLogin);
        assertEquals("Log out", facebook.getText().toString());
        facebook.performClick();
        assertEquals("Log in with Facebook", facebook.getText().toString());

        Fragment dialog = createProfileDialog(splash);
        assertEquals("Bo Fox", ((EditText) dialog.getView().findViewById(R.id.edName)).getText().toString());
        dialog.getView().findViewById(R.id.btnCreate).performClick();
        mainScreen(splash);
        assertEquals("Bo Fox", storedAccount().getName());
    }

    // after a login the friends and the messages received while away are stored, and the main
    // screen gets the deep-link type the app was opened with.
    @Test
    public void bootstrapStoresFriendsAndOfflineMessages() throws Exception {
        deviceLogin();
        String me = Application.getInstance().getAccountUser().getUser_id();
        String device = "dev-" + UUID.randomUUID();
        JSONObject other = post(null, "user/create/device", "device_id=" + device + "&token=" + Utils.getMD5MewMewCode(device));
        String token = other.getString("user_token"), id = other.getJSONObject("data").getString("user_id");
        post(token, "friend/add/" + me, "");
        post(SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token"), "friend/accept/" + id, "");
        post(token, "message/send", "receiver=" + me + "&message=hello");

        assertEquals("message", mainScreen(TestSupport.launchSplash("message", true)).getStringExtra("type"));
        assertEquals(id, FriendRequestManager.getManager().getAllFriends().get(0).getUser_id());
        assertNotNull(Application.getInstance().getRealm().where(FriendTable.class).equalTo("user_id", id).findFirst());
        assertEquals("hello", Application.getInstance().getRealm().where(MessageRecord.class)
                .equalTo("id", Integer.parseInt(id)).findFirst().getLastMessage());
    }

    private static JSONObject post(String token, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConstant.SERVER_URL + path).openConnection();
        connection.setDoOutput(true);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
