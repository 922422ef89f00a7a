package welnera.mew.fragment.callback;

import welnera.mew.model.Friend;

/**
 * action is a string code. position and receiveFriend identify the target.
 */
public interface OnFriendSendActionListener {
    void onFriendAction(String action, int position, Friend receiveFriend);
}
