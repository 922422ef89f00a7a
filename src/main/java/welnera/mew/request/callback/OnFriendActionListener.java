package welnera.mew.request.callback;

/**
 * Returns a name string on success, or a bare failure signal.
 */
public interface OnFriendActionListener {
    void onSuccess(String name);
    void onFail();
}
