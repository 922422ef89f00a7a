/*
 * Sends the app's account requests (login, account creation, fetching the user's own or another
 * user's profile, and profile update) through the application's Volley queue, and reads the
 * Facebook Graph "me" profile. Each public method builds a request, enqueues it and returns at
 * once; the outcome arrives later through the callback it was given, mostly via shared handlers
 * that parse the JSON body with Gson. The shared state is the "user_token" preference. The two
 * multipart response handlers clear it and then store the server's token on success, and the
 * authenticated calls read it to build a Bearer Authorization header. So getUserInformation does
 * nothing until a login or account creation has stored a non-empty token.
 */
package welnera.mew.request;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.model.Account;
import welnera.mew.model.FacebookAccount;
import welnera.mew.model.ResponseAccount;
import welnera.mew.request.callback.OnAccountResultCallBack;
import welnera.mew.request.callback.OnLoginResultCallBack;
import welnera.mew.request.callback.UploadFileResponse;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.Utils;

public class LoginRequestManager {
    private static LoginRequestManager manager;
    /**
     * Both failure texts are resolved from string resources once, when the singleton is
     * constructed, so Application.getInstance() must already return a live application by the
     * first getInstance call.
     */
    private String defaultMessageFail = Application.getInstance().getApplicationContext().getString(R.string.login_fail),
            defaultGetInformationFail = Application.getInstance().getApplicationContext().getString(R.string.get_user_information_fail);

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static LoginRequestManager getInstance() {
        if (manager == null) {
            manager = new LoginRequestManager();
        }
        return manager;
    }

