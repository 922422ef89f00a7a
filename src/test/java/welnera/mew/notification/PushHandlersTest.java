/*
 * Passes hand-built OneSignal notifications to NotificationReceiverHandle and
 * NotificationOpenHandle, then reads the next activity that the Application context started,
 * through Robolectric's shadow. A received call push should start CallIncomingActivity in a new
 * task, with the caller as the Account extra "userId". When Application is marked as in a call,
 * nothing should start. An opened push should start SplashActivity with the payload's "type" as a
 * string extra.
 */
package welnera.mew.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welnera.mew.Application;
import welnera.mew.activity.CallIncomingActivity;
import welnera.mew.activity.SplashActivity;
import welnera.mew.model.Account;

/** The OneSignal handlers, fed notifications as the push SDK hands them over. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {

    /**
     * The "user_id" of "7" in the data object is what the first test reads back from the Account
     * extra.
     */
    private static final String CALL = "{\"type\":\"call\",\"action\":\"1\",\"data\":{\"user_id\":\"7\",\"name\":\"Ann\"}}";

    @Test
    public void callPushRingsWhenNoMainScreenRuns() throws Exception {
        new NotificationReceiverHandle().notificationReceived(notification(CALL));
        Intent intent = started();
        assertEquals(CallIncomingActivity.class.getName(), intent.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_NEW_TASK tests only that flag, so other flags the handler
        // adds do not fail the test; Android needs it when an activity is started from a
        // non-activity context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("7", intent.<Account>getParcelableExtra("userId").getUser_id());
    }

    @Test
    public void callPushIsIgnoredDuringACall() throws Exception {
        Application.getInstance().setInCall(true);
        new NotificationReceiverHandle().notificationReceived(notification(CALL));
        // getNextStartedActivity gives null when nothing was started, so this asserts that the
        // call push started no activity at all.
        assertNull(started());
    }

    @Test
    public void openedPushStartsSplashWithItsType() throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification("{\"type\":\"message\"}");
        new NotificationOpenHandle().notificationOpened(result);
        Intent intent = started();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("message", intent.getStringExtra("type"));
    }

    /**
     * Only payload.additionalData is filled in: that JSON is the one input these handlers are
     * given.
     */
    private static OSNotification notification(String data) throws Exception {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = new JSONObject(data);
        return notification;
    }

    private static Intent started() {
        // Robolectric removes the intent it returns here, so each call yields the next started
        // activity, or null when none is left.
        return shadowOf(Application.getInstance()).getNextStartedActivity();
    }
}
