package welnera.mew.request.callback;

/**
 * Adds a no-argument failure case to the single-string result callback.
 */
public interface OnBOTVodResponse extends StringCallBack{
    void onFail();
}
