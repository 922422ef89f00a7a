/*
 * Keeps the signed-in user's relationship lists with other users, plus an in-memory set of online
 * user ids, and sends relationship and report calls to the server through the application's shared
 * Volley queue. Every network method reads user_token from shared preferences, returns without any
 * callback when it is empty, and otherwise sends it as a Bearer Authorization header. The four
 * list fetches parse a JSON array with Gson into Friend objects, stamp each with a relationship
 * type (1 friends, 3 sent-request endpoint, 2 request endpoint, 4 blocked), save each one locally
 * and return the list; getAllFriend chains them into allFriends. The action methods then patch
 * entries in allFriends, and the lookup methods scan it on a new thread per call, reporting on
 * that thread.
 */
package welnera.mew.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.model.Friend;
import welnera.mew.request.callback.OnAddFriendCallBack;
import welnera.mew.request.callback.OnFindFriendListener;
import welnera.mew.request.callback.OnFriendActionListener;
import welnera.mew.request.callback.OnFriendListCallBack;
import welnera.mew.request.callback.OnFriendListener;
import welnera.mew.request.callback.OnFriendResult;
import welnera.mew.request.callback.StringCallBack;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.table.FriendTable;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.AppLog;

/**
 * A single instance is shared through getManager, so every caller reads and changes the same lists
 * and the same online set.
 */
public class FriendRequestManager {

    /**
     * Created on the first getManager call and kept for the life of the process.
     */
    private static FriendRequestManager manager;
    /**
     * Resolved when the instance is built, so the Application instance and its context must exist
     * before the first getManager call; this is the message that the list fetches and getAllFriend
     * pass to onFail.
     */
    private String defaultMessageFail = Application.getInstance().getApplicationContext().getString(R.string.friend_list_fail);

    /**
     * Cleared and refilled by getFriendList; this same list object is passed to onSuccess, so a
     * caller that keeps it will see it emptied by the next fetch.
     */
    private List<Friend> friendAccounts = new ArrayList<>();
    /**
     * Cleared and refilled by getFriendRequestSentList, whose entries are stamped type 3.
     */
    private List<Friend> friendRequest = new ArrayList<>();
    /**
     * Cleared and refilled by getFriendRequestList, whose entries are stamped type 2.
     */
    private List<Friend> friendSentRequest = new ArrayList<>();
    /**
     * Cleared and refilled by getFriendBlockList, whose entries are stamped type 4.
     */
    private List<Friend> friendBlocked = new ArrayList<>();
    /**
     * The combined list that getAllFriend builds and the lookup and findAndFixType methods read
     * and change. Type 0 means no relationship: findFriendRelationship reports 0 for an id that is
     * not present, and decline, unfriend and cancel set 0.
     */
    // Worker threads read and change this list while the main thread refills it, so it is copy-on-write.
    private List<Friend> allFriends = new CopyOnWriteArrayList<>();

    /**
     * Builds the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static FriendRequestManager getManager() {
        if (manager == null) {
            manager = new FriendRequestManager();
        }
        return manager;
    }

    /**
     * Returns the live list, not a copy, so later refills, additions and type changes show up in
     * the caller's reference.
     */
    public List<Friend> getAllFriends() {
        return allFriends;
    }

    /**
     * Copies the given elements into a new CopyOnWriteArrayList, so later changes to the argument
     * are not seen here. Lookups already running keep iterating the list that was in place when
     * they started.
     */
    public void setAllFriends(List<Friend> friendAccounts) {
        this.allFriends = new CopyOnWriteArrayList<>(friendAccounts);
    }

