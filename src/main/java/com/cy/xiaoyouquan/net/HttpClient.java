package com.cy.xiaoyouquan.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.util.BytesRequest;
import com.cy.xiaoyouquan.util.RsaEncrypter;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Sends every backend request through one Volley queue. Replies and errors reach the listener
 * with the tag the caller gave, so one listener can tell its requests apart.
 */
public class HttpClient {
    private static final String NETWORK_ERROR = "请检查网络情况";
    private static HttpClient instance;

    private RequestQueue queue;
    private String token = "";

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Sent as the "token" header of every later request; null sends an empty value.
     */
    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    /**
     * GETs the version text from the bootstrap address (the backend_url setting).
     */
    public void fetchVersion(Context context, ResponseListener listener) {
        send(context, Request.Method.GET, context.getString(R.string.backend_url) + "version",
                null, new HashMap<String, String>(), listener, 1);
    }

    /**
     * GETs the API base URL from the bootstrap address.
     */
    public void fetchUrlList(Context context, ResponseListener listener) {
        send(context, Request.Method.GET, context.getString(R.string.backend_url) + "url",
                null, new HashMap<String, String>(), listener, 1);
    }

    public void request(Context context, String url, String body, ResponseListener listener) {
        requestWithTag(context, url, body, listener, 1);
    }

    public void requestWithTag(Context context, String url, String body, ResponseListener listener, int tag) {
        send(context, Request.Method.POST, url, body, apiHeaders(), listener, tag);
    }

    /**
     * Like request, but the body goes RSA-encrypted.
     */
    public void postEncrypted(Context context, String url, String body, ResponseListener listener) {
        postEncryptedWithCode(context, url, body, listener, 1);
    }

    public void postEncryptedWithCode(Context context, String url, String body, ResponseListener listener, int tag) {
        requestWithTag(context, url, RsaEncrypter.encrypt(body), listener, tag);
    }

    private HashMap<String, String> apiHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", token);
        headers.put(AppConfig.memberRsaKeyName, RsaEncrypter.encrypt(AppConfig.getCachedKey()));
        return headers;
    }

    private synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    private void send(Context context, int method, String url, String body, HashMap<String, String> headers,
                      final ResponseListener listener, final int tag) {
        final byte[] bodyBytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        BytesRequest request = new BytesRequest(method, url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                listener.onResponse(new String(response, StandardCharsets.UTF_8), tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley's own messages are exception texts, not for the user: say what failed.
                listener.onErrorResponse(error.networkResponse == null ? NETWORK_ERROR
                        : NETWORK_ERROR + "（" + error.networkResponse.statusCode + "）", tag);
            }
        }, headers) {
            @Override
            public byte[] getBody() {
                return bodyBytes;
            }

            @Override
            public String getBodyContentType() {
                return "text/plain; charset=UTF-8";
            }
        };
        // POSTs such as a cash-out must not be sent twice: one try, with time for a slow reply.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        getQueue(context).add(request);
    }
}
