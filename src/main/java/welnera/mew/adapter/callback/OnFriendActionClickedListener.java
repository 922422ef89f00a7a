package welnera.mew.adapter.callback;

/**
 * Relationship actions picked on a friend row or profile, each with the other user's id.
 */
public interface OnFriendActionClickedListener {
    void onAcceptFriendClicked(String userId);

    void onDeniedFriendClicked(String userId);

    void onAddFriendClicked(String userId);

    void onUnFriendClicked(String userId, String name);

    void onCancelRequestClicked(String userId);

    // Fired for a blocked user (type 4), so it unblocks.
    void onBlockClicked(String userId);
}
