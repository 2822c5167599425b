// Stand-in for a string helper of the gdt ad SDK (an ad SDK not served here).
package com.qq.e.comm.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
