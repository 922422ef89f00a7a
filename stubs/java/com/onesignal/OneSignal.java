// Stand-in for the OneSignal 3.x SDK: plain, no push service here. init() keeps the two handlers (a run
// hands them a notification through the getters); tags live in memory.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static final JSONObject TAGS = new JSONObject();
    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static NotificationOpenedHandler getNotificationOpenedHandler() {
        return openedHandler;
    }

    public static NotificationReceivedHandler getNotificationReceivedHandler() {
        return receivedHandler;
    }

    public static synchronized void sendTag(String key, String value) {
        try {
            TAGS.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Unlike OneSignal, which fetches tags from its server and answers later, this calls the
     * handler at once, on the calling thread, with a copy of the tags kept in memory.
     */
    public static synchronized void getTags(GetTagsHandler handler) {
        try {
            handler.tagsAvailable(new JSONObject(TAGS.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        // Nothing is displayed here: no notification arrives through this stand-in.
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
            openedHandler = opened;
            receivedHandler = received;
        }
    }
}
