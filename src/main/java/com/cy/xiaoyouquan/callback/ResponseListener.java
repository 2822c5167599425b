/*
 * Receives an HTTP request's outcome: the body or an error message, each with a status code.
 */
package com.cy.xiaoyouquan.callback;

public interface ResponseListener {
    public void onResponse(String response, int statusCode);

    public void onErrorResponse(String message, int statusCode);
}
