package welnera.mew.request.callback;

import welnera.mew.model.Friend;

/**
 * Single-method callback that receives one Friend as its result.
 */
public interface OnFriendListener {
    void onResult(Friend user);
}
