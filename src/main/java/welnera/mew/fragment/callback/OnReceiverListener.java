/*
 * Callback invoked with a single Message through onReceiver.
 */
package welnera.mew.fragment.callback;

import welnera.mew.model.Message;

public interface OnReceiverListener {
    void onReceiver(Message message);
}