    /**
     * login account
     *
     * @param callBack
     */
    public void login(OnLoginResultCallBack callBack) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current Facebook access token the method returns without calling the callback,
        // so the caller receives neither onSuccess nor onFail.
        if (accessToken == null) {
            return;
        }
        // The success listener passes the raw NetworkResponse to onResponseLogin; any Volley error
        // (timeout, non-2xx status) becomes the generic login failure text.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, ApiConstant.LOGIN_URL, response -> {
            onResponseLogin(response, callBack);
        }, error -> {
            callBack.onFail(defaultMessageFail);
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // The form field "token" carries the Facebook access token captured when login was
                // called, not one read again when the body is built.
                params.put("token", accessToken.getToken());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Posts to the same login endpoint as login, but takes the token as an argument and adds one
     * extra form field named by paramsKey; if paramsKey is "token", the second put replaces the
     * access token value.
     */
    public void googleDeviceLogin(String accessToken, String paramsKey, String paramsValue, OnLoginResultCallBack callBack) {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, ApiConstant.LOGIN_URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                onResponseLogin(response, callBack);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail(defaultMessageFail);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", accessToken);
                params.put(paramsKey, paramsValue);
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * handle respond of login
     *
     * @param response
     * @param callBack
     */
    private void onResponseLogin(NetworkResponse response, OnLoginResultCallBack callBack) {
        // The stored token is cleared before parsing, so a failed, refused or unparsable response
        // never leaves an older token in place.
        try {
            //reset user token
            SharedPreferencesUtils.getInstance().saveDataString("user_token", "");

            String json = new String(response.data, "UTF-8");
            // Gson returns null for an empty body, so the getStatus call below then throws and the
            // catch reports the generic failure.
            ResponseAccount responseAccount = new Gson().fromJson(json, ResponseAccount.class);
            // Only a true status stores the new token and hands the account data to onSuccess.
            if (responseAccount.getStatus()) {
                SharedPreferencesUtils.getInstance().saveDataString("user_token", responseAccount.getUser_token());
                callBack.onSuccess(responseAccount.getData());
                return;
            }

            // An exact, case-sensitive match on the server message routes to onUserNotFound
            // instead of onFail; any other wording falls through to onFail with that message.
            if (responseAccount.getMessage(defaultMessageFail).equals("User not found")) {
                callBack.onUserNotFound();
                return;
            }

            callBack.onFail(responseAccount.getMessage(defaultMessageFail));
        } catch (Exception ex) {
            AppLog.e(LoginRequestManager.class, ex.toString());
            callBack.onFail(defaultMessageFail);
        }
    }

    /**
     * Handles account-creation responses the same way as onResponseLogin, but with no
     * user-not-found branch.
     */
    private void onResponseCreate(NetworkResponse response, OnAccountResultCallBack callBack) {
        try {
            //reset user token
            SharedPreferencesUtils.getInstance().saveDataString("user_token", "");

            String json = new String(response.data, "UTF-8");
            ResponseAccount responseAccount = new Gson().fromJson(json, ResponseAccount.class);
            if (responseAccount.getStatus()) {
                SharedPreferencesUtils.getInstance().saveDataString("user_token", responseAccount.getUser_token());
                callBack.onSuccess(responseAccount.getData());
            } else {
                callBack.onFail(responseAccount.getMessage(defaultMessageFail));
            }
        } catch (Exception ex) {
            AppLog.e(LoginRequestManager.class, ex.toString());
            callBack.onFail(defaultMessageFail);
        }
    }

    /**
     * get user information when user login successfully
     *
     * @param callBack
     */
    public void getUserInformation(OnAccountResultCallBack callBack) {
        String userToken = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        // An empty stored token makes the call return silently, with no callback.
        if (userToken.equals("")) {
            return;
        }
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, ApiConstant.USER_INFORMATION_URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // ownInfo is true here, so a refused or unparsable reply also clears the stored
                // token.
                onUserInformationResponse(response, callBack, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail(defaultMessageFail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                // The header uses the token read when getUserInformation was called.
                header.put("Authorization", "Bearer " + userToken);
                return header;
            }
        };
        Application.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * handle response of user information request
     *
     * @param response
     * @param callBack
     * @param ownInfo  the signed-in user's own info: only its refusal resets the local token
     */
    private void onUserInformationResponse(NetworkResponse response, OnAccountResultCallBack callBack, boolean ownInfo) {
        try {
            String json = new String(response.data, "UTF-8");
            Account account = new Gson().fromJson(json, Account.class);
            // Success is judged only by the user id parsing to a positive integer: "17" passes,
            // while "0" or "-1" fails. A null or non-numeric id throws NumberFormatException,
            // which the catch turns into a failure.
            if (Integer.parseInt(account.getUser_id()) > 0) {
                callBack.onSuccess(account);
                return;
            }
            //reset local user token
            if (ownInfo) SharedPreferencesUtils.getInstance().saveDataString("user_token", "");
            callBack.onFail(defaultMessageFail);
        } catch (Exception ex) {
            //reset local user token
            if (ownInfo) SharedPreferencesUtils.getInstance().saveDataString("user_token", "");
            callBack.onFail(defaultMessageFail);
        }
    }

    /**
     * Builds the form fields for a Google account. The avatar is added only when a photo URL
     * exists, and the token field is derived from the email through Utils.getMD5MewMewCode.
     */
    public static HashMap<String, String> createGoogleParameter(GoogleSignInAccount account) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", account.getDisplayName());
        params.put("email", account.getEmail());
        if (account.getPhotoUrl() != null) {
            params.put("avatar", account.getPhotoUrl().toString());
        }
        params.put("token", Utils.getMD5MewMewCode(account.getEmail()));
        return params;
    }

    public static HashMap<String, String> createDeviceParameter() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", Application.getInstance().getDeviceIMEI());
        // device_id and token both come from the same getDeviceIMEI value, the token passed
        // through Utils.getMD5MewMewCode.
        params.put("token", Utils.getMD5MewMewCode(Application.getInstance().getDeviceIMEI()));
        return params;
    }

    /**
     * create a new account for current account facebook
     *
     * @param parameters parameters for api
     * @param callBack   call back service to handle data
     */
    public void createUser(HashMap<String, String> parameters, OnAccountResultCallBack callBack) {
        // Like login, this returns with no callback when there is no current Facebook access
        // token, even though the form fields come entirely from the caller's map.
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, ApiConstant.CREATE_ACCOUNT_URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                onResponseCreate(response, callBack);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail(defaultMessageFail);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map is returned as is; Volley reads it when it builds the request
                // body.
                return parameters;
            }
        };
        Application.getInstance().addToRequestQueue(multipartRequest);
    }

    public void createUserGoogleDevice(HashMap<String, String> parameters, String endUrl, OnAccountResultCallBack callBack) {
        // The endpoint is the create URL plus a path segment; for example endUrl "google" gives
        // CREATE_ACCOUNT_URL + "/google".
        String url = ApiConstant.CREATE_ACCOUNT_URL + "/" + endUrl;
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                onResponseCreate(response, callBack);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail(defaultMessageFail);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return parameters;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty header map means no Authorization header is sent, and unlike createUser
                // there is no Facebook token check.
                return new HashMap<>();
            }
        };
        Application.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Posts the Google account fields as a JSON body rather than form fields, to the
     * "/google?post=json" endpoint.
     */
    public void createUserGoogleDevice(GoogleSignInAccount signInAccount, OnAccountResultCallBack callBack) {
        String url = ApiConstant.CREATE_ACCOUNT_URL + "/google?post=json";
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("name", signInAccount.getDisplayName());
            parameters.put("email", signInAccount.getEmail());

            if (signInAccount.getPhotoUrl() != null) {
                parameters.put("avatar", signInAccount.getPhotoUrl());
            }
            parameters.put("token", Utils.getMD5MewMewCode(signInAccount.getEmail()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The JSONObject is serialised back to text so Gson can map it onto
                            // ResponseAccount.
                            ResponseAccount responseAccount = (new Gson()).fromJson(response.toString(), ResponseAccount.class);
                            if (responseAccount.getStatus()) {
                                // Unlike onResponseCreate, the old token is not cleared first, so
                                // a refused status leaves any stored token unchanged.
                                SharedPreferencesUtils.getInstance().saveDataString("user_token", responseAccount.getUser_token());
                                callBack.onSuccess(responseAccount.getData());
                            } else {
                                callBack.onFail(responseAccount.getMessage(defaultMessageFail));
                            }
                        } catch (Exception ex) {
                            AppLog.e(LoginRequestManager.class, ex.toString());
                            callBack.onFail(defaultMessageFail);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBack.onFail(defaultMessageFail);
                    }
                });

        //Add request
        Application.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * get information of current account facebook
     *
     * @param callBack
     */
    public void getFacebookUserInformation(OnAccountResultCallBack callBack) {
        // Fails at once when no Facebook Profile is loaded. Otherwise the Graph "me" request runs
        // asynchronously and its JSON goes to onFacebookResponse.
        if (Profile.getCurrentProfile() == null) {
            callBack.onFail(defaultMessageFail);
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        onFacebookResponse(object, callBack);
                    }
                });
        Bundle parameters = new Bundle();
        // Only these fields are requested from the Graph API.
        parameters.putString("fields", "id,name,link,gender,birthday,locale,timezone,updated_time");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * handle data of graph request response
     *
     * @param object
     * @param callBack
     */
    private void onFacebookResponse(JSONObject object, OnAccountResultCallBack callBack) {
        Gson gson = new Gson();
        try {
            // The Graph callback supplies a null object when the request fails; toString then
            // throws and the catch reports the generic failure.
            FacebookAccount facebookAccount = gson.fromJson(object.toString(), FacebookAccount.class);
            if (facebookAccount != null) {
                callBack.onSuccess(facebookAccount);
            } else {
                callBack.onFail(defaultMessageFail);
            }
        } catch (Exception ex) {
            callBack.onFail(defaultMessageFail);
        }
    }

    /**
     * get information of an user
     *
     * @param user_id
     * @param callBack
     */
    public void getUserInFo(int user_id, OnAccountResultCallBack callBack) {
        // Builds the per-user URL, e.g. user_id 42 gives USER_INFORMATION_URL + "/42".
        String URL = ApiConstant.USER_INFORMATION_URL + "/" + user_id;
        // Unlike getUserInformation, an empty token does not stop the request; the header is then
        // just "Bearer ".
        String userToken = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // ownInfo is false, so a failed lookup of another user leaves the stored token
                // alone.
                onUserInformationResponse(response, callBack, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail(defaultMessageFail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + userToken);
                return header;
            }
        };
        Application.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * @param user_id  user id as string
     * @param callBack
     */
    public void getUserInFo(String user_id, OnAccountResultCallBack callBack) {
        try {
            // A null or non-numeric id such as "abc" throws here and is reported through onFail
            // without any request being sent.
            getUserInFo(Integer.parseInt(user_id), callBack);
        } catch (Exception ex) {
            AppLog.e(LoginRequestManager.class, ex.toString());
            callBack.onFail(defaultMessageFail);
        }
    }

    /**
     * update user profile
     *
     * @param account  information of user need to modify
     * @param bitmap   image
     * @param callBack
     */
    public static void updateUserData(Account account, Bitmap bitmap, UploadFileResponse callBack) {
        String url = ApiConstant.UPDATE_ACCOUNT_URL;
        byte[] imageData = null;
        // The bitmap is encoded as JPEG at quality 100; a null bitmap means no avatar part is
        // sent.
        if (bitmap != null) {
            //create byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imageData = baos.toByteArray();
        }

        // imageData is reassigned above, so it is not effectively final; this copy lets the
        // anonymous request class capture it.
        final byte[] finalImageData = imageData;

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse;
                try {
                    // UTF-8 is always supported, so the fallback with the platform default charset
                    // is not expected to run.
                    resultResponse = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    resultResponse = new String(response.data);
                }

                try {
                    JSONObject result = new JSONObject(resultResponse);
                    if (result.has("user_token")) {
                        String userToken = result.getString("user_token");
                        // The stored token is replaced only when the reply carries a non-empty
                        // "user_token".
                        if (!userToken.equals("")) {
                            SharedPreferencesUtils.getInstance().saveDataString("user_token", userToken);
                        }
                    }

                    if (result.has("data")) {
                        // This local Account comes from the server's "data" object and is separate
                        // from the account argument; it becomes the application's current account.
                        Account account = (new Gson()).fromJson(result.getJSONObject("data").toString(), Account.class);
                        Application.getInstance().setCurrentAccount(account);
                    }
                } catch (Exception ex) {
                    // Any JSON failure reports the update-profile error and skips onSuccess,
                    // though a token saved just before the failure stays stored.
                    callBack.onFail(Application.getInstance().getApplicationContext().getString(R.string.update_profile_fail));
                    return;
                }

                // onSuccess receives the raw NetworkResponse, not the parsed account.
                callBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.i(error.toString());
                callBack.onFail(Application.getInstance().getApplicationContext().getString(R.string.update_profile_fail));
            }
        }) {


            /** add file data to body **/
            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // Without image bytes an empty map is returned, so only the text fields are sent.
                if (finalImageData == null) {
                    return params;
                }
                // One part, "avatar", carries the JPEG bytes under the file name file_avatar.jpg.
                params.put("avatar", new DataPart("file_avatar.jpg", finalImageData, "image/jpeg"));

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The name, gender and birthday form fields come from the account argument.
                params.put("name", account.getName());
                params.put("gender", account.getGender());
                params.put("birthday", account.getBirthday());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when Volley builds the headers rather than when updateUserData
                // is called, unlike the other authenticated requests here.
                String userToken = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + userToken);
                return header;
            }
        };
        Application.getInstance().addToRequestQueue(multipartRequest);
    }
}
