package com.cy.xiaoyouquan.util;

import b.b.a.k;
import b.b.a.m;
import b.b.a.o;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes each delivered byte array to the listener unchanged; the header map is kept exactly as
 * given.
 */
public class BytesRequest extends m<byte[]> {
    private final o.b_2<byte[]> listener;
    private Map<String, String> headers;

    public BytesRequest(int method, String url, o.b_2<byte[]> listener,
                        o.a_2 errorListener, HashMap<String, String> headers) {
        super(method, url, errorListener);
        M(false);
        this.listener = listener;
        // Stored by reference; o() returns this same map, so later edits to it, or a null
        // argument, carry through.
        this.headers = headers;
    }

    @Override
    protected o<byte[]> F(k response) {
        Map<String, String> headers = response.c;
        return o.c(response.b,
                b.b.a.w.g.e(response));
    }

    @Override
    protected void e(byte[] response) {
        listener.a(response);
    }

    @Override
    protected Map<String, String> o() {
        return headers;
    }

}
