package welnera.mew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.fragment.DialogPermissionsRequirement;
import welnera.mew.fragment.PopupAppConfigDialogFragment;
import welnera.mew.fragment.PopupMessageDialogFragment;
import welnera.mew.model.MessageRecord;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;

/** Start-up of SplashActivity (resuming a session from the stored token is in LoginTest). */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Process-wide state that outlives a test's Application: no earlier login, no shown dialog.
        SharedPreferencesUtils.getInstance().saveDataString("user_token", "");
        LoginManager.getInstance().logOut();
        DialogPermissionsRequirement.permissionsRequirement = null;
    }

    // a denied permission brings the explanation dialog; OK opens the app settings, and once the
    // user allowed everything there the app goes on to the config step and the login buttons.
    @Test
    public void deniedPermissionShowsDialogUntilGrantedInSettings() throws Exception {
        SplashActivity splash = TestSupport.launchSplash("", false);
        TestSupport.idleUntil(() -> DialogPermissionsRequirement.permissionsRequirement.isAdded(), 5000);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.btnLoginDevice).getVisibility());
        View dialog = DialogPermissionsRequirement.permissionsRequirement.getView();
        View cancel = dialog.findViewById(R.id.btnCancel), ok = dialog.findViewById(R.id.btnOK);
        assertTrue("Cancel and OK each on a half", cancel.getWidth() > 0 && cancel.getRight() <= ok.getLeft() && ok.getWidth() > 0);

        DialogPermissionsRequirement.permissionsRequirement.getView().findViewById(R.id.btnOK).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(11, settings.requestCode);

        shadowOf(splash.getApplication()).grantPermissions(shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(splash).receiveResult(settings.intent, 0, null);
        TestSupport.loginButtons(splash);
    }

    // the remote config is fetched, kept for later screens and, with no maintenance or update
    // required, the login step starts (no stored token: the login buttons show).
    @Test
    public void configFetchedAndLoginOffered() throws Exception {
        SplashActivity splash = TestSupport.launchSplash("", true);
        TestSupport.loginButtons(splash);
        assertEquals(ApiConstant.SOCKET_SERVER, Application.getInstance().getConfig().getChat_server());
    }

    // the user switches away while the config is fetched; back on the splash, the login step goes on.
    @Test
    public void configAnsweredWhileAwayIsFetchedOnReturn() throws Exception {
        AtomicBoolean answered = TestSupport.answered(ApiConstant.CONFIG_URL);
        SplashActivity splash = TestSupport.launchSplash("", true);
        TestSupport.splashLifecycle.pause().stop();
        TestSupport.idleUntil(answered::get, 10000);
        TestSupport.splashLifecycle.restart().resume();
        TestSupport.loginButtons(splash);
    }

    // maintenance in the remote config shows its message, and the answer closes the app.
    @Test
    public void maintenanceShowsMessageAndCloses() throws Exception {
        String config = TestSupport.editConfig(c -> c.replace("\"maintenance\": \"N\"", "\"maintenance\": \"Y\""));
        try {
            SplashActivity splash = TestSupport.launchSplash("", true);
            PopupMessageDialogFragment popup = awaitPopup(splash, PopupMessageDialogFragment.class);
            assertEquals(Application.getInstance().getConfig().getMaintenance_message(),
                    ((TextView) popup.getView().findViewById(R.id.tvMessage)).getText().toString());
            popup.getView().findViewById(R.id.btnOK).performClick();
            assertTrue(splash.isFinishing());
        } finally {
            TestSupport.editConfig(c -> config);
        }
    }

    // a config that can't be fetched offers a retry; once the server answers, retry goes on to the login.
    @Test
    public void failedConfigOffersRetry() throws Exception {
        String config = TestSupport.editConfig(c -> "not json");
        SplashActivity splash;
        try {
            splash = TestSupport.launchSplash("", true);
            awaitPopup(splash, PopupAppConfigDialogFragment.class);
        } finally {
            TestSupport.editConfig(c -> config);
        }
        awaitPopup(splash, PopupAppConfigDialogFragment.class).getView().findViewById(R.id.btnOK).performClick();
        TestSupport.loginButtons(splash);
    }

    private static <T> T awaitPopup(SplashActivity splash, Class<T> type) throws Exception {
        TestSupport.idleUntil(() -> splash.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance), 20000);
        return type.cast(splash.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    // with "auto delete" on, launching removes the conversations that have no unread messages.
    @Test
    public void autoDeleteRemovesReadConversations() throws Exception {
        int read = 100000 + new Random().nextInt(800000), unread = read + 1;
        for (int id : new int[]{read, unread}) {
            MessageRecord record = new MessageRecord();
            record.setId("" + id);
            record.setUnread(id - read);
            Application.getInstance().copyToRealm(record);
        }
        SharedPreferencesUtils.getInstance().saveBoolean("auto_delete", true);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
        } finally {
            SharedPreferencesUtils.getInstance().saveBoolean("auto_delete", false);
        }
        assertNull(Application.getInstance().getRealm().where(MessageRecord.class).equalTo("id", read).findFirst());
        assertNotNull(Application.getInstance().getRealm().where(MessageRecord.class).equalTo("id", unread).findFirst());
    }
}
