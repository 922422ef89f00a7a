/*
 * Fetches the app config over Volley, parses it with Gson, saves it in the Application and reports
 * to a listener. getInstance creates one shared manager on first use and is not synchronized.
 */
package welnera.mew.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import welnera.mew.Application;
import welnera.mew.model.Config;
import welnera.mew.request.callback.ConfigResponseListener;
import welnera.mew.utils.ApiConstant;

public class AppRequestManager {
    private static AppRequestManager manager;

    public static AppRequestManager getInstance() {
        if (manager == null) {
            manager = new AppRequestManager();
        }
        return manager;
    }

    /**
     * Fetches the app config (no token: it runs before login), stores it in the Application and
     * passes it on.
     */
    public void getAppConfigManager(ConfigResponseListener listener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ApiConstant.CONFIG_URL, null, response -> {
            Config config;
            // A parse error goes to onFail and returns early, so setConfig never receives a failed
            // result.
            try {
                config = new Gson().fromJson(response.toString(), Config.class);
            } catch (Exception ex) {
                listener.onFail(ex.toString());
                return;
            }
            // The config is stored before onSuccess runs, so the listener can already read it back
            // from the Application.
            Application.getInstance().setConfig(config);
            listener.onSuccess(config);
        }, error -> listener.onFail(error.toString()));
        Application.getInstance().addToRequestQueue(request);
    }
}
