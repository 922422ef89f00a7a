/*
 * Builds a multipart body by hand: one section for each text field, one for each file part, then a
 * closing boundary, all written as UTF-8 bytes. Subclasses supply fields through getParams and
 * files through getByteData. The boundary stays fixed for each request object.
 */
package welnera.mew.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends getParams() as text parts and getByteData() as file parts of a multipart/form-data body,
 * and hands the raw response to the listener. Volley sends no body with GET, so a GET carries only
 * the headers.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Set once per request from the clock. getBodyContentType and getBody must use this same
     * value, or the server cannot split the parts.
     */
    private final String boundary = "mew" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The file parts, keyed by field name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a "--boundary" line, the Content-Disposition header, a
                    // blank line, then the value and CRLF.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // Text fields always come before file parts. For a field "avatar" with file
                    // "a.jpg", the header reads name="avatar"; filename="a.jpg", followed by the
                    // Content-Type line.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName
                            + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n");
                    // The raw bytes go straight into the stream, and the CRLF after them separates
                    // the part from the next boundary.
                    out.write(part.data);
                    write(out, "\r\n");
                }
            }
            // The closing delimiter ends with "--". It is written even when there are no parts.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // The write helper declares IOException, and here it is rethrown as AuthFailureError,
            // the only checked type getBody may throw.
            throw new AuthFailureError(e.toString());
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Any response Volley passes here counts as success, and the whole NetworkResponse goes to
        // the listener unparsed.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] data;
        private final String mimeType;

        public DataPart(String fileName, byte[] data, String mimeType) {
            this.fileName = fileName;
            this.data = data;
            this.mimeType = mimeType;
        }
    }
}
