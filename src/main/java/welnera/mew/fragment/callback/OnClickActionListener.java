/*
 * Callback that hands over an untyped Object, which implementers must cast.
 */
package welnera.mew.fragment.callback;

public interface OnClickActionListener {
    void onClicked(Object object);
}
