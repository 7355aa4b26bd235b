/*
 * A Volley request that builds a multipart/form-data body in memory from text params and content
 * Uris, then hands the response body to the listener as text. The boundary made per instance is
 * shared by getBodyContentType and getBody, so the header and the body always agree. getBody reads
 * the files through the application's ContentResolver each time Volley asks for the body.
 */
package com.sybenex.android.mop.apigate;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data request: each param a text part, each file a binary part named by its
 * key and read from its Uri. The answer is the body as text.
 */
public class MultiPartRequest extends Request<String> {
    private static final String TAG = MultiPartRequest.class.getSimpleName();

    /**
     * Random per request, so file bytes are unlikely to contain it by chance; each part begins
     * with a line of "--" followed by this value.
     */
    private final String mBoundary = "----ncmop" + UUID.randomUUID();
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final Map<String, Uri> mFiles;
    private final Response.Listener<String> mListener;

    public MultiPartRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
                            Map<String, Uri> files, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mHeaders = headers;
        mParams = params;
        mFiles = files;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley gets an empty map rather than null when no headers were given.
        return mHeaders == null ? new HashMap<String, String>() : mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (mParams != null) {
                for (Map.Entry<String, String> param : mParams.entrySet()) {
                    // Each text part is the boundary line, a Content-Disposition header naming the
                    // key, a blank line and then the value, every line ended by CRLF and with no
                    // Content-Type header.
                    write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n");
                }
            }
            if (mFiles != null) {
                for (Map.Entry<String, Uri> file : mFiles.entrySet()) {
                    // The filename is the Uri's last path segment; when that is null, the
                    // concatenation prints "null".
                    write(out, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + file.getValue().getLastPathSegment()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // try-with-resources closes each stream even when reading fails; a null stream
                    // adds no bytes, but the part's headers stay in the body.
                    try (InputStream in = NcPlatformSdk.getApplicationContext().getContentResolver()
                            .openInputStream(file.getValue())) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end, and the > 0 test also stops on a zero-byte
                        // read.
                        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    write(out, "\r\n");
                }
            }
            // The closing boundary ends in "--". An IOException skips it, and after logging, the
            // bytes written so far are returned.
            write(out, "--" + mBoundary + "--\r\n");
        } catch (IOException e) {
            LogUtils.e(TAG, "getBody IOException : ", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded as UTF-8 whatever charset the response names, and the cache headers
        // are parsed from the response.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener just drops the response.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
