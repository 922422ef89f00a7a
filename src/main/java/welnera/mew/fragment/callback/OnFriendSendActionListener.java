package welnera.mew.fragment.callback;

import welnera.mew.model.Friend;

/**
 * userId is the other user's id, type the friend type sent with friend.
 */
public interface OnFriendSendActionListener {
    void onFriendAction(String userId, int type, Friend friend);
}
