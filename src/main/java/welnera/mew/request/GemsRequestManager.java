/*
 * Wraps four gem endpoints: two authenticated POSTs that each send one JSON field, and two
 * authenticated GETs that parse a JSON array into Gems. Each request reads the bearer token from
 * preferences at call time and is queued on the Application's Volley queue. The single-value
 * results go through a StringCallBack with a fallback value on any error, so those callers have no
 * separate failure path.
 */
package welnera.mew.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.model.Gems;
import welnera.mew.request.callback.StringCallBack;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;

/**
 * Gem transactions: a one-use code is created for an amount, then redeemed to credit it.
 */
public class GemsRequestManager {

    /**
     * Answers the new code, or "" on failure.
     */
    public static void createTransactionCode(String amount, StringCallBack callBack) {
        // optString turns a response without "code" into "". An error gives the same "", so
        // callers test for "" to detect failure.
        post(ApiConstant.CREATE_TRANSACTION_CODE_URL, "amount", amount, response -> callBack.onResult(response.optString("code")),
                error -> callBack.onResult(""));
    }

    /**
     * Redeems a code and answers the new gem balance; on failure, the balance held now.
     */
    public static void updateTransactionCode(String transactionCode, StringCallBack callBack) {
        // The balance is read before the request is sent. A missing coin field and a network error
        // both answer the balance as it stood when the call began.
        String coin = Application.getInstance().getAccountUser().getCoin();
        post(ApiConstant.UPDATE_TRANSACTION_CODE_URL, "code", transactionCode, response -> callBack.onResult(response.optString("coin", coin)),
                error -> callBack.onResult(coin));
    }

    /**
     * The gem packages on sale.
     */
    public static void getGemsPackages(OnGemsListCallBack callBack) {
        getList(ApiConstant.GEMS_PACKAGE_URL, callBack);
    }

    /**
     * The user's transactions, newest first.
     */
    public static void getGemsTransactions(OnGemsListCallBack callBack) {
        getList(ApiConstant.GEMS_TRANSACTION_URL, callBack);
    }

    private static void post(String url, String key, String value, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject params = new JSONObject();
        try {
            // If put fails, the error is only printed, and the request still goes out with
            // whatever params holds.
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty stored token still produces the header "Bearer " with nothing after it.
        String userToken = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + userToken);
                return header;
            }
        };
        Application.getInstance().addToRequestQueue(request);
    }

    private static void getList(String url, OnGemsListCallBack callBack) {
        String userToken = SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token");
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, response -> {
            List<Gems> gems;
            try {
                // Gson maps each array element to a Gems. Fields absent from an element keep their
                // "" defaults. The list from Arrays.asList is fixed-size, so add and remove throw.
                gems = Arrays.asList(new Gson().fromJson(response.toString(), Gems[].class));
            } catch (Exception ex) {
                callBack.onFail(ex.toString());
                return;
            }
            callBack.onSuccess(gems);
        }, error -> callBack.onFail(error.toString())) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + userToken);
                return header;
            }
        };
        Application.getInstance().addToRequestQueue(request);
    }

    /**
     * onSuccess gets the parsed list. onFail gets the text of the Volley error or of the parse
     * exception.
     */
    public interface OnGemsListCallBack {
        void onSuccess(List<Gems> gems);

        void onFail(String message);
    }
}
