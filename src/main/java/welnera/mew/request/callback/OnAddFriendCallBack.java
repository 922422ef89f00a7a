/*
 * Two-outcome callback that passes no data on success or on failure.
 */
package welnera.mew.request.callback;

public interface OnAddFriendCallBack {
    void onSuccess();
    void onFail();
}
