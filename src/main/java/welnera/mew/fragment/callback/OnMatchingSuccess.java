/*
 * Two-outcome callback: onMatching delivers an Account, while onReMatching carries no data.
 */
package welnera.mew.fragment.callback;

import welnera.mew.model.Account;

public interface OnMatchingSuccess {
    void onMatching(Account data);

    void onReMatching();
}
