/*
 * Static logging hook taking one message; its body is empty.
 */
package com.cy.xiaoyouquan.util;

public class Logger {

    public static void log(String s) {
    }
}
