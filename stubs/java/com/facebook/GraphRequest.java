// Stand-in for the Facebook SDK's Graph request: plain, no Facebook service here. "me" answers from the
// current Profile (the asked "fields" among id, name) on the main looper; null without a token or profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Profile profile = Profile.getCurrentProfile();
            JSONObject object = null;
            if (accessToken != null && profile != null) {
                String fields = "," + parameters.getString("fields", "id,name") + ",";
                object = new JSONObject();
                try {
                    if (fields.contains(",id,")) object.put("id", profile.getId());
                    if (fields.contains(",name,")) object.put("name", profile.getName());
                } catch (JSONException e) {
                    object = null;
                }
            }
            callback.onCompleted(object, new GraphResponse());
        });
    }
}
