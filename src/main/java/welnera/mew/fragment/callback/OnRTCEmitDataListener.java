/*
 * Callback receiving an event name together with a JSONObject payload.
 */
package welnera.mew.fragment.callback;

import org.json.JSONObject;

public interface OnRTCEmitDataListener {

    void onSendData(String event, JSONObject description);
}
