package welnera.mew.adapter.callback;

import welnera.mew.model.Friend;

/**
 * A tapped friend row.
 */
public interface OnAccountSelected {
    void onSelected(Friend friend);
}
