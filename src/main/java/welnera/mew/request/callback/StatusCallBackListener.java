package welnera.mew.request.callback;

/**
 * Plain success-or-failure callback that carries no data in either case.
 */
public interface StatusCallBackListener {
    void onSuccess();
    void onFail();
}
