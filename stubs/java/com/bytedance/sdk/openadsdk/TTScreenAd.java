// Stand-in for the csj ad SDK (an ad service that can't be had here): a splash, interaction,
// full-screen or reward ad; show() reports shown, then closed at once (a reward is verified).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTScreenAd {
    public interface InteractionListener {
        void onAdShow();

        void onRewardVerify(boolean verified);

        void onAdClose();
    }

    private final View view;
    private final boolean reward;
    private InteractionListener listener;

    TTScreenAd(Context context, boolean reward) {
        this.view = TTAdSdk.adView(context);
        this.reward = reward;
    }

    // The view a splash ad is shown in.
    public View getAdView() {
        return view;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        InteractionListener l = listener;
        if (l == null) {
            return;
        }
        TTAdSdk.post(() -> {
            l.onAdShow();
            if (reward) {
                l.onRewardVerify(true);
            }
            l.onAdClose();
        });
    }
}
