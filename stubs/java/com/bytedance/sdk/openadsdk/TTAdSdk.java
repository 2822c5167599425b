// Stand-in for the csj ad SDK (an ad service that can't be had here): set-up and the loader.
// Every ad fills with a plain view saying "广告"; results are posted to the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class TTAdSdk {
    private static String appId;

    private TTAdSdk() {
    }

    public static void init(Context context, String appId) {
        TTAdSdk.appId = appId;
    }

    public static TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // The plain view every ad shows.
    static View adView(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
