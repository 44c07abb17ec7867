/*
 * Static helpers that turn a VolleyService into a Volley request and queue it on one shared
 * RequestQueue. get builds a GET StringRequest; post_other chooses a key-value or string-body
 * request by the type of the service's post body and uses the service's request type as the
 * method. Both read headers, content type and tag back from the service when Volley asks for them,
 * and addToRequestQueue gives every request the same timeout-only retry policy. The queue is
 * created on first use, which happens at class load because the static image loader needs it.
 */
package com.quarero.supports.rest_client.base;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarero.Liveblock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VolleyUtil {

    /**
     * Milliseconds allowed per request attempt.
     */
    private static final int SERVICE_TIMEOUT = 30000;

    /**
     * Has no initializer, so the queue created while mImageLoader is being set up is kept rather
     * than reset.
     */
    private static RequestQueue mRequestQueue;

    /**
     * Set up at class load, which makes getRequestQueue create the queue at that point.
     */
    private static ImageLoader mImageLoader = createImageLoader();

    public static void get(final VolleyService service, final Response.Listener<String> responseHandler, final Response.ErrorListener errorListener) {

        StringRequest stringRequest = new StringRequest(service.getServiceUrl(), responseHandler, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                // Null headers from the service become an empty map; service.getHeaders is called
                // twice here, building a new map each time.
                return service.getHeaders() == null ? Collections.<String, String>emptyMap() : service.getHeaders();
            }

            @Override
            public String getBodyContentType() {

                // A null content type from the service falls back to the request class's own
                // default.
                String contentType = service.getBodyContentType();

                if (contentType == null) {
                    contentType = super.getBodyContentType();
                }

                return contentType;

            }

        };

        // Tagging lets cancelRequest cancel this request later; untagged requests can't be
        // cancelled that way.
        if (service.getRequestTag() != null) {
            stringRequest.setTag(service.getRequestTag());
        }

        addToRequestQueue(stringRequest);
    }

    public static void post_other(final VolleyService service, final Response.Listener<String> responseHandler, final Response.ErrorListener errorListener) {

        Request<String> req = null;

        Object postBody = service.generatePostBody();

        // Only a HashMap body goes to JsonKeyValueRequest; other maps and objects are sent as
        // toString(), and a null body stays null.
        if (postBody != null && postBody instanceof HashMap) {

            req = new JsonKeyValueRequest(service.getRequestType(), service.getServiceUrl(), (HashMap) postBody, responseHandler, errorListener) {

                @Override
                public Map<String, String> getHeaders() {

                    return service.getHeaders() == null ? Collections.<String, String>emptyMap() : service.getHeaders();
                }

                @Override
                public String getBodyContentType() {

                    String contentType = service.getBodyContentType();

                    if (contentType == null) {
                        contentType = super.getBodyContentType();
                    }

                    return contentType;

                }

            };

        } else {

            String bodyString = postBody == null ? null : postBody.toString();

            req = new JsonStringRequest(service.getRequestType(), service.getServiceUrl(), bodyString, responseHandler, errorListener) {

                @Override
                public Map<String, String> getHeaders() {

                    return service.getHeaders() == null ? Collections.<String, String>emptyMap() : service.getHeaders();

                }

                @Override
                public String getBodyContentType() {

                    String contentType = service.getBodyContentType();

                    if (contentType == null) {
                        contentType = super.getBodyContentType();
                    }

                    return contentType;

                }

            };

        }

        if (service.getRequestTag() != null) {
            req.setTag(service.getRequestTag());
        }

        addToRequestQueue(req);

    }

    /**
     * Cancels every queued or running request whose tag equals tag; a null tag is ignored.
     */
    public static void cancelRequest(String tag) {

        if (tag != null) {

            getRequestQueue().cancelAll(tag);

        }
    }

    /**
     * Synchronized so that concurrent first calls create only one queue, built from the object
     * Liveblock.getLiveblock() returns.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(Liveblock.getLiveblock());
        }
        return mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    private static ImageLoader createImageLoader() {

        return new ImageLoader(getRequestQueue(),
                new ImageLoader.ImageCache() {
                    // The support LruCache counts entries by default, so it keeps up to 20 bitmaps
                    // keyed by URL and drops the least recently used one.
                    private final LruCache<String, Bitmap>
                            cache = new LruCache<String, Bitmap>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }


    private static synchronized <T> void addToRequestQueue(Request<T> req) {

        // Zero Volley retries means each request is tried once with a 30-second timeout, leaving
        // repeats to VolleyService; with no retries the backoff multiplier has no effect.
        DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(SERVICE_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        req.setRetryPolicy(mRetryPolicy);

        getRequestQueue().add(req);

    }

}
