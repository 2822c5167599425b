package com.cy.xiaoyouquan.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTScreenAd;
import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.callback.ResultCallback;
import com.cy.xiaoyouquan.model.AdInfoDto;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Drives the csj ad SDK for AdDispatcher. All SDK work runs on the main looper; a callback gets
 * null when an ad fails or has no data.
 */
public class AdLoader {

    private static final int INTERACTION = 0;
    private static final int FULL_SCREEN = 1;
    private static final int REWARD = 2;

    // Ad app ids the SDK was set up with; null is an id of its own. Touched on the main thread only.
    private static final Set<String> initedAppIds = new HashSet<>();

    /**
     * 0 for a content row, 1 for an express ad.
     */
    public static int getImageType(Object item) {
        return item instanceof TTNativeExpressAd ? 1 : 0;
    }

    public static void loadBannerAd(final Activity activity, final FrameLayout container,
                                    final AdInfoDto adInfo, final boolean goneIfNoAd) {
        onMain(() -> {
            if (activity == null) {
                if (goneIfNoAd) {
                    container.setVisibility(View.GONE);
                }
                return;
            }
            adNative(activity, adInfo).loadBannerExpressAd(adInfo.getCodeId(),
                    new TTAdNative.ExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            if (goneIfNoAd) {
                                container.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onExpressAdLoad(TTNativeExpressAd ad) {
                            show(container, ad.getExpressAdView());
                        }
                    });
        });
    }

    /**
     * Shows the splash ad in the container; the callback gets null once it is closed, or failed.
     */
    public static void loadSplashAd(final Activity activity, final FrameLayout container,
                                     final AdInfoDto adInfo, final ResultCallback<?> callback) {
        onMain(() -> {
            if (activity == null) {
                done(callback);
                return;
            }
            adNative(activity, adInfo).loadSplashAd(adInfo.getCodeId(), new TTAdNative.ScreenAdListener() {
                @Override
                public void onError(int code, String message) {
                    done(callback);
                }

                @Override
                public void onScreenAdLoad(TTScreenAd ad) {
                    show(container, ad.getAdView());
                    ad.setInteractionListener(new CloseListener(callback, false));
                    ad.show(activity);
                }
            });
        });
    }

    public static void loadInteractionAd(Activity activity, AdInfoDto adInfo, ResultCallback<?> callback) {
        loadScreenAd(activity, adInfo, callback, INTERACTION);
    }

    public static void loadFullScreenVideoAd(Activity activity, AdInfoDto adInfo, ResultCallback<?> callback) {
        loadScreenAd(activity, adInfo, callback, FULL_SCREEN);
    }

    /**
     * The callback runs when the ad closes with its reward verified, or when it fails to load.
     */
    public static void loadRewardVideoAd(Activity activity, AdInfoDto adInfo, ResultCallback<?> callback) {
        loadScreenAd(activity, adInfo, callback, REWARD);
    }

    /**
     * The callback gets the loaded ad, or null.
     */
    public static void loadExpressFeedAd(final Activity activity, final AdInfoDto adInfo,
                                         final ResultCallback<TTNativeExpressAd> callback) {
        onMain(() -> {
            if (activity == null) {
                done(callback);
                return;
            }
            adNative(activity, adInfo).loadFeedExpressAd(adInfo.getCodeId(), new TTAdNative.ExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    done(callback);
                }

                @Override
                public void onExpressAdLoad(TTNativeExpressAd ad) {
                    if (callback != null) {
                        callback.onResult(ad);
                    }
                }
            });
        });
    }

    private static void loadScreenAd(final Activity activity, final AdInfoDto adInfo,
                                     final ResultCallback<?> callback, final int kind) {
        // May be called from a timer thread, with a null callback.
        onMain(() -> {
            if (activity == null) {
                done(callback);
                return;
            }
            TTAdNative.ScreenAdListener listener = new TTAdNative.ScreenAdListener() {
                @Override
                public void onError(int code, String message) {
                    done(callback);
                }

                @Override
                public void onScreenAdLoad(TTScreenAd ad) {
                    ad.setInteractionListener(new CloseListener(callback, kind == REWARD));
                    ad.show(activity);
                }
            };
            TTAdNative adNative = adNative(activity, adInfo);
            String codeId = adInfo.getCodeId();
            if (kind == INTERACTION) {
                adNative.loadInteractionAd(codeId, listener);
            } else if (kind == FULL_SCREEN) {
                adNative.loadFullScreenVideoAd(codeId, listener);
            } else {
                adNative.loadRewardVideoAd(codeId, listener);
            }
        });
    }

    // Sets the SDK up once per ad app id and gives a loader.
    private static TTAdNative adNative(Activity activity, AdInfoDto adInfo) {
        String appId = adInfo.getAdAppId();
        if (initedAppIds.add(appId)) {
            TTAdSdk.init(activity.getApplicationContext(), appId);
        }
        return TTAdSdk.createAdNative(activity);
    }

    private static void onMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            new Handler(Looper.getMainLooper()).post(work);
        }
    }

    private static void done(ResultCallback<?> callback) {
        if (callback != null) {
            callback.onResult(null);
        }
    }

    // Puts the view alone in the container, taking it from an earlier parent first.
    private static void show(FrameLayout container, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    // Calls back with null when the ad closes (for a reward ad, only after the reward is verified).
    private static class CloseListener implements TTScreenAd.InteractionListener {
        private final ResultCallback<?> callback;
        private boolean rewardNeeded;

        CloseListener(ResultCallback<?> callback, boolean rewardNeeded) {
            this.callback = callback;
            this.rewardNeeded = rewardNeeded;
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onRewardVerify(boolean verified) {
            if (verified) {
                rewardNeeded = false;
            }
        }

        @Override
        public void onAdClose() {
            if (!rewardNeeded) {
                done(callback);
            }
        }
    }

    /**
     * Holder of an express ad row (layout item_ad_express, whose FrameLayout ad_container shows
     * the ad).
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout container;

        public AdViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ad_container);
        }

        public void bind(Context context, final RecyclerView.Adapter adapter, final JSONArray items,
                         Map<RecyclerView.ViewHolder, TTAppDownloadListener> downloadListeners,
                         final TTNativeExpressAd ad) {
            show(container, ad.getExpressAdView());

            TTAppDownloadListener listener = downloadListeners.get(this);
            if (listener == null) {
                // The express ad shows its own download state; nothing to update here.
                listener = fileName -> {
                };
                downloadListeners.put(this, listener);
            }
            ad.setDownloadListener(listener);

            // A dismissed ad leaves the list.
            ad.setDislikeCallback(() -> {
                items.remove(ad);
                adapter.notifyDataSetChanged();
            });
        }
    }
}
