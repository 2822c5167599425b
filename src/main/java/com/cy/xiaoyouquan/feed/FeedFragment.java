/*
 * Shows a pull-to-refresh list of feed items fetched from the server, with a top banner and one
 * native ad placed in the list. loadFeed sends the request, and onResponse hands the parsed array
 * to FeedAdapter.setItems, which drops old ads and may request a new one. FeedAdapter.onResult
 * inserts that ad into the list. Tapping a content row reaches this fragment's onResult, which
 * first runs the click ad and then opens the item's link in a browser or WebViewActivity.
 * onDestroy releases the adapter so its ads are destroyed.
 */
package com.cy.xiaoyouquan.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.ads2.AdDispatcher;
import com.cy.xiaoyouquan.adtype.AdPosition;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.callback.ResultCallback;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.net.HttpClient;
import com.cy.xiaoyouquan.net.UrlBuilder;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.model.Result;
import com.cy.xiaoyouquan.page.common.WebViewActivity;
import com.cy.xiaoyouquan.util.ToastUtil;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FeedFragment extends Fragment implements ResponseListener,
        ResultCallback<JSONObject> {
    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    /**
     * Click debounce flag: set on a handled tap and cleared 500 ms later on the main thread.
     */
    private boolean loading = false;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void loadFeed() {
        // No parameters are sent; the reply arrives at onResponse or onErrorResponse on this
        // fragment.
        HttpClient client = HttpClient.getInstance();
        String url = UrlBuilder.fullUrl("/cyad/api/cf582a36fd734cd2a1f30abd3814dfd5");
        client.request(getActivity(), url, null, this);
    }

    /**
     * 通过浏览器访问第三方地址
     *
     * @param context 上下文
     * @param urlPath 第三方地址
     */
    private void openInBrowser(Context context, String urlPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(urlPath);
        intent.setData(uri);

        // If no app can handle the URL, nothing is started, which avoids
        // ActivityNotFoundException.
        boolean resolve = intent.resolveActivity(context.getPackageManager()) != null;
        if (resolve) {
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    /**
     * Decides where a tapped item's link opens. fastjson's getBooleanValue gives false for a
     * missing isBrowserOpen, so such items open in WebViewActivity with the item title as the bar
     * title.
     */
    private void openClickedLink(JSONObject item) {
        FragmentActivity context = getActivity();

        do {
            if (item == null || context == null) {
                break;
            }

            boolean browserOpen = item.getBooleanValue("isBrowserOpen");
            String linkUrl = item.getString("urlPath");
            if (browserOpen) {
                //跳转
                openInBrowser(getContext(), linkUrl);
            } else {
                //嵌入页面
                String title = item.getString("title");
                Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                webIntent.putExtra("actionBarTitle", title);
                webIntent.putExtra("loadUrl", linkUrl);
                getActivity().startActivity(webIntent);
            }
        } while (false);
    }

    @Override
    public void onResponse(String response, int statusCode) {
        // On success the payload must be a JSONArray, since it is cast before setItems replaces
        // the list and reloads ads.
        Result.toData(response, new Result.ResultHandle() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void errorResult(String message, int status) {
                        ToastUtil.show(getContext(), message);
                    }

                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void successResult(Object obj, int status) {
                        adapter.setItems((JSONArray) obj);
                    }
                }
                , statusCode);
    }

    @Override
    public void onErrorResponse(String message, int statusCode) {
        ToastUtil.show(getContext(), message);
    }

    @Override
    public void onResult(final JSONObject item) {
        // Taps while loading is set are dropped. E.g. taps at 0 ms and 300 ms give one action, and
        // a tap at 600 ms is handled again.
        if (!loading) {
            loading = true;

            // Uses the fate_click_insert_screen config: a csj config with isNew set loads a
            // full-screen video, otherwise an interaction ad.
            AdDispatcher.loadAdForState(getActivity(),
                    AdInfoDto.map().get(AdPosition.fate_click_insert_screen.getPositionId()),
                    new ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) {
                            // The link opens only after the ad callback runs. A missing or
                            // non-csj config calls back at once.
                            openClickedLink(item);
                        }
                    });

            //500毫秒内有多次点击时只执行一次点击事件
            final Handler handler = new Handler();
            // The no-argument Handler uses the current thread's looper, here the main thread that
            // delivers clicks.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                }
            }, 500);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.feed_fragment, container, false);

        //BANNER广告
        AdDispatcher.showBannerAd(getActivity(), (FrameLayout) layout.findViewById(R.id.ad_banner_view),
                AdInfoDto.map().get(AdPosition.fate_top_banner.getPositionId()), false);

        //内容项
        recyclerView = layout.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        RefreshLayout refreshLayout = layout.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setRefreshHeader((RefreshHeader) layout.findViewById(R.id.refreshHeader));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the refresh animation after AppConfig.refreshDelay ms, whether or not the
                // request has finished.
                refreshLayout.finishRefresh(AppConfig.refreshDelay);

                loadFeed();
            }
        });
        // Load-more is off; each refresh fetches the whole list again.
        refreshLayout.setEnableLoadMore(false);

        adapter = new FeedAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        loadFeed();

        return layout;
    }

    @Override
    public void onDestroy() {
        // Must run so loaded ads are destroyed and late ad results are discarded rather than
        // inserted.
        adapter.release();

        super.onDestroy();
    }

    /**
     * 话题产品列表适配器
     */
    private class FeedAdapter extends RecyclerView.Adapter implements ResultCallback<TTNativeExpressAd> {
        /**
         * Every ad inserted into itemList, kept so it can be destroyed when the list is replaced
         * or released.
         */
        private List<TTNativeExpressAd> adList = new ArrayList<>();
        private Context context;
        private JSONArray itemList;
        private ResultCallback listener;
        /**
         * Per-holder download listeners passed to bindNativeAd; weak keys let recycled holders
         * drop their entries.
         */
        private Map<RecyclerView.ViewHolder, TTAppDownloadListener> downloadListeners;
        private AdInfoDto adInfo;

        public FeedAdapter(Context context_, ResultCallback listener_) {
            context = context_;
            listener = listener_;
            adInfo = AdInfoDto.map().get(AdPosition.fate_list.getPositionId());
            downloadListeners = new WeakHashMap<>(); //use weak references to prevent leak
        }

        /**
         * Destroys each held ad, then starts empty ad and listener collections. Old ad rows live
         * only in the previous itemList, which setItems has already replaced.
         */
        private void clearAds() {
            for (TTNativeExpressAd expressAd : adList) {
                if (expressAd != null) {
                    expressAd.destroy();
                }
            }

            adList = new ArrayList<TTNativeExpressAd>();
            downloadListeners = new WeakHashMap<>();
        }

        @Override
        public void onResult(TTNativeExpressAd ad) {
            if (ad != null) {
                // An ad that arrives after release is destroyed at once.
                if (context == null) {
                    ad.destroy();
                    return;
                }
                adList.add(ad);
                itemList.add(4, ad);
            }

            //广告加载完成后刷新列表
            notifyDataSetChanged();
        }

        /**
         * After clearAds the ad list is empty, so only the item count decides. Lists of 10 or
         * fewer refresh at once. Longer ones refresh when the ad callback runs, which happens at
         * once with null when the config is missing or not csj.
         */
        public void setItems(JSONArray items) {
            itemList = items;
            clearAds();

            if (adList.size() < 1 && itemList.size() > 10) {
                AdDispatcher.loadNativeExpressAd((Activity) context, adInfo, this);
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * Clearing context makes onResult destroy any ad that arrives afterwards.
         */
        public void release() {
            clearAds();
            context = null;
            itemList = null;
            listener = null;
            adInfo = null;
        }

        @Override
        public int getItemCount() {
            if (itemList == null || itemList.size() < 1) {
                return 0;
            }

            return itemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return AdDispatcher.resolveViewType(adInfo, itemList, position);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Content holders bind only JSONObject items. Other holders go to bindNativeAd, which
            // skips position 0 and casts the item to TTNativeExpressAd.
            if (holder instanceof ContentViewHolder) {
                Object item = itemList.get(position);
                if (item != null && item instanceof JSONObject) {
                    ContentViewHolder aHolder = (ContentViewHolder) holder;
                    aHolder.bind((JSONObject) item, this.listener);
                }
            } else {
                AdDispatcher.bindNativeAd(context, adInfo, holder, downloadListeners, this, itemList, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            if (viewType == 0) {
                holder = new ContentViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.feed_products_adapter_item, parent, false));
            } else {
                holder = AdDispatcher.createNativeHolder(context, adInfo, parent);
            }

            return holder;
        }
    }

    /**
     * 普通列表视图
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;
        private TextView personView;
        private JSONObject item;
        private ResultCallback clickListener;

        public ContentViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.feed_product_img);
            titleView = itemView.findViewById(R.id.feed_product_title);
            descView = itemView.findViewById(R.id.feed_product_desc);
            personView = itemView.findViewById(R.id.feed_product_person);

            //注册点击事件
            iconView.setOnClickListener(this);
            titleView.setOnClickListener(this);
            descView.setOnClickListener(this);
            personView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void bind(JSONObject item_, ResultCallback listener) {
            item = item_;
            clickListener = listener;
            if (item_ != null) {
                String imgPath = item_.getString("iconPath");
                String title = item_.getString("title");
                String desc = item_.getString("description");
                String person = item_.getString("personNum");

                titleView.setText(title);
                descView.setText(desc);
                personView.setText(person);

                Glide.with(this.itemView).load(imgPath).centerCrop().into(this.iconView);
            }
        }

        @Override
        public void onClick(View view) {
            do {
                if (item == null) {
                    break;
                }

                clickListener.onResult(item);
            } while (false);
        }
    }
}
