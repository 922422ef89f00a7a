package welnera.mew.request.callback;

/**
 * Single-method callback that receives one string as its result.
 */
public interface StringCallBack {
    void onResult(String message);
}
