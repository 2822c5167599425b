/*
 * Lists the user's join records page by page, with pull-to-refresh, load-more and native ads mixed
 * into the list. onResponse merges each later page into the rows already held and hands the page
 * to JoinAdapter, which may ask AdDispatcher for an ad before redrawing. An ad arrives through
 * onResult, is kept in adList and inserted into the row list itself, so ads and records share one
 * list and one set of positions. Ads are destroyed when page 1 arrives without an ad request and
 * when the screen is destroyed.
 */
package com.cy.xiaoyouquan.page.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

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
import com.cy.xiaoyouquan.model.Page;
import com.cy.xiaoyouquan.model.Result;
import com.cy.xiaoyouquan.activity.BaseActivity;
import com.cy.xiaoyouquan.util.AppActions;
import com.cy.xiaoyouquan.util.ToastUtil;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加入记录列表页面
 */
public class MineJoinActivity extends BaseActivity implements ResponseListener {
    private RefreshLayout refreshLayout; // 刷新布局
    private JoinAdapter adapter; // 适配器
    private Page page; // 页面
    private RecyclerView recyclerView; // 列表视图

    @Override
    public void onResponse(String data, int tag) {
        Result.toData(data, new Result.ResultHandle() {
            @Override
            public void errorResult(String message, int code) {
                ToastUtil.show(getBaseContext(), message);
            }

            @Override
            public void successResult(Object data, int code) {
                if(data instanceof JSONObject) {
                    Page newPage = Page.toPage((JSONObject) data); // 新页面
                    // E.g. when page 2 arrives, its rows are appended to those held and the new
                    // page takes the merged list; page 1 replaces the list, so a refresh starts
                    // over.
                    if (newPage.getPageNo() > 1) { // 页码大于1
                        page.getDatas().addAll(newPage.getDatas());
                        newPage.setDatas(page.getDatas());
                    }
                    page = newPage;
                    // Load-more stays on only while pages remain, e.g. it turns off once page 3 of
                    // 3 is held.
                    refreshLayout.setEnableLoadMore(!(page.getPageNo() >= page.getTotalPage()));
                    adapter.updatePage(page);
                }
            }
        }, tag);
    }

    public void loadPage(int pageNo) {
        // No tag is set and onResponse does not check one; whichever page reply arrives is
        // applied.
        HttpClient.getInstance().request(this, UrlBuilder.getMemberPageUrl(null, pageNo), null, this);
    }

