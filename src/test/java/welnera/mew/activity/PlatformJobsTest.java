/*
 * Robolectric tests of the Settings screen, its About page and hidden admin toggle, and
 * main-screen jobs: location posting, the GPS prompt, the promo popup, double Back and Home. Most
 * tests start the main screen with MainScreenTest.start and then wait through shown or
 * advanceUntil for a fragment or state to appear. Launched activities are not started by
 * Robolectric, so tests read the next started intent or build the target activity themselves. get
 * is a plain HTTP helper that checks the backend directly, not through the app. tearDown resets
 * the preference flags the tests flip, because preferences outlive a single test.
 */
package welnera.mew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welnera.mew.TestSupport.advanceUntil;
import static welnera.mew.TestSupport.click;
import static welnera.mew.activity.MainScreenTest.start;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.fragment.PopupAdsDialogFragment;
import welnera.mew.fragment.PopupMessageDialogFragment;
import welnera.mew.fragment.WebViewDialogFragment;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.Other;

/** Settings, its web page and hidden admin mode; location, promo popup, Back, Home. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debounce
        // Preferences persist across tests in this JVM, so flags set by a test are turned off
        // again here.
        SharedPreferencesUtils.getInstance().saveBoolean("auto_delete", false);
        SharedPreferencesUtils.getInstance().saveBoolean("mod_active", false);
        // Null when a test only built SettingActivity and never opened the main screen's socket.
        if (Application.getInstance().getSocketCommunication() != null) Application.getInstance().getSocketCommunication().disconnect();
        ShadowChoreographer.setPaused(false);
    }

    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) throws Exception {
        // Waits up to 10 s for a fragment of the type to be attached, then returns the first one
        // found.
        advanceUntil(() -> manager.getFragments().stream().anyMatch(type::isInstance), 10000);
        return type.cast(manager.getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private static LocationManager gps(boolean enabled) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Set on the shadow service before start, so the activity reads this provider state when
        // it starts.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        return manager;
    }

    @Test // the Friends header's settings button opens Settings; its switch stores auto_delete for the splash
    public void settingsSwitchStoresAutoDelete() throws Exception {
        CommunicationActivity main = start();
        click(main.findViewById(R.id.menuFriend));
        click(main.findViewById(R.id.btnSetting));
        // The intent the main screen tried to start is turned into a real SettingActivity here.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Switch autoDelete = settings.findViewById(R.id.swAutoDelete);
        // Starts unchecked because tearDown stored false after earlier tests.
        assertFalse(autoDelete.isChecked());
        autoDelete.performClick();
        assertTrue(SharedPreferencesUtils.getInstance().getBooleanFromSharedPreferences("auto_delete"));
        // A fresh SettingActivity reads the stored flag back, so the switch persisted the value
        // and didn't just change on screen.
        assertTrue(((Switch) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.swAutoDelete)).isChecked());
    }

    private static WebViewDialogFragment about(SettingActivity settings) throws Exception {
        settings.findViewById(R.id.tvAbout).performClick();
        return shown(settings.getSupportFragmentManager(), WebViewDialogFragment.class);
    }

    @Test // About shows the backend's page under its title; closing it also backs out of Settings
    public void aboutShowsBackendPage() throws Exception {
        // This test builds SettingActivity directly without start(), so the backend is started
        // here for the page fetch below.
        TestSupport.startBackend();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View page = about(settings).getView();
        assertEquals("About", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // Robolectric's WebView doesn't fetch pages, so the test reads the URL it was given and
        // requests the page itself with an empty token.
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(ApiConstant.PAGE_URL + "about", url);
        assertTrue(get(url, "").contains("<h1>About</h1>"));
        click(page.findViewById(R.id.btnOut));
        assertTrue(settings.isFinishing());
    }

    @Test // the 11th tap on the page's hidden button opens Other; its button switches admin mode on, then off
    public void tenTapsThenAdminToggle() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        WebViewDialogFragment page = about(settings);
        View hidden = page.getView().findViewById(R.id.btnHidden);
        for (int i = 0; i < 10; i++) click(hidden);
        // After ten taps the page's child fragment manager is still empty, so nothing opened
        // early.
        assertTrue(page.getChildFragmentManager().getFragments().isEmpty());
        click(hidden);
        // The toggle is the view with this id inside Other's layout.
        View toggle = shown(page.getChildFragmentManager(), Other.class).getView().findViewById(R.id.btnFacebook);
        click(toggle);
        assertTrue(Application.getInstance().isAdminMode());
        assertEquals(settings.getString(R.string.admin), ShadowToast.getTextOfLatestToast());
        // Switching admin mode on also launches a view intent for Other's URL constant.
        assertEquals(Other.FACEBOOK_URL, shadowOf(settings).getNextStartedActivity().getDataString());
        click(toggle);
        assertFalse(Application.getInstance().isAdminMode());
        assertEquals(settings.getString(R.string.admin_disable), ShadowToast.getTextOfLatestToast());
    }

    @Test // the main screen's first GPS fix is posted; another user finds this one nearby
    public void firstFixPostedAndFoundNearby() throws Exception {
        LocationManager manager = gps(true);
        start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Adding a random value in [0, 1) degrees gives each run different coordinates near this
        // point.
        fix.setLatitude(-33.5 + Math.random());
        fix.setLongitude(151.5 + Math.random());
        shadowOf(manager).simulateLocation(fix);
        // A fresh Partner supplies a second user's token for the nearby query.
        String me = Application.getInstance().getAccountUser().getUser_id(), other = new TestSupport.Partner().token;
        advanceUntil(() -> {
            try {
                // Searches a distance of 1 around the exact posted fix. The poll succeeds once the
                // app's user appears in the returned array.
                return new JSONArray(get(ApiConstant.SERVER_URL + "user/nearhere?lat=" + fix.getLatitude() + "&lng=" + fix.getLongitude() + "&distance=1", other))
                        .toString().contains("\"user_id\":\"" + me + "\"");
            } catch (Exception e) {
                // Rethrown as AssertionError, so a failed request fails the test instead of being
                // polled again.
                throw new AssertionError(e);
            }
        }, 10000);
        // No listener remains, so the app stopped listening after the first fix.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test // GPS off asks to enable it; OK opens the location settings
    public void gpsOffAsksForSettings() throws Exception {
        gps(false);
        CommunicationActivity main = start();
        PopupMessageDialogFragment popup = shown(main.getSupportFragmentManager(), PopupMessageDialogFragment.class);
        // OK in the popup launches the system location-settings screen.
        popup.getView().findViewById(R.id.btnOK).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test // with the promo on and its app not installed, the main screen invites to its store page
    public void promoPopupOpensStorePage() throws Exception {
        // editConfig returns the previous config. The finally block restores it right after start,
        // so later tests see it unchanged even if start throws.
        String config = TestSupport.editConfig(c -> c.replace("\"popup_android_show\": \"N\"", "\"popup_android_show\": \"Y\"")
                .replace("\"popup_android_id\": \"\"", "\"popup_android_id\": \"org.example.promoted\""));
        CommunicationActivity main;
        try {
            main = start();
        } finally {
            TestSupport.editConfig(c -> config);
        }
        shown(main.getSupportFragmentManager(), PopupAdsDialogFragment.class).getView().findViewById(R.id.ivAds).performClick();
        // The popup's image opens a market details URI built from popup_android_id.
        assertEquals("market://details?id=org.example.promoted", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test // one Back only warns; a second within 2 s closes the main screen, after 2 s it warns again
    public void doubleBackToExit() throws Exception {
        CommunicationActivity main = start();
        main.onBackPressed();
        // The first Back only shows the toast.
        assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // 2100 ms is past the 2 s window, so this Back warns again instead of closing and opens a
        // new window.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This Back falls within the window the previous press opened, so the main screen
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test // Home (the system closing its dialogs for "homekey") closes the main screen
    public void homeClosesMainScreen() throws Exception {
        CommunicationActivity main = start();
        // The activity's receiver reacts to this broadcast with reason "homekey". The test polls
        // because the broadcast is delivered through the looper.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        advanceUntil(main::isFinishing, 10000);
    }

    /** A GET to the backend with a bearer token; the answer's text. */
    private static String get(String url, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        // The "\\A" delimiter makes the whole body one token. A non-2xx answer makes
        // getInputStream throw, and an empty body makes next throw NoSuchElementException.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
