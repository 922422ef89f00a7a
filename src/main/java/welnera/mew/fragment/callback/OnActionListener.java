/*
 * Callback that receives a single int action code through onClicked.
 */
package welnera.mew.fragment.callback;

public interface OnActionListener {
    void onClicked(int action);
}
