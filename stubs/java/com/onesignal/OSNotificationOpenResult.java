// Stand-in for the OneSignal 3.x SDK's open result: plain, no push service here.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
