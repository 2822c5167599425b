// Stand-in for the csj ad SDK (an ad service that can't be had here): one load per ad kind;
// every load fills, answered on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdNative {
    // Answers a banner or feed express ad load.
    public interface ExpressAdListener {
        void onError(int code, String message);

        void onExpressAdLoad(TTNativeExpressAd ad);
    }

    // Answers a splash, interaction, full-screen or reward ad load.
    public interface ScreenAdListener {
        void onError(int code, String message);

        void onScreenAdLoad(TTScreenAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(String codeId, ExpressAdListener listener) {
        TTAdSdk.post(() -> listener.onExpressAdLoad(new TTNativeExpressAd(context)));
    }

    public void loadFeedExpressAd(String codeId, ExpressAdListener listener) {
        TTAdSdk.post(() -> listener.onExpressAdLoad(new TTNativeExpressAd(context)));
    }

    public void loadSplashAd(String codeId, ScreenAdListener listener) {
        loadScreen(listener, false);
    }

    public void loadInteractionAd(String codeId, ScreenAdListener listener) {
        loadScreen(listener, false);
    }

    public void loadFullScreenVideoAd(String codeId, ScreenAdListener listener) {
        loadScreen(listener, false);
    }

    public void loadRewardVideoAd(String codeId, ScreenAdListener listener) {
        loadScreen(listener, true);
    }

    private void loadScreen(ScreenAdListener listener, boolean reward) {
        TTAdSdk.post(() -> listener.onScreenAdLoad(new TTScreenAd(context, reward)));
    }
}
