package welnera.mew.request.callback;

import java.util.List;

import welnera.mew.model.Friend;

/**
 * Hands back a list of Friend objects, or a failure message.
 */
public interface OnFriendListCallBack {
    void onSuccess(List<Friend> friends);
    void onFail(String message);
}
