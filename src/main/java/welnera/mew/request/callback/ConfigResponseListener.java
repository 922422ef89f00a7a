/*
 * Delivers either a loaded Config or a failure message to the caller.
 */
package welnera.mew.request.callback;

import welnera.mew.model.Config;

public interface ConfigResponseListener {
    void onSuccess(Config config);
    void onFail(String message);
}
