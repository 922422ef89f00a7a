package welnera.mew.notification;

import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.activity.SplashActivity;

/**
 * A tapped push opens the app from the splash, passing on the push's "type" (e.g. "message").
 */
public class NotificationOpenHandle implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        Intent intent = new Intent(Application.getInstance(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", data == null ? "" : data.optString("type"));
        Application.getInstance().startActivity(intent);
    }
}
