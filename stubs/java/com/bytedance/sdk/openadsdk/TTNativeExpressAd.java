// Stand-in for the csj ad SDK (an ad service that can't be had here): an express ad (banner or
// feed); a long press on its view dislikes it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    // Told when the user dismisses the ad.
    public interface DislikeCallback {
        void onDislike();
    }

    private final View view;
    private TTAppDownloadListener downloadListener;
    private DislikeCallback dislikeCallback;

    TTNativeExpressAd(Context context) {
        view = TTAdSdk.adView(context);
        view.setOnLongClickListener(v -> {
            if (dislikeCallback != null) {
                dislikeCallback.onDislike();
            }
            return true;
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void setDislikeCallback(DislikeCallback callback) {
        dislikeCallback = callback;
    }

    public void destroy() {
        downloadListener = null;
        dislikeCallback = null;
    }
}
