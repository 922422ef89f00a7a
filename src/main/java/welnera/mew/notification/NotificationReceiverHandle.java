package welnera.mew.notification;

import android.content.Intent;

import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.activity.CallIncomingActivity;
import welnera.mew.model.Account;

/**
 * Rings for an incoming-call push ("call", action "1") when the app has no main screen and no
 * call; while the app runs, the socket "call" event rings instead.
 */
public class NotificationReceiverHandle implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
        Application application = Application.getInstance();
        if (data == null || !"call".equals(data.optString("type")) || !"1".equals(data.optString("action"))
                || application.getMainActivity() != null || application.isInCall()) {
            return;
        }
        Account caller = new Gson().fromJson(String.valueOf(data.opt("data")), Account.class);
        if (caller == null) return;
        Intent intent = new Intent(application, CallIncomingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", caller);
        application.startActivity(intent);
    }
}
