/*
 * Sends chat messages through the offline-delivery endpoint and fetches pending offline messages,
 * storing each one in Realm through MessageUtils. Both requests read the stored "user_token",
 * return silently when it is empty and send it as a Bearer Authorization header. Sending triggers
 * a OneSignal push to the receiver on success. Fetching reports completion through a
 * StatusCallBackListener after every message in the reply has been stored.
 */
package welnera.mew.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.model.Message;
import welnera.mew.model.MessageRecord;
import welnera.mew.request.callback.StatusCallBackListener;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.table.FriendTable;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.MessageUtils;
import welnera.mew.utils.OneSignalUtils;

public class MessageRequestManager {
    /**
     * Lazily created singleton instance, shared by all callers of getInstance.
     */
    private static MessageRequestManager manager;

    public static MessageRequestManager getInstance() {
        if (manager == null) {
            manager = new MessageRequestManager();
        }
        return manager;
    }

    /**
     * Builds the JSON body with receiver, message and type; a JSONException is only printed, so a
     * partly filled object is returned.
     */
    private JSONObject buildJSON(Message message) {
        JSONObject params = new JSONObject();
        try {
            params.put("receiver", message.getReceiver());
            params.put("message", message.getMessage());
            params.put("type", message.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Success only logs and posts a OneSignal notification to the receiver. There is no callback,
     * so failures reach only the log.
     */
    public void sendMessageOffline(Message message) {
        String url = ApiConstant.SEND_MESSAGE_OFFLINE_URL;
        String userToken = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (userToken.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, buildJSON(message),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d(MessageRequestManager.class, "sent");
                        // The push is sent only after the server accepts the message, not when the
                        // request is queued.
                        OneSignalUtils.postNotificationMessage(message.getReceiver());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //handle status_code errors here
                        AppLog.d(MessageRequestManager.class, "fail");
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + userToken);
                return header;
            }
        };

        //Add request
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the pending offline messages as a JSON array and stores each one before reporting
     * success.
     */
    public void checkMessageOffline(StatusCallBackListener callBackListener) {
        String url = ApiConstant.CHECK_MESSAGE_OFFLINE_URL;
        String userToken = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (userToken.equals("")) {
            return;
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray messagesArray) {
                AppLog.d(MessageRequestManager.class, "sent");
                // A null array is treated as nothing pending and reported as success.
                if (messagesArray == null) {
                    callBackListener.onSuccess();
                    return;
                }

                Gson gson = new Gson();
                List<Message> messageList = Arrays.asList(gson.fromJson(messagesArray.toString(), Message[].class));
                for (Message message : messageList) {
                    // Every fetched message gets type "1" before it is stored.
                    message.setType("1");
                    // Storage tries three cases in order: an existing MessageRecord whose id
                    // equals the sender parsed as an int is updated; otherwise a FriendTable row
                    // whose user_id equals the sender string is passed to updateToDatabase;
                    // otherwise a new record is created.
                    MessageRecord messageRecord = Application.getInstance().getRealm().where(MessageRecord.class).equalTo("id", Integer.parseInt(message.getSender())).findFirst();
                    if (messageRecord != null) {
                        MessageUtils.updateRecord(message, messageRecord);
                        continue;
                    }
                    FriendTable friendTable = Application.getInstance().getRealm().where(FriendTable.class).equalTo("user_id", message.getSender()).findFirst();
                    if (friendTable != null) {
                        MessageUtils.updateToDatabase(message, friendTable.getFriend(), 1);
                        continue;
                    }
                    MessageRecord newRecord = new MessageRecord();
                    newRecord.setId(message.getSender());
                    // A new record starts with one unread message before updateRecord fills it
                    // from the message.
                    newRecord.setUnread(1);
                    MessageUtils.updateRecord(message, newRecord);
                }

                callBackListener.onSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //handle status_code errors here
                AppLog.d(MessageRequestManager.class, "fail");
                // Network or HTTP errors are reported through onFail, with no retry.
                callBackListener.onFail();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + userToken);
                return header;
            }
        };

        //Add request
        Application.getInstance().addToRequestQueue(jsonArrayRequest);
    }
}
