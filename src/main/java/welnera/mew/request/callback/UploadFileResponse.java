package welnera.mew.request.callback;

import com.android.volley.NetworkResponse;

/**
 * Delivers the raw Volley NetworkResponse of an upload, or an error string.
 */
public interface UploadFileResponse {
    void onSuccess(NetworkResponse response);
    void onFail(String error);
}
