/*
 * Shows the user's bill records in a paged, pull-to-refresh list with native ads mixed into the
 * rows. loadPage requests one page over HttpClient, and onResponse parses the reply into a Page;
 * from page 2 on, the new rows are appended to the rows already held, so one list grows across
 * loads. Each parsed Page goes to the inner BillAdapter, which may request a native express ad
 * through AdDispatcher and insert it into the same list the bills live in. onDestroy releases the
 * adapter so its loaded ads are destroyed and late ads are discarded.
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

import androidx.annotation.NonNull;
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

public class MineBillActivity extends BaseActivity implements ResponseListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BillAdapter adapter;
    /**
     * The last page received, holding every row loaded since the last page-1 response; null until
     * the first response arrives.
     */
    private Page page;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_bill);

        // 加载 上接下滑 布局
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader((RefreshHeader) findViewById(R.id.refresh_header));
        refreshLayout.setRefreshFooter((RefreshFooter) findViewById(R.id.refresh_footer));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The header closes after a fixed delay from AppConfig, not when the response
                // arrives; the refreshed rows replace the list once page 1 comes back.
                refreshLayout.finishRefresh(AppConfig.refreshDelay);
                loadPage(1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // More rows load only while pages remain. At page 2 of 3 this asks for page 3, and
                // at 3 of 3 nothing is requested. Before a first page there is nothing to go on.
                if (page == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                int pageIndex = page.getPageNo();
                if(pageIndex < page.getTotalPage()){
                    loadPage(pageIndex+1);
                    // As with the header, the footer closes after a fixed one second, independent
                    // of the request.
                    refreshLayout.finishLoadMore(1000);
                }
            }
        });

        // 数据，使用这个来填充 RecyclerView
        recyclerView = findViewById(R.id.billRecyclerView);
        // 创建 LinearLayoutManager 对象  VERTICAL 垂直  HORIZONTAL  横向
        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
        //设置方向
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        //给RecyclerView对象添加布局管理器
        recyclerView.setLayoutManager(manager);
        //创建自定义Adapter
        adapter = new BillAdapter(MineBillActivity.this);
        //给RecyclerView设置Adapter
        recyclerView.setAdapter(adapter);

        // The first page is requested as soon as the list is set up; rows appear once onResponse
        // hands the result to the adapter.
        loadPage(1);
    }

    public void loadPage(int pageNo){
        String url = UrlBuilder.getListUrl(pageNo);
        // This activity passes itself as listener, so the reply comes back through its onResponse
        // or onErrorResponse.
        HttpClient.getInstance().request(MineBillActivity.this, url, null, this);
    }

    @Override
    public void onResponse(String str, int statusCode) {
        Result.toData(str, new Result.ResultHandle() {
            @Override
            public void errorResult(String message, int statusCode) {
                ToastUtil.show(getBaseContext(), message);
            }
            @Override
            public void successResult(Object resp, int statusCode) {
                // A response whose data is not JSONObject leaves the list and the load-more state
                // unchanged.
                if(resp instanceof JSONObject){
                    JSONObject json = (JSONObject)resp;
                    Page responsePage = Page.toPage(json);
                    // From page 2 on, the new rows go to the end of the rows already held, earlier
                    // inserted ads included, and that combined list becomes the new page's data; a
                    // page-1 response replaces the list outright, which is how a refresh drops old
                    // rows.
                    if(responsePage.getPageNo() > 1){
                        page.getDatas().addAll(responsePage.getDatas());
                        responsePage.setDatas(page.getDatas());
                    }
                    page = responsePage;
                    // Load-more turns off on the last page, e.g. page 3 of 3, and turns on again
                    // after a refresh when more pages exist.
                    refreshLayout.setEnableLoadMore(page.getPageNo() < page.getTotalPage());
                    adapter.setPage(page);
                }
            }
        }, statusCode);
    }

    @Override
    public void onErrorResponse(String errorMsg, int statusCode) {
        ToastUtil.show(getBaseContext(), errorMsg);
    }

    @Override
    protected void onDestroy() {
        // The adapter is released first so its ads are destroyed and its context cleared; onResult
        // then destroys any ad that was still loading.
        adapter.release();
        super.onDestroy();
    }

    /**
     * Renders the current Page's rows, where each entry is either a bill JSONObject or a
     * TTNativeExpressAd the adapter inserted itself. AdDispatcher picks the view type for each row
     * and builds and binds the ad rows. The adapter also receives loaded ads through onResult.
     */
    private class BillAdapter extends RecyclerView.Adapter implements ResultCallback<TTNativeExpressAd> {

        private Context context;
        private Page page;
        private List<TTNativeExpressAd> ads = new ArrayList<>();
        /**
         * Download listeners for ad rows, keyed by view holder; being a WeakHashMap, it drops an
         * entry once its holder is no longer referenced elsewhere.
         */
        private Map<RecyclerView.ViewHolder, TTAppDownloadListener> downloadListeners;
        /**
         * Row positions that decide where an ad is inserted, as traced in onResult.
         */
        private int adStartIndex = 4, adLimit = 11;
        private AdInfoDto adInfo;
        public BillAdapter(Context context) {
            this.context = context;
            this.downloadListeners = new WeakHashMap<>();
            // Ad settings for this list's slot, looked up by the mine_bill position id.
            adInfo = AdInfoDto.map().get(AdPosition.mine_bill.getPositionId());
        }

        /**
         * Destroys every ad this adapter loaded and starts a fresh list and listener map. Ad
         * objects already inserted into the page's rows stay there; setPage calls this on page 1,
         * whose rows replace the old list.
         */
        private void releaseAds(){
            for(TTNativeExpressAd ad : ads){
                if(ad != null){
                    ad.destroy();
                }
            }
            ads = new ArrayList<>();
            downloadListeners = new WeakHashMap<>();
        }

        @Override
        public void onResult(TTNativeExpressAd data) {
            if(data != null){
                // An ad that arrives after release is destroyed at once.
                if(context == null){
                    data.destroy();
                    return;
                }
                // Kept so releaseAds can destroy it later, and counted by setPage, which stops
                // requesting once two are held.
                this.ads.add(data);
                // 将广告插入列表中
                if(page != null){
                    // An ad goes at index 4 when the list holds 5 to 10 rows, at index 10 when it
                    // holds 11 or more (in a 20-row list it becomes the 11th item), and not into
                    // a list of 4 rows or fewer, which a refresh may have left.
                    if(page.getDatas().size() > adStartIndex && page.getDatas().size() < adLimit){
                        page.getDatas().add(adStartIndex, data);
                    } else if(page.getDatas().size() >= adLimit) {
                        page.getDatas().add(adLimit-1, data);
                    }
                }
            }
            // Runs even when no ad was delivered, so the rows set in setPage are drawn either way.
            BillAdapter.this.notifyDataSetChanged();
        }

        public void setPage(Page page){
            this.page = page;
            // No ad is requested once two have loaded, or while the list has 4 rows or fewer. Only
            // in that case does page 1 drop the previous ads. Otherwise an ad is requested and
            // onResult redraws the list.
            if(page == null || this.ads.size() >= 2
                    || (page.getDatas().size() <= adStartIndex && page.getPageNo() <= adLimit)){
                if(page.getPageNo() == 1){
                    releaseAds();
                }
                BillAdapter.this.notifyDataSetChanged();
            } else {
                // The cast relies on the context being an Activity, which it is since the
                // constructor gets MineBillActivity.this; in this branch the list is redrawn only
                // when onResult fires.
                AdDispatcher.loadNativeExpressAd((Activity)context, adInfo, this);
            }
        }

        public void release(){
            releaseAds();
            // A null context is what onResult checks to destroy ads that arrive late.
            this.context = null;
            this.page = null;
        }



        @Override
        public int getItemCount() {
            // A missing or empty page gives zero rows.
            if(page != null && page.getDatas().size() > 0){
                return page.getDatas().size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the entry stored at this position in the same mixed list that
            // getItemCount counts.
            return AdDispatcher.resolveViewType(adInfo, page.getDatas(), position);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Bill rows read their JSONObject straight from the page list; any other holder goes
            // to AdDispatcher with the listener map and this adapter, which binds the ad at that
            // position.
            if(holder instanceof BillItemViewHolder) {
                ((BillItemViewHolder)holder).bindItem(page.getDatas().getJSONObject(position));
            } else {
                AdDispatcher.bindNativeAd(context, adInfo, holder, downloadListeners, this, page.getDatas(), position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 类型 0 为账单条目，其余为广告
            if(viewType == 0){
                return new BillItemViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.layout_mine_bill_item, parent, false));
            }
            return AdDispatcher.createNativeHolder(context, adInfo, parent);
        }

        private class BillItemViewHolder extends RecyclerView.ViewHolder {

            private TextView statusText, typeText, timeText, priceText;

            public BillItemViewHolder(@NonNull View itemView) {
                super(itemView);
                statusText = itemView.findViewById(R.id.statusText);
                typeText = itemView.findViewById(R.id.typeText);
                timeText = itemView.findViewById(R.id.timeText);
                priceText = itemView.findViewById(R.id.priceText);
            }

            /**
             * Context.getColor needs API 23, hence the RequiresApi(M) here and on
             * onBindViewHolder.
             */
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void bindItem(JSONObject item){
                if(item != null){
                    statusText.setText("状态："+item.getString("status"));
                    typeText.setText("类型："+item.getString("type"));
                    timeText.setText("时间："+item.getString("addTime"));
                    // getBooleanValue yields false when isPay is missing, so such a row shows in
                    // red with a plus sign.
                    boolean isPay = item.getBooleanValue("isPay");
                    priceText.setTextColor(getBaseContext().getColor(isPay ? R.color.green : R.color.red));
                    // getFloat yields null when price is absent, and the price text is then left
                    // as it is; otherwise 5.0 becomes the string "5.0" before trimTrailingZeros,
                    // and a row that is not a payment gets a leading plus sign.
                    Float price = item.getFloat("price");
                    if(price != null){
                        priceText.setText((isPay ? "" : "+") +
                                AppActions.trimTrailingZeros(price.toString()));
                    }
                }
            }
        }

    }
}
