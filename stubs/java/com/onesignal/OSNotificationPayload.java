// Stand-in for the OneSignal 3.x SDK's notification payload: plain, no push service here.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
