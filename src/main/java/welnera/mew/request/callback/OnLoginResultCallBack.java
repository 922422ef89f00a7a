package welnera.mew.request.callback;

/**
 * Keeps the Account-or-error outcomes and adds a distinct user-not-found case.
 */
public interface OnLoginResultCallBack extends OnAccountResultCallBack
{
    void onUserNotFound();
}
