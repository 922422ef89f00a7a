/*
 * Sends push notifications through the OneSignal REST API and manages this device's userId tag.
 * replaceUserTag tags the device with the signed-in account's id, and every notification built
 * here carries a tag filter of userId equal to the recipient's id, so it reaches devices tagged
 * that way. The public post methods build a JSON body with one of two builder overloads and pass
 * it to postNotification, which queues a Volley POST and reports through NotificationResponse. The
 * builders read the app id and the sender's id from the Application singleton, so an account user
 * must be set before any call.
 */
package welnera.mew.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.model.Account;

public class OneSignalUtils {

    /**
     * Tag key used when tagging this device and in each notification filter; inside the payload
     * the same key carries the sender's id.
     */
    public static final String USER_ID = "userId";
    /**
     * Payload key holding the type value, one of CALL_DATA, MISSCALL_DATA or MESSAGE_DATA; the
     * builders also branch on that value.
     */
    public static final String KEY_DATA = "type";
    public static final String CALL_DATA = "call";
    public static final String MISSCALL_DATA = "misscall";
    public static final String ACTION_DATA = "action";
    public static final String MESSAGE_DATA = "message";
    public static final String CREATE_NOTIFICATION_URL = "https://onesignal.com/api/v1/notifications";

    /**
     * Reads the tags asynchronously and passes on only the userId tag; the receiver gets an empty
     * string when tags are null, the key is absent or reading it throws.
     */
    public static void getAllTags(final OnTagsReceiver receiver) {
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                if (tags == null) {
                    receiver.onTags("");
                    return;
                }

                String userTag = "";
                if (tags.has(USER_ID)) {
                    try {
                        userTag = tags.getString(USER_ID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                receiver.onTags(userTag);
            }
        });
    }

    /**
     * Overwrites this device's userId tag with the signed-in account's id, which is what lets
     * filters on that id match this device.
     */
    public static void replaceUserTag() {
        OneSignal.sendTag(USER_ID, Application.getInstance().getAccountUser().getUser_id());
    }

    /**
     * Same as the two-argument overload, with both results discarded.
     */
    public static void postNotificationMessage(final String targetUserId) {
        postNotificationMessage(targetUserId, new NotificationResponse() {
            @Override
            public void success(JSONObject data) {

            }

            @Override
            public void fail(JSONObject data) {

            }
        });
    }

    /**
     * The text is built from the sender's name and sent as MESSAGE_DATA through the five-argument
     * builder, which adds grouping and priority 10.
     */
    public static void postNotificationMessage(final String targetUserId, final NotificationResponse response) {
        String content = "You have new message from " + Application.getInstance().getAccountUser().getName();
        postNotificationToUser(targetUserId, content, MESSAGE_DATA, new NotificationResponse() {
            @Override
            public void success(JSONObject data) {
                response.success(data);
            }

            @Override
            public void fail(JSONObject data) {
                response.fail(data);
            }
        });
    }

    /**
     * Goes through the seven-argument builder: the visible text is the literal "accept", content
     * travels in the payload under ACTION_DATA, and the CALL_DATA branch adds the sender's user
     * JSON and a ttl of 30.
     */
    public static void postNotificationCall(String targetUserId, String content) {
        JSONObject jsonObject = buildObjectNotification("accept", KEY_DATA, CALL_DATA, ACTION_DATA, content, USER_ID, targetUserId);
        postNotification(jsonObject, new NotificationResponse() {
            @Override
            public void success(JSONObject data) {

            }

            @Override
            public void fail(JSONObject data) {

            }
        });
    }

    public static void postMissCall(Account target, String content) {
        // The millisecond clock is divided by 1000 before Utils.getDate formats it with the
        // "hh:mm" pattern.
        String title = "Miss Call: " + Application.getInstance().getAccountUser().getName() + " at " + Utils.getDate(System.currentTimeMillis() / 1000, "hh:mm");
        JSONObject jsonObject = buildObjectNotification(title, KEY_DATA, MISSCALL_DATA, ACTION_DATA, content, USER_ID, target.getUser_id());
        postNotification(jsonObject, new NotificationResponse() {
            @Override
            public void success(JSONObject data) {

            }

            @Override
            public void fail(JSONObject data) {

            }
        });
    }

    /**
     * Unlike the two-string overload, this uses the five-argument builder, so the body has no
     * action entry, no nested sender JSON and no ttl.
     */
    public static void postNotificationCall(final String targetUserId, final NotificationResponse response) {
        String content = "Incoming call from " + Application.getInstance().getAccountUser().getName();
        postNotificationToUser(targetUserId, content, CALL_DATA, new NotificationResponse() {
            @Override
            public void success(JSONObject data) {
                response.success(data);
            }

            @Override
            public void fail(JSONObject data) {
                response.fail(data);
            }
        });
    }

