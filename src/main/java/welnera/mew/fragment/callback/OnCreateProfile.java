/*
 * Two-outcome callback: onCreateProfile delivers an Account, while onCancel carries no data.
 */
package welnera.mew.fragment.callback;

import welnera.mew.model.Account;

public interface OnCreateProfile {
    void onCreateProfile(Account account);

    void onCancel();
}
