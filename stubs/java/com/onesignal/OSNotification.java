// Stand-in for the OneSignal 3.x SDK's notification: plain, no push service here.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
