/*
 * Asks the backend for a bot's video URL, sending the user's bearer token, and reports either the
 * URL or a failure. The user id is appended to the path. The token is read from preferences when
 * the call is made, so a token saved later does not reach this request.
 */
package welnera.mew.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import welnera.mew.Application;
import welnera.mew.request.callback.OnBOTVodResponse;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;

public class BOTRequestManager {

    /**
     * Fetches the video URL a bot account plays instead of a live stream.
     */
    public static void getVodBOT(String userId, OnBOTVodResponse callBack) {
        String userToken = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ApiConstant.BOT_VOD_URL + userId, null, response -> {
            String url = response.optString("url");
            // optString gives "" when url is missing, so a missing url and an empty url both end
            // in onFail.
            if (url.isEmpty()) {
                callBack.onFail();
            } else {
                callBack.onResult(url);
            }
        }, error -> callBack.onFail()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + userToken);
                return header;
            }
        };
        Application.getInstance().addToRequestQueue(request);
    }
}
