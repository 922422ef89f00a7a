/*
 * Single no-argument callback, onRematching, with no data passed.
 */
package welnera.mew.fragment.callback;

public interface OnUserRematching {
    void onRematching();
}
