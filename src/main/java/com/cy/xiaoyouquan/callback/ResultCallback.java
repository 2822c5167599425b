/*
 * Single-method callback for one typed result; the ad code here sends null when there is no
 * result.
 */
package com.cy.xiaoyouquan.callback;

public interface ResultCallback<E> {
    public void onResult(E data);
}
