/*
 * Volley request that hands the raw response body to a listener as a byte array, without decoding
 * it. Caching is switched off in the constructor, and the headers given there are sent as they
 * are.
 */
package com.cy.xiaoyouquan.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class BytesRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private Map<String, String> headers;

    public BytesRequest(int method, String url, Response.Listener<byte[]> listener,
                        Response.ErrorListener errorListener, HashMap<String, String> headers) {
        super(method, url, errorListener);
        setShouldCache(false);
        this.listener = listener;
        // Stored by reference; getHeaders() returns this same map, so later edits to it, or a null
        // argument, carry through.
        this.headers = headers;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Builds a cache entry from the response headers, but with caching off Volley does not
        // store it.
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

}