    /**
     * typeData must not be null, because the builder calls equals on it.
     */
    public static void postNotificationToUser(final String targetUserId,
                                              final String content,
                                              final String typeData,
                                              final NotificationResponse response) {
        JSONObject jsonObject = buildObjectNotification(content, KEY_DATA, typeData, USER_ID, targetUserId);
        postNotification(jsonObject, new NotificationResponse() {
            @Override
            public void success(JSONObject data) {
                response.success(data);
            }

            @Override
            public void fail(JSONObject data) {
                response.fail(data);
            }
        });
    }

    /**
     * A null body and every Volley error both end in fail(null), so fail gets no data from here
     * and the VolleyError is dropped.
     */
    public static void postNotification(JSONObject jsonObject, final NotificationResponse handleResponse) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CREATE_NOTIFICATION_URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            handleResponse.fail(response);
                            return;
                        }
                        handleResponse.success(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleResponse.fail(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Basic scheme with the REST key read from the one_signal_rest_key string
                // resource.
                headers.put("Authorization", "Basic " + Application.getInstance().getApplicationContext().getString(R.string.one_signal_rest_key));
                return headers;
            }
        };

        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Assembles the body as JSON text and parses it. Each variable value passes through
     * JSONObject.quote, so a name containing a double quote is escaped instead of breaking the
     * parse.
     */
    private static JSONObject buildObjectNotification(final String message,
                                                      String dataKey,
                                                      String dataTypeValue,
                                                      String filterKey,
                                                      String filterValue) {
        try {
            String jsonString = "{\n" +
                    "  \"app_id\": " + JSONObject.quote(Application.getInstance().getString(R.string.app_id_one_signal)) + ",\n" +
                    "  \"small_icon\": \"icon_large_notification\",\n" +
                    "  \"android_accent_color\": \"00bcd5\",\n" +
                    "  \"filters\": [\n" +
                    "  \t{\"field\": \"tag\", \"key\": " + JSONObject.quote(filterKey) + ", \"relation\": \"=\", \"value\": " + JSONObject.quote(filterValue) + "}\n" +
                    "  ],\n" +
                    "  \"data\": {" + JSONObject.quote(dataKey) + ": " + JSONObject.quote(dataTypeValue) + ",   \"userId\": " + JSONObject.quote(Application.getInstance().getAccountUser().getUser_id()) + "},\n" +
                    "  \"contents\": {\"en\": " + JSONObject.quote(message) + "}\n" +
                    "}";

            JSONObject data = new JSONObject(jsonString);
            // A null dataTypeValue throws NullPointerException here, which the JSONException
            // handler does not catch.
            if (dataTypeValue.equals(MESSAGE_DATA)) {
                data.put("android_group", "message");
                data.put("priority", 10);
            }


            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The empty object is still posted by the callers.
        return new JSONObject();
    }

    /**
     * Builds the body with put calls and lets the type choose extra fields. The payload's userId
     * is the sender while the filter value is the recipient.
     */
    private static JSONObject buildObjectNotification(final String message,
                                                      String dataKey,
                                                      String dataTypeValue,
                                                      String actionKey,
                                                      String actionValue,
                                                      String filterKey,
                                                      String filterValue) {
        try {
            JSONObject data = new JSONObject();
            data.put("app_id", Application.getInstance().getString(R.string.app_id_one_signal));
            data.put("android_accent_color", "00bcd5");

            JSONArray filter = new JSONArray();
            JSONObject filterObject = new JSONObject();
            filterObject.put("field", "tag");
            filterObject.put("key", filterKey);
            filterObject.put("relation", "=");
            filterObject.put("value", filterValue);
            filter.put(filterObject);

            data.put("filters", filter);

            JSONObject contents = new JSONObject();
            contents.put("en", message);
            data.put("contents", contents);

            JSONObject dataObject = new JSONObject();
            dataObject.put(dataKey, dataTypeValue);
            dataObject.put(actionKey, actionValue);
            dataObject.put(USER_ID, Application.getInstance().getAccountUser().getUser_id());

            // A String switch on null throws; a type matching no case gets no small_icon.
            switch (dataTypeValue) {
                case MESSAGE_DATA:
                    data.put("android_group", "message");
                    data.put("priority", 10);
                    data.put("small_icon", "icon_large_notification");
                    break;
                case CALL_DATA:
                    dataObject.put("data", Utils.createUserJSON(Application.getInstance().getAccountUser()));
                    data.put("ttl", 30);
                    data.put("small_icon", "icon_large_notification");
                    break;
                case MISSCALL_DATA:
                    data.put("small_icon", "icon_misscall");
                    break;
            }
            data.put("data", dataObject);

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Callbacks for the post methods; postNotification passes the parsed body to success and null
     * to fail.
     */
    public interface NotificationResponse {
        void success(JSONObject data);

        void fail(JSONObject data);
    }

    /**
     * Receives the userId tag, or an empty string when none could be read.
     */
    public interface OnTagsReceiver {
        void onTags(String userId);
    }
}
