// Stand-in for bugly's crash reporter: the real one reports to its maker's servers, which no
// machine here may contact; this one only keeps the app id.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.appId = appId;
    }
}
