/*
 * Paired no-argument callbacks reporting the start and the stop of typing separately.
 */
package welnera.mew.fragment.callback;

public interface OnTypingCallBack {
    void onTyping();

    void onStopTyping();
}
