/*
 * Volley request that posts a map as a form body and hands the raw response text to a listener.
 * Volley calls getBodyContentType and getBody when it sends the request, parseNetworkResponse when
 * the reply arrives, and deliverResponse to pass the result on. Calling cancel clears the listener
 * under mLock, so a reply that arrives afterwards is dropped. For example, {a=1, b=null} becomes
 * the body "a=1&b=", with the pairs in HashMap iteration order.
 */
package com.quarero.supports.rest_client.base;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a map as form pairs (key=value joined by '&') and gets the response as a string. Values
 * go out exactly as given, so a caller that needs URL encoding encodes the value itself.
 */
public class JsonKeyValueRequest extends Request<String> {

    private static final String PROTOCOL_CHARSET = "utf-8";

    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);

    /**
     * This lock guards mListener, because cancel and deliverResponse can run on different threads.
     */
    private final Object mLock = new Object();

    private Response.Listener<String> mListener;

    private final HashMap<String, String> mParams;

    public JsonKeyValueRequest(int method, String url, HashMap<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (mLock) {
            mListener = null;
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // A null or empty map sends no body at all.
        if (mParams == null || mParams.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            // The '&' goes only between pairs, never before the first.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=');
            // A null value still sends its key, as "key=".
            if (entry.getValue() != null) {
                body.append(entry.getValue());
            }
        }
        try {
            return body.toString().getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the Content-Type header, as JsonStringRequest does.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // The listener is copied under the lock and then called outside it, so a callback never
        // runs while the lock is held.
        Response.Listener<String> listener;
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
