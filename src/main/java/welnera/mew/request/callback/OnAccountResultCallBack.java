/*
 * Reports an Account on success, or an error string on failure.
 */
package welnera.mew.request.callback;

import welnera.mew.model.Account;

public interface OnAccountResultCallBack {
    void onSuccess(Account account);
    void onFail(String error);
}
