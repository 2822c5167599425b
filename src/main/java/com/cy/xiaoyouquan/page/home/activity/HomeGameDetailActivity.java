/*
 * Shows one game's detail screen and reacts to the game's install and reward status. onCreate
 * starts two requests: the game data request and a status request sent with tag 2. Both answer
 * through onResponse, which uses the reply's dataCode to choose what to update. A dataCode 1 reply
 * fills the header, the download and play buttons, and one tab per game group; the selected tab's
 * group fills the RecyclerView. A dataCode 2 reply updates the VIP label, message, tip and
 * download section, and fullCount counts those replies whose isFull is true so onDestroy can
 * decide whether to refresh the main screen.
 */
package com.cy.xiaoyouquan.page.home.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.bumptech.glide.Glide;
import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.activity.MainActivity;
import com.cy.xiaoyouquan.ads2.AdDispatcher;
import com.cy.xiaoyouquan.adtype.AdPosition;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.net.HttpClient;
import com.cy.xiaoyouquan.net.UrlBuilder;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.model.Result;
import com.cy.xiaoyouquan.activity.BaseActivity;
import com.cy.xiaoyouquan.page.common.button.AnimDownloadProgressButton;
import com.cy.xiaoyouquan.page.common.download.AppInstallChecker;
import com.cy.xiaoyouquan.page.common.download.DownloadLauncher;
import com.cy.xiaoyouquan.util.AppActions;
import com.cy.xiaoyouquan.util.ToastUtil;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class HomeGameDetailActivity extends BaseActivity implements ResponseListener {

    /**
     * Read from the "gameId" intent extra and put into both request URLs; it is null when the
     * extra is absent.
     */
    private String gameId;

    /**
     * Looked up in bindGameGroups rather than onCreate, so it stays null until a dataCode 1 reply
     * has been bound.
     */
    private TextView descriptionView;

    private TabLayout tabLayout;

    /**
     * Its state (0 idle, 1 downloading, 2 finished) is read by startDownload to decide whether a
     * click starts a new download.
     */
    private AnimDownloadProgressButton downloadButton;

    private AnimDownloadProgressButton playButton;

    private RecyclerView recyclerView;

    /**
     * Shared by the tab listener and the direct first-group binding; both replace its whole item
     * array.
     */
    private GameSubAdapter adapter;

    /**
     * Counts status replies whose isFull is true; only onDestroy reads it, and onCreate resets it
     * to 0.
     */
    private int fullCount =0;

    /**
     * Comes from the "isFull" extra and defaults to false, so the main screen is refreshed only
     * for screens opened with that extra set.
     */
    private boolean isFullMode;

    /**
     * Lists the sub items of the selected group, numbering each row by its position and choosing
     * between two row layouts by the item's status.
     */
    private class GameSubAdapter extends RecyclerView.Adapter {

        private Context context;

        private JSONArray items;

        public GameSubAdapter(Context context) {
            this.context = context;
        }

        /**
         * Swaps in a new array and redraws every row; a null array is allowed and is shown as an
         * empty list.
         */
        public void setItems(JSONArray items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Null and empty arrays both give zero rows, so getItemViewType and onBindViewHolder
            // are never called without items.
            if (items != null && items.size() > 0) {
                return items.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Status 1 selects the "remove" row layout; any other status selects the normal one,
            // including a missing key, which getIntValue reads as 0.
            if (((JSONObject) items.get(position)).getIntValue("status") == 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Both view types build a SubViewHolder, so both row layouts must contain view_rank,
            // view_reward and view_reward_desc.
            if (holder instanceof SubViewHolder) {
                SubViewHolder subHolder = (SubViewHolder) holder;
                subHolder.bind((JSONObject) items.get(position), position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item;
            if (1 == viewType) {
                item = LayoutInflater.from(context).inflate(R.layout.item_game_sub_remove, parent, false);
            } else {
                item = LayoutInflater.from(context).inflate(R.layout.item_game_sub, parent, false);
            }
            return new SubViewHolder(item);
        }

        private class SubViewHolder extends RecyclerView.ViewHolder {

            private TextView rankView;

            private TextView rewardView;

            private TextView rewardDescView;

            public SubViewHolder(View itemView) {
                super(itemView);
                rankView = itemView.findViewById(R.id.view_rank);
                rewardView = itemView.findViewById(R.id.view_reward);
                rewardDescView = itemView.findViewById(R.id.view_reward_desc);
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void bind(JSONObject item, int position) {
                // The rank is 1-based: the item at position 0 shows "1", position 4 shows "5".
                rankView.setText(String.valueOf(position + 1));
                // The reward string goes through AppActions.trimTrailingZeros and is then shown
                // with a leading "+" and the yuan suffix.
                rewardView.setText("+" + AppActions.trimTrailingZeros(item.getString("reward")) + "元");
                rewardDescView.setText(item.getString("rewardDesc"));
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_game_detail);

        isFullMode = getIntent().getBooleanExtra("isFull",false);
        fullCount = 0;

        // The banner ad settings are looked up by this screen's ad position id and shown in
        // layout_banner.
        AdInfoDto adInfoDto = AdInfoDto.map().get(AdPosition.home_game_detail.getPositionId());
        AdDispatcher.showBannerAd(this,findViewById(R.id.layout_banner), adInfoDto,true);
        // 数据初始化
        gameId = getIntent().getStringExtra("gameId");

        // The buttons are found before any request is sent because bindDownloadButtons and
        // startDownload use these fields when replies arrive.
        downloadButton = (AnimDownloadProgressButton) findViewById(R.id.btn_download);
        playButton = (AnimDownloadProgressButton) findViewById(R.id.btn_play);
        playButton.setCurrentText("继续试玩");

        recyclerView = (RecyclerView) findViewById(R.id.view_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplication());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is attached empty; rows appear only once a dataCode 1 reply calls setItems.
        adapter = new GameSubAdapter(getApplication());
        recyclerView.setAdapter(adapter);

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.view_refresh_layout);
        refreshLayout.setRefreshHeader((RefreshHeader) findViewById(R.id.view_refresh_head));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The header closes after AppConfig.refreshDelay whether or not the request has
                // answered, and a pull refresh reloads only the groups, not the status.
                refreshlayout.finishRefresh(AppConfig.refreshDelay);
                requestGameGroups();
            }
        });
        // The list is not paged, so load-more is switched off.
        refreshLayout.setEnableLoadMore(false);

        requestGameGroups();

        // false tells the server this status check was not triggered by the refresh button.
        requestStatus(false);

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The main activity's current fragment is refreshed only when the screen was opened in
        // full mode and at least one status reply reported isFull; this relies on
        // MainActivity.instance being set.
        if(isFullMode){
            if(fullCount > 0){
                MainActivity.instance.refreshCurrentFragment();
            }
        }
    }

    private void requestGameGroups() {
        // The reply comes back to onResponse because this activity is passed as the listener.
        HttpClient.getInstance().request(this, UrlBuilder.buildGroupsUrl(gameId), null, this);
    }

    private void bindGameGroups(JSONObject dto) {
        descriptionView = (TextView) findViewById(R.id.view_description);

        tabLayout = findViewById(R.id.view_card_tab);
        // A new listener is added on every call, so every dataCode 1 reply registers another one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reads the group object stored on the tab with tab.setTag and shows that group's
            // description and sub items.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                JSONObject group = (JSONObject) tab.getTag();
                descriptionView.setText(group.getString("description"));
                adapter.setItems(group.getJSONArray("gameSubs"));
            }
        });
        // Clears the tabs of an earlier reply so a pull refresh rebuilds the list instead of
        // appending to it.
        tabLayout.removeAllTabs();

        JSONArray gameGroups = dto.getJSONArray("gameGroups");
        Iterator<?> it = gameGroups.iterator();
        while (it.hasNext()) {
            JSONObject subDto = (JSONObject) it.next();
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(subDto.getString("name"));
            // Attaches the group object so the onTabSelected callback above can read it back with tab.getTag().
            tab.setTag(subDto);
            tabLayout.addTab(tab);
        }
        // Binds the first group directly so its description and rows show without a tab click;
        // with no groups, the old description and rows stay.
        if (gameGroups.size() > 0) {
            JSONObject firstGroup = (JSONObject) gameGroups.get(0);
            descriptionView.setText(firstGroup.getString("description"));
            adapter.setItems(firstGroup.getJSONArray("gameSubs"));
        }
    }

    private void requestStatus(boolean isClick) {
        // Sends the status check with tag 2; isClick is true only when the refresh button triggers
        // it.
        HttpClient.getInstance().requestWithTag(this, UrlBuilder.buildStatusUrl(gameId, isClick), null, this, 2);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Result.toData parses the reply and calls either errorResult or successResult, each with
        // a dataCode, and the request code is passed along with it.
        Result.toData(response, new Result.ResultHandle() {
            @Override
            public void errorResult(String message, int dataCode) {
                // One fixed message value closes the screen and shows a not-found notice through
                // the application context, since the activity is finishing; any other message is
                // shown as it is.
                if (message.equals("3e162f14207042979b877ec52c3b518c")) {
                    finish();
                    ToastUtil.show(getApplication(), "游戏过期或者不存在。");
                } else {
                    ToastUtil.show(getBaseContext(), message);
                }

            }
            @Override
            public void successResult(Object data, int dataCode) {
                JSONObject dto = (JSONObject) data;
                // A dataCode 1 reply carries the game data: download URL, package name, header
                // fields and game groups.
                if (1 == dataCode) {
                    bindDownloadButtons(dto.getString("downloadUrl"), dto.getString("packageName"));
                    bindGameInfo(dto);
                    bindGameGroups(dto);
                } else if (2 == dataCode) {

                    // The VIP label is hidden when vipNumber is null or empty, otherwise shown as
                    // "VIP:" plus the number.
                    TextView vipView = (TextView) findViewById(R.id.view_vip);
                    String vipNumber = dto.getString("vipNumber");
                    if (TextUtils.isEmpty(vipNumber)) {
                        vipView.setVisibility(View.GONE);
                    } else {
                        vipView.setVisibility(View.VISIBLE);
                        vipView.setText("VIP:" + vipNumber);
                    }

                    if (dto.getBooleanValue("isFull")) {
                        fullCount++;
                    }

                    ((TextView) findViewById(R.id.view_message)).setText(dto.getString("msg"));
                    boolean isSuccess = dto.getBooleanValue("isSuccess");
                    TextView tipView = (TextView) findViewById(R.id.view_info);
                    String tip;
                    // On success the tip is the account-binding note and the message has its
                    // layout colour. Otherwise the message turns red and the wording depends on
                    // AppConfig.enabled.
                    if (isSuccess) {
                        ((TextView) findViewById(R.id.view_message)).setTextColor(getResources().getColor(R.color.littleBlack));
                        tip = "<font color='#00B4FB'>温馨提示：</font>" + "老账号使用游戏内绑定的手机号，如果未绑定请联系登录界面的客服进行人工绑定。（注：如果无法领取奖励，请您确认试玩的场次或者范围是否和要求一致）";
                    } else {
                        TextView messageView = (TextView) findViewById(R.id.view_message);
                        messageView.setTextColor(getResources().getColor(R.color.red));
                        if (AppConfig.enabled) {
                            tip = "<font color='#00B4FB'>温馨提示：</font>" + "请先下载安装，注册登陆后回来点击刷新，账号显示才能获得奖励。安装游戏时，请一定在“应用商店或官方下载安装”。<font color='#00B4FB'>如完成后未领取奖励，</font>请点击刷新尝试重新领取。";
                        } else {
                            tip = "<font color='#00B4FB'>温馨提示：</font>" + "请先下载安装，注册登陆后回来点击刷新，账号显示才能获得奖励。安装游戏时，请不要选择“应用商店、官方安装、市场安装”。<font color='#00B4FB'>如完成后未领取奖励，</font>请点击刷新尝试重新领取。";
                        }
                    }

                    // The download section shows only when isDownload is true and
                    // AppConfig.enabled is false; every other combination hides it.
                    if (dto.getBooleanValue("isDownload")) {
                        if (AppConfig.enabled) {
                            findViewById(R.id.layout_down).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.layout_down).setVisibility(View.VISIBLE);
                        }
                    } else {
                        findViewById(R.id.layout_down).setVisibility(View.GONE);
                    }

                    // Html.fromHtml renders the font colour tags embedded in the tip text.
                    tipView.setText(Html.fromHtml(tip));

                    // The click listener is set again on every status reply; a click sends a
                    // status check flagged as clicked, whose reply runs this branch again.
                    findViewById(R.id.view_refresh).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestStatus(true);
                        }
                    });
                }
            }
        }, requestCode);


    }

    @Override
    public void onErrorResponse(String result, int requestCode) {
        // Transport errors are shown as the raw result text, with no special cases.
        ToastUtil.show(getBaseContext(), result);
    }

    private void bindGameInfo(JSONObject dto) {

        ImageView iconView = (ImageView) findViewById(R.id.view_icon);
        TextView nameView = (TextView) findViewById(R.id.view_name);
        TextView sizeView = (TextView) findViewById(R.id.view_size);
        TextView dayNumView = (TextView) findViewById(R.id.view_day_number);
        TextView amountView = (TextView) findViewById(R.id.view_amount);

        // Glide loads the icon from iconPath, center-cropped into the header image.
        Glide.with(this).load(dto.getString("iconPath")).centerCrop().into(iconView);

        nameView.setText(dto.getString("name"));
        sizeView.setText(dto.getString("appSize"));
        amountView.setText(dto.getString("amount"));
        dayNumView.setText(dto.getString("dayNum"));

    }

    private void bindDownloadButtons(String downUrl, String packageName) {
        // With no package name neither button gets a listener and both keep the visibility set in
        // the layout.
        if (TextUtils.isEmpty(packageName)) {

        } else {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload(downUrl, packageName);
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click posts a message to a new Handler, so the launch runs in a later
                    // pass of the same looper rather than inside the click callback.
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                            // The game may have been removed since the button was shown.
                            if (intent == null) {
                                return false;
                            }
                            // A fresh MAIN/LAUNCHER intent for the same component, with NEW_TASK,
                            // starts the game in its own task.
                            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launchIntent.setComponent(intent.getComponent());
                            startActivity(launchIntent);
                            return false;
                        }
                    });
                    handler.sendMessage(new Message());
                }
            });

            // The install check decides visibility: when installed both buttons show, when not
            // installed only the download button shows.
            if (AppInstallChecker.isInstalled(getApplication(), packageName)) {
                downloadButton.setCurrentText("开始下载");
                downloadButton.setProgressBtnBackgroundColor(getResources().getColor(R.color.mm));
                downloadButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setCurrentText("开始试玩");
                downloadButton.setProgressBtnBackgroundColor(getResources().getColor(R.color.red));
                downloadButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        }

    }

    private void startDownload(String downUrl, String packageName) {
        // Empty URL or package, or a finishing activity, makes the click do nothing.
        if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(packageName) || HomeGameDetailActivity.this.isFinishing()) {
            return;
        }

        // arg1 carries the download state, arg2 the progress
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only messages with what 1 are handled, and they are ignored once the activity is
                // finishing so the button is not touched during teardown.
                if (msg.what == 1 && !HomeGameDetailActivity.this.isFinishing()) {
                    int state = msg.arg1;
                    int progress = msg.arg2;
                    // Pending, paused and failed all return the button to state 0 with a status
                    // text; running sets state 1 with the progress value, for example 42 shows 42
                    // percent.
                    if (DownloadManager.STATUS_PENDING == state) {
                        downloadButton.setState(0);
                        downloadButton.setCurrentText("正在加载...");
                    } else if (DownloadManager.STATUS_RUNNING == state) {
                        downloadButton.setState(1);
                        downloadButton.setProgressText("下载中", progress);
                    } else if (DownloadManager.STATUS_PAUSED == state) {
                        downloadButton.setState(0);
                        downloadButton.setCurrentText("下载暂停");
                    } else if (DownloadManager.STATUS_SUCCESSFUL == state) {
                        // On success the progress is filled to 100 before switching to state 2
                        // with the installing text.
                        downloadButton.setProgressText("下载中", 100);
                        downloadButton.setState(2);
                        downloadButton.setCurrentText("安装中");
                    } else if (DownloadManager.STATUS_FAILED == state) {
                        downloadButton.setState(0);
                        downloadButton.setCurrentText("下载失败");
                    }
                }
                return false;
            }
        });

        // A click during state 1 does nothing. State 2 launches again without
        // AppInstallChecker.prepare. State 0, for example after a failure, runs prepare and then
        // launches.
        if (downloadButton.getState() != 1) {
            if (downloadButton.getState() != 2) {
                AppInstallChecker.prepare(this, downUrl);
            }
            DownloadLauncher.launch(this, downUrl, packageName, handler);
        }
    }
}
