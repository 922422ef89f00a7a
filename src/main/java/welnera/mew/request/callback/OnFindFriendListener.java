package welnera.mew.request.callback;

/**
 * Extends the single-Friend result callback with a separate not-found outcome.
 */
public interface OnFindFriendListener extends OnFriendListener{
    void onNotFound();
}