    /**
     * Fetches the friend list, stamps each entry type 1, saves it locally and passes
     * friendAccounts to the callback; getAllFriend uses this as the first step of its chain.
     */
    public void getFriendList(final OnFriendListCallBack callBack) {
        String url = ApiConstant.FRIEND_LIST_URL;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        // With no token, nothing is queued and neither callback method runs, so a caller waiting
        // on the result waits forever.
        if (user_token.equals("")){
            return;
        }
        // Emptied before the request is queued, so a failed fetch leaves the list empty instead of
        // holding the previous result.
        friendAccounts.removeAll(friendAccounts);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            // Volley hands over a parsed JSONArray; it is turned back into text so
                            // that Gson can map each element to a Friend, and any mapping failure
                            // drops into the catch below.
                            friendAccounts.addAll(Arrays.asList(gson.fromJson(response.toString(), Friend[].class)));
                            for (Friend f : friendAccounts) {
                                // The type is set before the save, so the stored FriendTable row
                                // records the relationship too.
                                f.setTypeFriend(1);
                                Application.getInstance().copyToRealmOrUpdate(new FriendTable(f));
                            }
                            // Because this call sits inside the try, an exception thrown from the
                            // caller's onSuccess is caught and onFail then runs as well, after the
                            // success callback.
                            callBack.onSuccess(friendAccounts);
                        } catch (Exception ignore) {
                            callBack.onFail(defaultMessageFail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures, timeouts and non-2xx responses; the Volley error detail
                // is dropped and only the fixed message reaches the caller.
                callBack.onFail(defaultMessageFail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same flow as getFriendList against the sent-request endpoint; results go into friendRequest
     * and are stamped type 3.
     */
    public void getFriendRequestSentList(final OnFriendListCallBack callBack) {
        String url = ApiConstant.FRIEND_SENT_REQUEST_LIST_URL;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")){
            return;
        }
        friendRequest.removeAll(friendRequest);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            friendRequest.addAll(Arrays.asList(gson.fromJson(response.toString(), Friend[].class)));
                            for (Friend f : friendRequest) {
                                // Every entry from this endpoint becomes type 3; getAllFriend
                                // places these after the type 1 entries.
                                f.setTypeFriend(3);
                                Application.getInstance().copyToRealmOrUpdate(new FriendTable(f));
                            }
                            callBack.onSuccess(friendRequest);
                        } catch (Exception ignore) {
                            callBack.onFail(defaultMessageFail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail(defaultMessageFail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same flow against the block-list endpoint; results go into friendBlocked and are stamped
     * type 4.
     */
    public void getFriendBlockList(final OnFriendListCallBack callBack) {
        String url = ApiConstant.FRIEND_BLOCK_LIST_URL;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }
        friendBlocked.removeAll(friendBlocked);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            friendBlocked.addAll(Arrays.asList(gson.fromJson(response.toString(), Friend[].class)));
                            for (final Friend f : friendBlocked) {
                                f.setTypeFriend(4);
                                Application.getInstance().copyToRealmOrUpdate(new FriendTable(f));
                            }
                            // getAllFriend treats a failure at this step differently from the
                            // other three fetches and still reports success.
                            callBack.onSuccess(friendBlocked);
                        } catch (Exception ignore) {
                            callBack.onFail(defaultMessageFail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail(defaultMessageFail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same flow against the request-list endpoint; results go into friendSentRequest and are
     * stamped type 2.
     */
    public void getFriendRequestList(final OnFriendListCallBack callBack) {
        String url = ApiConstant.FRIEND_REQUEST_LIST_URL;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }
        friendSentRequest.removeAll(friendSentRequest);


        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            friendSentRequest.addAll(Arrays.asList(gson.fromJson(response.toString(), Friend[].class)));
                            for (Friend f : friendSentRequest) {
                                // Type 2 is also the value that addFriend writes after a
                                // successful add.
                                f.setTypeFriend(2);
                                Application.getInstance().copyToRealmOrUpdate(new FriendTable(f));
                            }
                            callBack.onSuccess(friendSentRequest);
                        } catch (Exception ignore) {
                            callBack.onFail(defaultMessageFail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail(defaultMessageFail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Sends an add request for the user id and, when the server confirms it, marks the matching
     * allFriends entry as type 2 before reporting the id back as a string.
     */
    public void addFriend(final int uid, final OnFriendActionListener callBack) {
        // The id is appended directly to the base URL, so uid 42 gives ADD_FRIEND_URL followed by
        // "42".
        String url = ApiConstant.ADD_FRIEND_URL + uid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each failure path (a null body, a status other than 1, an exception, or
                        // an HTTP error) ends in the same argument-less onFail.
                        if(response == null){
                            callBack.onFail();
                        }else {
                            try {
                                // A missing status reads as 0, so only a body with status 1 counts
                                // as success; for example, {"status":0} and {} both fail.
                                if(response.optInt("status", 0) == 1){
                                    // findAndFixType works on a new thread, so when onSuccess runs
                                    // on the next lines the entry may still have its old type; an
                                    // id that is absent from allFriends is not added.
                                    findAndFixType(uid + "", 2);
                                    AppLog.d(FriendRequestManager.class, response.toString());
                                    callBack.onSuccess(uid + "");
                                }else {
                                    callBack.onFail();
                                }
                            } catch (Exception ignore) {
                                callBack.onFail();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Accepts a request and, only when the body's status reads as true, marks the entry type 1;
     * the overload that takes OnFriendActionListener skips both the status check and the list
     * update.
     */
    public void acceptFriend(final int uid, final OnAddFriendCallBack callBack) {
        String url = ApiConstant.ACCEPT_FRIEND_URL + uid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response == null){
                            callBack.onFail();
                        }else {
                            try {
                                // This endpoint's status is read as a boolean, unlike addFriend's
                                // integer; a missing status falls back to false and counts as a
                                // failure.
                                if(response.optBoolean("status", false)){
                                    findAndFixType(uid + "", 1);
                                    AppLog.d(FriendRequestManager.class, response.toString());
                                    callBack.onSuccess();
                                }else {
                                    callBack.onFail();
                                }
                            } catch (Exception ignore) {
                                callBack.onFail();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Any response that Volley delivers counts as success: the body is not inspected and
     * allFriends is not changed, so the caller must update the type itself if it needs it.
     */
    public void acceptFriend(final int uid, final OnFriendActionListener callBack) {
        String url = ApiConstant.ACCEPT_FRIEND_URL + uid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The callback runs before the log line, so it receives the id as text,
                        // for example "42" for uid 42.
                        callBack.onSuccess(uid + "");
                        AppLog.d(FriendRequestManager.class, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Declines a request and resets the matching allFriends entry to type 0 (no relationship); any
     * body that Volley delivers counts as success.
     */
    public void declineFriend(final int fid, final OnAddFriendCallBack callBack) {
        String url = ApiConstant.DECLINE_FRIEND_URL + fid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // onSuccess runs before the reset is even started, and that reset runs on
                        // its own thread, so code inside onSuccess can still read the old type
                        // from allFriends.
                        callBack.onSuccess();
                        findAndFixType(fid + "", 0);
                        AppLog.d(FriendRequestManager.class, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reports any delivered response as success with the id as text, and leaves allFriends
     * unchanged.
     */
    public void declineFriend(final int fid, final OnFriendActionListener callBack) {
        String url = ApiConstant.DECLINE_FRIEND_URL + fid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callBack.onSuccess(fid + "");
                        AppLog.d(FriendRequestManager.class, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Removes a friendship and resets the matching allFriends entry to type 0 after calling
     * onSuccess, in the same order as declineFriend.
     */
    public void unFriend(final int fid, final OnAddFriendCallBack callBack) {
        String url = ApiConstant.UN_FRIEND_URL + fid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callBack.onSuccess();
                        findAndFixType(fid + "", 0);
                        AppLog.d(FriendRequestManager.class, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reports any delivered response as success with the id as text, and leaves allFriends
     * unchanged.
     */
    public void unFriend(final int fid, final OnFriendActionListener callBack) {
        String url = ApiConstant.UN_FRIEND_URL + fid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callBack.onSuccess(fid + "");
                        AppLog.d(FriendRequestManager.class, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reports any delivered response as success but does not set the entry's type, so a type 4
     * entry for this user appears only after getAllFriend reloads or a caller updates the list.
     */
    public void blockFriend(final int fid, final OnAddFriendCallBack callBack) {
        String url = ApiConstant.BLOCK_FRIEND_URL + fid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callBack.onSuccess();
                        AppLog.d(FriendRequestManager.class, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The only unblock method; it reports any delivered response as success with the id as text
     * and leaves allFriends unchanged.
     */
    public void unBlockFriend(final int fid, final OnFriendActionListener callBack) {
        String url = ApiConstant.UNBLOCK_FRIEND_URL + fid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callBack.onSuccess(fid + "");
                        AppLog.d(FriendRequestManager.class, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Withdraws a sent request and resets the matching allFriends entry to type 0 after calling
     * onSuccess, in the same order as declineFriend.
     */
    public void cancelRequestFriend(final int fid, final OnAddFriendCallBack callBack) {
        String url = ApiConstant.CANCEL_REQUEST_FRIEND_URL + fid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callBack.onSuccess();
                        findAndFixType(fid + "", 0);
                        AppLog.d(FriendRequestManager.class, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reports any delivered response as success with the id as text, and leaves allFriends
     * unchanged.
     */
    public void cancelRequestFriend(final int fid, final OnFriendActionListener callBack) {
        String url = ApiConstant.CANCEL_REQUEST_FRIEND_URL + fid;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callBack.onSuccess(fid + "");
                        AppLog.d(FriendRequestManager.class, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Rebuilds allFriends by running the four list fetches one after another, each one starting
     * only from the previous one's onSuccess, so at most one fetch is in flight. The callback
     * receives allFriends itself, not a copy.
     */
    public void getAllFriend(final OnFriendListCallBack callBack) {
        // Emptied right away, so lookups made while the chain runs see only the parts loaded so
        // far. With no token, the first fetch returns silently and the list stays empty with no
        // callback.
        allFriends.removeAll(allFriends);
        getFriendList(new OnFriendListCallBack() {
            @Override
            public void onSuccess(List<Friend> friendAccountList) {
                allFriends.addAll(friendAccountList);
                // addAll copies the elements, so the clears that later fetches make to their own
                // lists do not remove them from here. The final order is types 1, 3, 2, 4: two
                // friends, one sent request, none received and one blocked give four entries typed
                // 1, 1, 3, 4.
                getFriendRequestSentList(new OnFriendListCallBack() {
                    @Override
                    public void onSuccess(List<Friend> friendAccountList) {
                        allFriends.addAll(friendAccountList);
                        getFriendRequestList(new OnFriendListCallBack() {
                            @Override
                            public void onSuccess(List<Friend> friendAccountList) {
                                allFriends.addAll(friendAccountList);
                                getFriendBlockList(new OnFriendListCallBack() {
                                    @Override
                                    public void onSuccess(List<Friend> friendAccountList) {
                                        allFriends.addAll(friendAccountList);
                                        callBack.onSuccess(allFriends);
                                    }

                                    // A failed block-list fetch still ends in onSuccess, carrying
                                    // the first three groups.
                                    @Override
                                    public void onFail(String message) {
                                        callBack.onSuccess(allFriends);
                                    }
                                });
                            }

                            @Override
                            public void onFail(String message) {
                                // A failure in any of the first three fetches stops the chain and
                                // reports the fixed message; allFriends keeps whatever groups were
                                // added before that step.
                                callBack.onFail(defaultMessageFail);
                            }
                        });
                    }

                    @Override
                    public void onFail(String message) {
                        callBack.onFail(defaultMessageFail);
                    }
                });
            }

            @Override
            public void onFail(String message) {
                callBack.onFail(defaultMessageFail);
            }
        });
    }

    /**
     * Scans allFriends on a new thread and reports the first matching entry's type, or 0 when none
     * matches; the result always arrives on that background thread, so UI work has to be moved
     * back to the main thread.
     */
    public void findFriendRelationship(final String uid, final OnFriendResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Friend friend : allFriends) {
                    // Ids are compared as exact strings, so "42" matches "42" but not "042". If
                    // one id appears in two groups, the earlier group in the getAllFriend order
                    // wins.
                    if (friend.getUser_id().equals(uid)) {
                        result.onResult(friend.getTypeFriend());
                        return;
                    }
                }
                result.onResult(0);
            }
        }).start();
    }

    /**
     * Sets the type on the first entry whose id matches, on a new thread; the change is made to
     * the Friend object held in memory and is not written back to local storage.
     */
    public void findAndFixType(final String uid, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Friend friend : allFriends) {
                    if (friend.getUser_id().equals(uid)) {
                        friend.setTypeFriend(type);
                        // Only the first match changes; if no entry matches, nothing happens and
                        // nothing is reported.
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Like the two-argument form, but calls onSuccess after the change; when no entry matches, the
     * callback is never called.
     */
    public void findAndFixType(final String uid, final int type, final OnAddFriendCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Friend friend : allFriends) {
                    if (friend.getUser_id().equals(uid)) {
                        friend.setTypeFriend(type);
                        callBack.onSuccess();
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Scans any given list on a new thread and calls onResult with the first matching entry or
     * onNotFound; both callbacks run on that thread, and the caller's list is read as it is while
     * the scan runs.
     */
    public void findFriendFromList(final String uid, final List<Friend> friends, final OnFindFriendListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Friend friend : friends) {
                    if (friend.getUser_id().equals(uid)) {
                        listener.onResult(friend);
                        return;
                    }
                }
                listener.onNotFound();
            }
        }).start();
    }

    /**
     * Adds the friend with the given type when its id is absent; otherwise it only changes the
     * type of the entry already present, and the passed object is not stored. onSuccess runs in
     * both cases on the worker thread.
     */
    public void addFriendToList(final int type, final Friend friend, final OnAddFriendCallBack callBack) {
        findFriendFromList(friend.getUser_id(), allFriends, new OnFindFriendListener() {
            @Override
            public void onNotFound() {
                friend.setTypeFriend(type);
                allFriends.add(friend);
                callBack.onSuccess();
            }

            @Override
            public void onResult(Friend friendContain) {
                // The lookup and the update are separate steps, so the entry is found again by
                // indexOf, which relies on Friend's equals, before its type is set.
                int index = allFriends.indexOf(friendContain);
                Friend friend = allFriends.get(index);
                friend.setTypeFriend(type);
                callBack.onSuccess();
            }
        });
    }

    /**
     * Appends the given friend with its own type when its id is absent; when present, only the
     * type is copied onto the existing entry and the other fields stay as they were. No callback
     * reports completion.
     */
    public void updateFriendToList(final Friend friendInput) {
        findFriendFromList(friendInput.getUser_id(), allFriends, new OnFindFriendListener() {
            @Override
            public void onNotFound() {
                allFriends.add(friendInput);
            }

            @Override
            public void onResult(Friend friendContain) {
                int index = allFriends.indexOf(friendContain);
                Friend friend = allFriends.get(index);
                friend.setTypeFriend(friendInput.getTypeFriend());
            }
        });
    }

    /**
     * Sets the type on the first entry whose id matches and passes that entry to the listener, on
     * a new thread; when no entry matches, the listener is never called.
     */
    public void findFriendFromList(final String uid, final List<Friend> friends, final int typeFriend, final OnFriendListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Friend friend : friends) {
                    if (friend.getUser_id().equals(uid)) {
                        friend.setTypeFriend(typeFriend);
                        listener.onResult(friend);
                        return;
                    }
                }
            }
        }).start();
    }

    //ONLINE
    private List<Integer> friendOnlineList;

    /**
     * Merges the given ids into the set: ids already present are removed first and then added
     * again, so [1,2] merged with [2,3] gives [1,2,3]. Ids that are absent from the argument stay
     * online.
     */
    public void setFriendOnlineList(List<Integer> friendOnlineId) {
        if(friendOnlineList == null){
            friendOnlineList = new ArrayList<>();
        }
        friendOnlineList.removeAll(friendOnlineId);
        friendOnlineList.addAll(friendOnlineId);
    }

    /**
     * Returns false until some id has been recorded, because the list is created only on first
     * use.
     */
    public boolean isOnline(int uid){
        if(friendOnlineList == null){
            return false;
        }
        // The int is boxed to an Integer, so indexOf matches by value.
        return friendOnlineList.indexOf(uid) > -1;
    }

    /**
     * Any text that is not a plain decimal int, such as "abc" or " 7", is treated as offline.
     */
    public boolean isOnline(String uid){
        try{
            return isOnline(Integer.parseInt(uid));
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Skips ids that are already present, so repeated online events do not create duplicates.
     */
    public void updateUserOnline(Integer uid) {
        if(isOnline(uid.intValue())){
            return;
        }
        if(friendOnlineList == null){
            friendOnlineList = new ArrayList<>();
        }
        friendOnlineList.add(uid);
        AppLog.d("added "+uid);
    }

    public void updateUserOffline(Integer uid) {
        if(isOnline(uid.intValue())){
            // Because uid is an Integer, this calls remove(Object) and removes the value, not the
            // item at that position: with [5,9], removing 9 leaves [5].
            friendOnlineList.remove(uid);
        }
    }

    //REPORT
    public static final String REPORT_URL = ApiConstant.SERVER_URL + "report";
    public static final String REPORT_TYPE_DEFAULT = "1";

    /**
     * Posts a report with the user id and type as form fields; the body of a successful response
     * is ignored, and the callback gets "reported" on success or "fail" on any Volley error.
     */
    public void reportUser(final String uid, final String type, final StringCallBack callBack) {
        String url = REPORT_URL;
        final String user_token = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        if (user_token.equals("")) {
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.d("Blocked");
                        // Any 2xx response counts as reported, whatever text the server sends
                        // back.
                        callBack.onResult("reported");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.d("Block fail");
                callBack.onResult("fail");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user", uid);
                parameters.put("type", type);
                return parameters;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + user_token);
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        Application.getInstance().addToRequestQueue(request);
    }
}
