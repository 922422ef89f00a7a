/*
 * Callback invoked with a single Message through onSendClick.
 */
package welnera.mew.fragment.callback;

import welnera.mew.model.Message;

public interface OnSendClickListener {
    void onSendClick(Message message);
}
