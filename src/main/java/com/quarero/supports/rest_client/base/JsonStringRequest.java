package com.quarero.supports.rest_client.base;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

/**
 * Simple get json string response
 */
public class JsonStringRequest extends JsonRequest<String> {

    public JsonStringRequest(String url, String requestBody, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        // Uses POST by default.
        this(Method.POST, url, requestBody, listener, errorListener);
    }

    /**
     *
     * @param method http method.
     * @param url Request url.
     * @param requestBody A {@link String} to post with the request. Null is allowed and
     *   indicates no parameters will be posted along with request.
     */
    public JsonStringRequest(int method, String url, String requestBody, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the Content-Type header. Volley falls back to
            // ISO-8859-1 when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry comes from the response headers, so Volley's own caching follows the
            // server's directives.
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset goes to the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

}