    @Override
    public void onErrorResponse(String message, int tag) {
        ToastUtil.show(getBaseContext(), message);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_join);
        refreshLayout = findViewById(R.id.srl_join_container);
        refreshLayout.setRefreshHeader((RefreshHeader) findViewById(R.id.tv_join_header));
        refreshLayout.setRefreshFooter((RefreshFooter) findViewById(R.id.tv_footer));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(AppConfig.refreshDelay);
                loadPage(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Nothing is requested once the last page is loaded, or before a first page.
                if (page == null) {
                    refreshLayout.finishLoadMore();
                } else if (page.getPageNo() < page.getTotalPage()) {
                    loadPage(page.getPageNo() + 1);
                    // finishLoadMore(1000) ends the footer animation after a second, separately
                    // from when the page reply is applied.
                    refreshLayout.finishLoadMore(1000);
                }
            }
        });
        recyclerView =  findViewById(R.id.rv_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getBaseContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        adapter = new JoinAdapter(this);
        recyclerView.setAdapter(adapter);
        loadPage(1);
    }

    @Override
    protected void onDestroy() {
        // Loaded ads, shown or dropped from the list by a refresh, are destroyed with the screen.
        adapter.releaseAds();
        super.onDestroy();
    }

    private class JoinAdapter extends RecyclerView.Adapter implements ResultCallback<TTNativeExpressAd> {
        private Context context; // 上下文
        private Page page; // 页面
        private AdInfoDto adInfo; // 广告信息
        /**
         * Keeps every ad loaded so each can be destroyed later, whether or not it found a place in
         * the rows.
         */
        private List<TTNativeExpressAd> adList = new ArrayList<>(); // 广告列表
        /**
         * Weak keys let an entry go once its holder is no longer referenced; AdDispatcher receives
         * this map when ad rows are bound.
         */
        private Map<RecyclerView.ViewHolder, TTAppDownloadListener> adDownloadListeners; // 广告下载监听器
        private int adFirstPosition = 4; // 数据较少时广告的插入位置
        private int adRepeatPosition = 11; // 数据较多时广告插入在此位置的前一位

        public JoinAdapter(Context context) {
            this.context = context;
            adDownloadListeners = new WeakHashMap<>();
            adInfo = AdInfoDto.map().get(AdPosition.mine_join.getPositionId());
        }

        /**
         * 释放广告
         */
        private void releaseAds() {
            for (TTNativeExpressAd ad : adList) {
                if (ad != null) {
                    ad.destroy();
                }
            }
            // New containers are made, so the ad count restarts at zero and no old listeners
            // remain.
            adList = new ArrayList<>();
            adDownloadListeners = new WeakHashMap<>();
        }

        @Override
        public void onResult(TTNativeExpressAd data) {
            if (data != null) {
                // An ad that arrives after the screen is gone is destroyed at once.
                if (isDestroyed()) {
                    data.destroy();
                    return;
                }
                adList.add(data);
                if (page != null) {
                    // With 5 to 10 rows the ad goes at index 4, as the fifth item. With 11 or more
                    // it goes at index 10, e.g. with 20 rows it becomes the eleventh item. A list of
                    // 4 rows or fewer, which a refresh may have left, gets none.
                    if (page.getDatas().size() > adFirstPosition && page.getDatas().size() < adRepeatPosition) {
                        page.getDatas().add(adFirstPosition, data);
                    } else if (page.getDatas().size() >= adRepeatPosition) {
                        page.getDatas().add(adRepeatPosition - 1, data);
                    }
                }
            }
            // Runs even when data is null, so the page stored by updatePage is drawn either way.
            notifyDataSetChanged();
        }

        /**
         * 更新页面
         * @param newPage 新页面
         */
        public void updatePage(Page newPage) {
            page = newPage;
            // 已加载的广告少于两个且数据足够时 先加载广告
            if (page != null && adList.size() < 2 && (page.getDatas().size() > this.adFirstPosition || newPage.getPageNo() > this.adRepeatPosition)) {
                AdDispatcher.loadNativeExpressAd((Activity) context, adInfo, JoinAdapter.this);
            } else {
                if (newPage.getPageNo() == 1) { // 第一页时释放已加载的广告
                    // Page 1 replaces the row list, so old ad rows are already gone; here their ad
                    // objects are destroyed as well.
                    releaseAds();
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return page != null && page.getDatas().size() > 0 ? page.getDatas().size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only called when getItemCount is above 0, so page is set; AdDispatcher tells ad
            // entries apart from records in the same list.
            return AdDispatcher.resolveViewType(adInfo, page.getDatas(), position);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof JoinRecordHolder) {
                JSONObject joinRecord = page.getDatas().getJSONObject(position);
                ((JoinRecordHolder) holder).bind(joinRecord);
            } else {
                AdDispatcher.bindNativeAd(context, adInfo, holder, adDownloadListeners, JoinAdapter.this, page.getDatas(), position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Type 0 is a record row; every other type gets an ad holder from AdDispatcher.
            if (viewType == 0) {
                viewHolder = new JoinRecordHolder(LayoutInflater.from(context).inflate(R.layout.activity_mine_join_item, parent, false));
            } else {
                viewHolder = AdDispatcher.createNativeHolder(context, adInfo, parent);
            }
            return viewHolder;
        }

        private class JoinRecordHolder extends RecyclerView.ViewHolder {
            private TextView idText;
            private TextView timeText;
            private TextView moneyText;

            public JoinRecordHolder(View item) {
                super(item);
                idText = item.findViewById(R.id.tv_user_id);
                timeText = item.findViewById(R.id.tv_join_time);
                moneyText = item.findViewById(R.id.tv_money);
            }

            public void bind(JSONObject model) {
                if (model != null) {
                    idText.setText("    用户ID：" + model.getString("id"));
                    timeText.setText("加入时间：" + model.getString("addTime"));
                    Float money = model.getFloat("money");
                    // A missing money value leaves moneyText as it was.
                    if (money != null) {
                        moneyText.setText("+" + AppActions.trimTrailingZeros(money.toString()));
                    }
                }
            }
        }
    }
}
