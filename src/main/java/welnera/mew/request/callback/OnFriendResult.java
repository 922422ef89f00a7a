package welnera.mew.request.callback;

/**
 * Single-method callback that receives one integer friend type value.
 */
public interface OnFriendResult {
    void onResult(int typeFriend);
}
