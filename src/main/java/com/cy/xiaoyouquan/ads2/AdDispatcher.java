package com.cy.xiaoyouquan.ads2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.ads.AdLoader;
import com.cy.xiaoyouquan.adtype.AdPlatform;
import com.cy.xiaoyouquan.adtype.AdPosition;
import com.cy.xiaoyouquan.callback.ResultCallback;
import com.cy.xiaoyouquan.model.AdInfoDto;

import java.util.Map;

/**
 * 广告加载的分发器
 */
public class AdDispatcher {

    /**
     * 解析视图类型
     *
     * @param adInfo 广告信息
     * @param items  列表数据
     * @param position 索引位置
     * @return 视图类型
     */
    public static int resolveViewType(AdInfoDto adInfo, JSONArray items, int position) {
        // 0 is the plain content row; FeedAdapter inflates a ContentViewHolder for it and an ad
        // holder for any other value.
        int viewType = 0;

        // The do/while(false) block lets each check leave with break and reach the shared exit;
        // the same pattern is used in every method here.
        do {
            // Only the csj platform has a loader here, so a missing config or any other platform
            // gives type 0 for every row.
            if (adInfo == null || adInfo.getAdBusinessType() != AdPlatform.csj.getTypeId()) {
                break;
            }

            // position must be a valid index into items.
            viewType = AdLoader.getImageType(items.get(position));
        } while (false);

        return viewType;
    }

    /**
     * BANNER广告加载
     *
     * @param context 上下文
     * @param adView  显示广告视图
     * @param adInfo  广告信息
     * @param goneIfNoAd 当无广告时是否隐藏视图
     */
    public static void showBannerAd(Activity context, FrameLayout adView, AdInfoDto adInfo,
                                    boolean goneIfNoAd) {
        // With no config the view is hidden only if goneIfNoAd is set. For a non-csj platform the
        // view is left as it is, whatever goneIfNoAd says.
        do {
            if (adInfo == null) {
                if (goneIfNoAd) {
                    adView.setVisibility(View.GONE);
                }
                break;
            }

            if (adInfo.getAdBusinessType() != AdPlatform.csj.getTypeId()) {
                break;
            }

            AdLoader.loadBannerAd(context, adView, adInfo, goneIfNoAd);
        } while (false);
    }

    public static void loadExpressAd(Activity context, AdInfoDto adInfo, ResultCallback callback) {
        do {
            // No config, or a non-csj platform, returns without calling callback.
            if (adInfo == null || adInfo.getAdBusinessType() != AdPlatform.csj.getTypeId()) {
                break;
            }

            AdLoader.loadFullScreenVideoAd(context, adInfo, callback);
        } while (false);
    }


    /**
     * 根据广告信息的isNew标记加载不同类型的广告
     *
     * @param context  上下文
     * @param adInfo   广告信息
     * @param callback 加载结果回调
     */
    public static void loadAdForState(Activity context, AdInfoDto adInfo, ResultCallback callback) {
        do {
            // A missing config reports null at once, so the caller can go on. callback must be
            // non-null here.
            if (adInfo == null) {
                callback.onResult(null);
                break;
            }

            // A non-csj platform has no loader here; it reports null too.
            if (adInfo.getAdBusinessType() != AdPlatform.csj.getTypeId()) {
                callback.onResult(null);
                break;
            }

            // isNew picks the full-screen video loader; otherwise the interaction ad loader is
            // used.
            if (adInfo.getIsNew()) {
                AdLoader.loadFullScreenVideoAd(context, adInfo, callback);
            } else {
                AdLoader.loadInteractionAd(context, adInfo, callback);
            }
        } while (false);
    }

    /**
     * 加载信息流广告
     *
     * @param context  上下文
     * @param adInfo   广告信息
     * @param callback 加载结果回调
     */
    public static void loadNativeExpressAd(Activity context, AdInfoDto adInfo, ResultCallback callback) {
        do {
            if (adInfo == null) {
                // Unlike loadAdForState, a null callback is allowed here.
                if (callback != null) {
                    callback.onResult(null);
                }
                break;
            }

            if (adInfo.getAdBusinessType() != AdPlatform.csj.getTypeId()) {
                if (callback != null) {
                    callback.onResult(null);
                }
                break;
            }

            AdLoader.loadExpressFeedAd(context, adInfo, callback);
        } while (false);
    }

    /**
     * 展示全屏广告
     *
     * @param context  上下文
     * @param adInfo   广告信息
     * @param callback 展示结果回调
     */
    public static void showFullScreenAd(Activity context, AdInfoDto adInfo, ResultCallback callback) {
        do {
            // Loads a reward video. No config, or a non-csj platform, returns without calling
            // callback.
            if (adInfo == null || adInfo.getAdBusinessType() != AdPlatform.csj.getTypeId()) {
                break;
            }

            AdLoader.loadRewardVideoAd(context, adInfo, callback);
        } while (false);
    }

    /**
     * 显示开屏广告
     *
     * @param context  上下文
     * @param viewBody 广告显示容器
     */
    public static void showSplashAd(Activity context, FrameLayout viewBody, ResultCallback callback) {
        do {
            // The splash config is looked up in the shared map by its position id. callback must
            // be non-null when no config, or one of another platform, is found.
            AdInfoDto adInfo = AdInfoDto.map().get(AdPosition.splash.getPositionId());
            if (adInfo == null) {
                callback.onResult(null);
                break;
            }

            if (adInfo.getAdBusinessType() != AdPlatform.csj.getTypeId()) {
                callback.onResult(null);
                break;
            }

            AdLoader.loadSplashAd(context, viewBody, adInfo, callback);
        } while (false);
    }

    /**
     * 显示原生信息流广告
     *
     * @param context    上下文
     * @param adInfo     广告信息
     * @param viewHolder holder视图
     * @param items      渲染数据
     * @param position   索引位置
     */
    public static void bindNativeAd(Context context, AdInfoDto adInfo, RecyclerView.ViewHolder viewHolder,
                                    Map<RecyclerView.ViewHolder, TTAppDownloadListener> downloadListeners,
                                    RecyclerView.Adapter adapter, JSONArray items, int position) {
        do {
            // Row 0 and empty lists are never bound as ads.
            if (adInfo == null || items == null || items.size() < 1 || position <= 0) {
                break;
            }

            if (adInfo.getAdBusinessType() != AdPlatform.csj.getTypeId()) {
                break;
            }

            // The cast assumes the holder came from createNativeHolder and the item at position is
            // a TTNativeExpressAd.
            AdLoader.AdViewHolder adHolder = (AdLoader.AdViewHolder) viewHolder;
            adHolder.bind(context, adapter, items, downloadListeners, (TTNativeExpressAd) items.get(position));
        } while (false);
    }

    /**
     * 创建原生信息流广告视图
     *
     * @param context 上下文
     * @param adInfo  广告信息
     * @param parent  父视图
     * @return 信息流广告视图
     */
    public static RecyclerView.ViewHolder createNativeHolder(Context context, AdInfoDto adInfo, ViewGroup parent) {
        // Returns null for a missing config or a non-csj platform. With the same adInfo,
        // resolveViewType only gives a non-zero type for csj, so that path always builds a holder.
        RecyclerView.ViewHolder holder = null;
        do {
            if (adInfo == null) {
                break;
            }

            if (adInfo.getAdBusinessType() != AdPlatform.csj.getTypeId()) {
                break;
            }

            holder = new AdLoader.AdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ad_express, parent, false));
        } while (false);

        return holder;
    }

}
