/*
 * Drives the settings log-out, the profile edit with an avatar upload and the gem store's
 * purchases through real screens under Robolectric, each test starting from a freshly logged-in
 * device user. Tests click views, turn the main looper so posted work runs, and poll with
 * TestSupport.idleUntil for results that wait on the backend. The stored "user_token" preference
 * marks whether the user is logged in. The static BillingClient.paid flag decides whether a
 * purchase succeeds; it is reset after every test, and the main looper is drained then too.
 */
package welnera.mew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.TestSupport;
import welnera.mew.fragment.PopupFacebookDialogFragment;
import welnera.mew.model.Account;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.callback.OnAccountResultCallBack;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;

/** Settings log-out, the profile update with an avatar, and the gems store's paid and unpaid purchases. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Every screen built here needs a session, so the device user is logged in and its token
     * stored before any activity is created.
     */
    @Before
    public void login() throws Exception {
        TestSupport.loginNewDeviceUser();
    }

    @After
    public void unpaid() {
        // Only paidPurchaseCreditsPackageOnce sets the flag to true; resetting it here keeps the
        // static value from making the next test's purchase succeed.
        BillingClient.paid = false;
        // ButterKnife takes clicks again only once the main looper ran after the last one; that state outlives the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An empty string here means logged out, which is what both log-out tests assert after the
     * final click.
     */
    private static String token() {
        return SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
    }

    @Test
    public void logOutClearsTokenAndReturnsToSplash() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist for
        // findViewById.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = screen.get();
        assertFalse(token().isEmpty());
        activity.findViewById(R.id.tvLogout).performClick();
        // The tap only posts the popup's fragment transaction; without this looper turn
        // getFragments() would still be empty and get(0) would throw.
        shadowOf(Looper.getMainLooper()).idle();
        PopupFacebookDialogFragment popup = (PopupFacebookDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        popup.getDialog().findViewById(R.id.btnLogout).performClick();

        // Asserted right after the click with no looper turn, so the token is cleared within the
        // click handling itself.
        assertEquals("", token());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // Tested as a bit mask so that any other flags on the intent do not fail the check.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy(); // as Android ends a finished screen; its popup stops following the session
    }

    // a Facebook user logs out with the Facebook button, which reads as a log-out while his session lasts
    @Test
    public void facebookUserLogsOutWithFacebookButton() throws Exception {
        // With a current Facebook token the popup's Facebook button reads "Log out" rather than
        // offering a login.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-session"));
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = screen.get();
        activity.findViewById(R.id.tvLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closed unused, the popup no longer acts: his Facebook session ending then leaves him logged in here.
        ((PopupFacebookDialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Ending the Facebook session after the popup was dismissed must not log the user out, as
        // the next assertion checks.
        AccessToken.setCurrentAccessToken(null);
        assertFalse(token().isEmpty());
        // The session is restored so that the second popup again shows the Facebook log-out.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-session"));

        // A second tap opens a new popup, which is the one read from the fragment manager below.
        activity.findViewById(R.id.tvLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupFacebookDialogFragment popup = (PopupFacebookDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TextView facebook = popup.getDialog().findViewById(R.id.btnLogin);
        assertEquals("Log out", facebook.getText().toString());
        facebook.performClick();

        assertEquals("", token());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();
    }

    @Test
    public void profileUpdateSendsAvatar() throws Exception {
        // Android creates the library's provider (Picasso's context) at process start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 600 x 400 bitmap compressed to PNG in memory supplies the bytes for the picked image.
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/1");
        // The shadow resolver now returns these PNG bytes whenever the activity opens the picked
        // content URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        activity.findViewById(R.id.ivAvatar).performClick();
        // The avatar tap starts a picker; handing RESULT_OK with the URI back to the activity
        // completes the pick without a real picker.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        activity.findViewById(R.id.btnSave).performClick();
        // Saving ends by finishing the screen, so isFinishing is polled for at most 10000 ms.
        TestSupport.idleUntil(activity::isFinishing, 10000);

        // A one-element array lets the anonymous callback hand the account out to the test.
        Account[] read = new Account[1];
        LoginRequestManager.getInstance().getUserInformation(new OnAccountResultCallBack() {
            @Override
            public void onSuccess(Account account) {
                read[0] = account;
            }

            @Override
            public void onFail(String error) {
                throw new AssertionError(error);
            }
        });
        TestSupport.idleUntil(() -> read[0] != null, 10000);
        // A non-empty avatar in the account read back from the server shows that the picked image
        // was sent with the save.
        assertFalse(read[0].getAvatar().isEmpty());
    }

    private PurchaseActivity openStore() throws Exception {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        RecyclerView packages = activity.findViewById(R.id.rcGems);
        RecyclerView transactions = activity.findViewById(R.id.rcTransaction);
        // The two lists get their adapters only after the store's data loads, so both are polled
        // for.
        TestSupport.idleUntil(() -> packages.getAdapter() != null && transactions.getAdapter() != null, 10000);
        packages.measure(0, 0);
        // Measuring and laying out at 1080 x 1920 creates the view holders; without it
        // findViewHolderForAdapterPosition(0) returns null.
        packages.layout(0, 0, 1080, 1920);
        return activity;
    }

    private static void buyFirstPackage(PurchaseActivity activity) {
        RecyclerView packages = activity.findViewById(R.id.rcGems);
        packages.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void unpaidPurchaseLeavesBalance() throws Exception {
        PurchaseActivity activity = openStore();
        buyFirstPackage(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // With paid false the purchase fails: a toast, the balance still "0 Gems" on screen and a
        // coin count of "0" on the account.
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast());
        assertEquals("0 Gems", ((TextView) activity.findViewById(R.id.tvGems)).getText().toString());
        assertEquals("0", Application.getInstance().getAccountUser().getCoin());
    }

    @Test
    public void paidPurchaseCreditsPackageOnce() throws Exception {
        BillingClient.paid = true;
        PurchaseActivity activity = openStore();
        RecyclerView transactions = activity.findViewById(R.id.rcTransaction);
        // A freshly created user starts with an empty transaction history.
        assertEquals(0, transactions.getAdapter().getItemCount());
        buyFirstPackage(activity);
        // The first package of stubs/server/seed.json holds 100 gems.
        TextView balance = activity.findViewById(R.id.tvGems);
        // Balance and history are updated after network calls, so both are polled together for at
        // most 10000 ms.
        TestSupport.idleUntil(() -> balance.getText().toString().equals("100 Gems")
                && transactions.getAdapter().getItemCount() == 1, 10000);
        assertEquals("100", Application.getInstance().getAccountUser().getCoin());
        // The adapter can report one item before the list has laid out a row, so the child count
        // is polled before reading it.
        TestSupport.idleUntil(() -> transactions.getChildCount() == 1, 10000);
        assertEquals("$0.99", ((TextView) transactions.getChildAt(0).findViewById(R.id.tvMoneyPurchase)).getText().toString());
    }
}
