/*
 * Opens the main screen as a fresh device user and checks its tab switching, the Discovery filter
 * page and the gem check on a gender filter. start() clears the cached preferences singleton,
 * starts the backend, fetches the app config, logs a user in, pauses frame callbacks and waits for
 * the socket to connect. With frames paused, tests move time themselves through looper idleFor
 * calls or TestSupport.advanceUntil. swipeToMatching turns the Discovery pager to its matching
 * page and moves the clock past the start delay. After each test the looper is drained and the
 * socket disconnected so that no connection carries into the next test.
 */
package welnera.mew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melritra.DiscoveryFragmentFilter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.fragment.FriendsFragment;
import welnera.mew.fragment.HistoryFragment;
import welnera.mew.fragment.MatchingGroupFragment;
import welnera.mew.model.Config;
import welnera.mew.request.AppRequestManager;
import welnera.mew.request.callback.ConfigResponseListener;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.sharedpreferences.SharedPreferenceHelper;

/** The main screen: its tabs and the Discovery page with the gender filter. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Fetches the config, logs a fresh user in and opens the main screen with its socket connected, as SplashActivity does. */
    public static CommunicationActivity start() throws Exception {
        // A fresh install's preferences: the app keeps them in a singleton that outlives a test.
        Field prefs = SharedPreferencesUtils.class.getDeclaredField("instance");
        // The field is private, so access is opened before writing it.
        prefs.setAccessible(true);
        // A null target is passed because the field is static.
        prefs.set(null, null);
        // Android creates the library's provider (Picasso's context) at process start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSupport.startBackend();
        Config[] config = new Config[1];
        // start() throws if the config fetch fails, so no test runs against a missing config.
        AppRequestManager.getInstance().getAppConfigManager(new ConfigResponseListener() {
            public void onSuccess(Config c) { config[0] = c; }
            public void onFail(String message) { throw new AssertionError(message); }
        });
        // The config arrives asynchronously and is polled for at most 10000 ms before the login.
        TestSupport.idleUntil(() -> config[0] != null, 10000);
        TestSupport.loginNewDeviceUser();
        // The searching pulse loops for ever, so frames run only as a test advances the clock.
        ShadowChoreographer.setPaused(true);
        CommunicationActivity activity = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        // 100 ms of clock lets the startup work posted by the activity run while frames stay
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Returns only once the app's socket reports connected, polled for at most 10000 ms.
        TestSupport.advanceUntil(() -> Application.getInstance().getSocketCommunication().connected(), 10000);
        return activity;
    }

    /** Swipes the Discovery pager to the matching page and lets the 550 ms start delay pass. */
    public static void swipeToMatching(CommunicationActivity activity) {
        ((ViewPager) activity.findViewById(R.id.vpMatching)).setCurrentItem(1);
        // 600 ms covers the 550 ms start delay with 50 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @After
    public void disconnect() {
        shadowOf(Looper.getMainLooper()).idle();
        // Drained first so posted work finishes before the socket closes.
        Application.getInstance().getSocketCommunication().disconnect();
    }

    @Test
    public void tabsSwapContentTitleAndHeader() throws Exception {
        CommunicationActivity activity = start();
        assertTrue(activity.getCurrentFragment() instanceof MatchingGroupFragment);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.header).getVisibility());
        // start() cleared the preferences, so the open counter reads 1 after this single opening.
        assertEquals(1, SharedPreferenceHelper.getInteger("openApp", 0));

        TestSupport.click(activity.findViewById(R.id.menuFriend));
        assertTrue(activity.getCurrentFragment() instanceof FriendsFragment);
        assertEquals("Friends", ((TextView) activity.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSetting).getVisibility());

        TestSupport.click(activity.findViewById(R.id.menuHistory));
        assertTrue(activity.getCurrentFragment() instanceof HistoryFragment);
        assertEquals("History", ((TextView) activity.findViewById(R.id.tvHeader)).getText().toString());
        // The settings button shows on the Friends tab and is hidden on History.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSetting).getVisibility());

        // Discovery tapped again while searching keeps the search: a stranger who searches next is paired with this user.
        TestSupport.click(activity.findViewById(R.id.menuDiscovery));
        swipeToMatching(activity);
        // The second Discovery tap happens while the matching page is searching.
        TestSupport.click(activity.findViewById(R.id.menuDiscovery));
        TestSupport.Partner stranger = new TestSupport.Partner().connect();
        String[] paired = new String[1];
        // The stranger's "connecting" event carries its partner's user id as its first argument;
        // getting this user's id shows the search went on.
        stranger.socket.on("connecting", args -> paired[0] = String.valueOf(args[0]));
        stranger.socket.emit("matching");
        TestSupport.advanceUntil(() -> Application.getInstance().getAccountUser().getUser_id().equals(paired[0]), 10000);
        stranger.socket.disconnect();
    }

    @Test
    public void discoveryShowsOwnCardAndSavesGenderFilter() throws Exception {
        CommunicationActivity activity = start();
        // The first fragment is the Discovery tab, and the filter page is one of its child
        // fragments.
        View page = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiscoveryFragmentFilter).findFirst().get().getView();
        assertEquals(Application.getInstance().getAccountUser().getName(), ((TextView) page.findViewById(R.id.tvName)).getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.tvGems)).getText().toString());
        // A new user has 0 gems, and a female match is priced at 5 gems.
        assertEquals("5 Gems/match", ((TextView) page.findViewById(R.id.tvPriceFemale)).getText().toString());

        TestSupport.click(page.findViewById(R.id.btnOptionalMatching));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlFilterGender).getVisibility());
        TestSupport.click(page.findViewById(R.id.btnMatchingFemale));
        // Choosing female stores "f" as the matching type.
        assertEquals("f", SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("matching_type"));
        // The chosen button is drawn with the border_filter background.
        assertEquals(R.drawable.border_filter, shadowOf(page.findViewById(R.id.btnMatchingFemale).getBackground()).getCreatedFromResId());
    }

    @Test // a gender filter needs price.match gems
    public void genderFilterWithTooFewGemsIsRefused() throws Exception {
        CommunicationActivity activity = start();
        // The new user has 0 gems, fewer than a male-filtered match costs.
        TestSupport.click(activity.findViewById(R.id.btnMatchingMale));
        swipeToMatching(activity);
        // The refusal leaves the pager on its first page, 0, and shows the need-more-gems toast.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vpMatching)).getCurrentItem());
        assertEquals(activity.getString(R.string.you_need_more_gems), ShadowToast.getTextOfLatestToast());
    }
}
