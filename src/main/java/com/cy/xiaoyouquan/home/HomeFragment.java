/*
 * Home screen with a top banner ad, a one-shot timed full-screen ad, a tab bar of game types and a
 * paged game list. The first request fills the tabs, and selecting a tab stores its id, replaces
 * the adapter and loads page 1 under tag 2. Replies for later pages append to currentPage's rows,
 * so the adapter always holds every row loaded for the tab. Tapping a game loads an ad through
 * AdDispatcher.loadAdForState and opens the detail activity from its callback. onDestroy releases
 * the adapter's ads and cancels the timer.
 */
package com.cy.xiaoyouquan.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
import com.cy.xiaoyouquan.page.home.activity.HomeGameDetailActivity;
import com.cy.xiaoyouquan.util.ToastUtil;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment
    implements ResponseListener, TabLayout.OnTabSelectedListener, GameClickListener {

  /**
   * One-shot timer for the timed full-screen ad. It is cancelled after firing, when replaced, and
   * in onDestroy.
   */
  private Timer timer;
  private TabLayout tabLayout;
  private RecyclerView recyclerView;
  private GameListAdapter gameAdapter;
  /**
   * Latest page for the current tab. Its data list holds the rows from every page loaded so far.
   */
  private Page currentPage;
  /**
   * Id of the selected tab. loadPage and load-more do nothing while it is null.
   */
  private String gameTypeId;
  /**
   * Set on a game tap and cleared after 500 ms, and also cleared when a page 1 reply arrives.
   */
  private boolean clickLocked = false;
  private RefreshLayout refreshLayout;

  private void setupAdapter() {
    gameAdapter = new GameListAdapter(getContext(), this);
    recyclerView.setAdapter(gameAdapter);
  }

  private void startTimingAd() {
    AdInfoDto adInfo =
        AdInfoDto.map().get(AdPosition.home_timing_full_screen.getPositionId());
    // Runs only for a positive configured time, for example 30 gives a delay of 30000 ms.
    if (adInfo != null && adInfo.getTime() != null && adInfo.getTime() > 0) {
      // A timer from an earlier view of this fragment is replaced, not left running.
      if (timer != null) {
        timer.cancel();
      }
      timer = new Timer();
      TimerTask timerTask =
          new TimerTask() {
            @Override
            public void run() {
              // Runs on the Timer's own thread. Cancelling afterwards ends that thread after its
              // single run.
              AdDispatcher.showFullScreenAd(getActivity(), adInfo, null);
              if (timer != null) {
                timer.cancel();
              }
            }
          };
      timer.schedule(timerTask, adInfo.getTime() * 1000);
    }
  }

  /**
   * Does nothing for a null row, a row without gameId, or a detached fragment. Otherwise the
   * activity is started from a Handler message, so it opens on a later pass of the current
   * thread's looper rather than inside the ad callback.
   */
  private void openGameDetail(JSONObject gameItem) {
    FragmentActivity activity = getActivity();
    if (gameItem == null
        || activity == null
        || TextUtils.isEmpty(gameItem.getString("gameId"))) {
      return;
    }
    Handler mHandler =
        new Handler(
            new Handler.Callback() {
              @Override
              public boolean handleMessage(@NonNull Message message) {
                Intent intent = new Intent(getActivity(), HomeGameDetailActivity.class);
                intent.putExtra("gameId", gameItem.getString("gameId"));
                intent.putExtra("actionBarTitle", "游戏详情");
                intent.putExtra("isFull", gameItem.getBooleanValue("isFull"));
                startActivity(intent);
                return false;
              }
            });
    Message message = new Message();
    mHandler.sendMessage(message);
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {}

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onResponse(String response, int tag) {
    Result.toData(
        response,
        new Result.ResultHandle() {
          @Override
          public void errorResult(String msg, int code) {
            ToastUtil.show(getContext(), msg);
          }

          @Override
          public void successResult(Object data, int tag) {
            // Tag 1 adds one tab per game type, labelled with simpleName when it is present and
            // with name otherwise. The whole item is stored as the tab tag for onTabSelected.
            if (tag == 1) {
              if (data instanceof JSONArray) {
                JSONArray arr = (JSONArray) data;
                Object[] items = arr.toArray();
                for (Object item : items) {
                  JSONObject jsonItem = (JSONObject) item;
                  String name = jsonItem.getString("name");
                  String simpleName = jsonItem.getString("simpleName");
                  if (!TextUtils.isEmpty(simpleName)) {
                    name = simpleName;
                  }
                  TabLayout.Tab tab = tabLayout.newTab();
                  tab.setText(name);
                  tab.setTag(jsonItem);
                  // TabLayout selects the first tab added to an empty bar, which fires
                  // onTabSelected and loads page 1.
                  tabLayout.addTab(tab);
                }
                refreshLayout.setEnableLoadMore(items != null && items.length > 0);
              }
            } else if (tag == 2) {
              if (data instanceof JSONObject) {
                Page page = Page.toPage((JSONObject) data);
                // A later page appends its rows to the existing list and then adopts that list.
                // For example, 10 rows plus 10 rows give 20 rows with pageNo 2. This relies on
                // page 1 having set currentPage.
                if (page.getPageNo() > 1) {
                  currentPage.getDatas().addAll(page.getDatas());
                  page.setDatas(currentPage.getDatas());
                } else {
                  clickLocked = false;
                }
                currentPage = page;
                gameAdapter.setPage(currentPage);
                // For example, pageNo 3 of totalPage 3 turns load-more off.
                refreshLayout.setEnableLoadMore(currentPage.getPageNo() < currentPage.getTotalPage());
              }
            }
          }
        },
        tag);
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {}

  @Override
  public void onGameClick(JSONObject jsonObject) {
    // Taps within 500 ms of the last accepted one are dropped.
    if (!clickLocked) {
      clickLocked = true;
      new Handler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  clickLocked = false;
                }
              },
              500);
      // The detail screen opens only from this callback, so it waits for AdDispatcher to answer.
      AdDispatcher.loadAdForState(
          getActivity(),
          AdInfoDto.map().get(AdPosition.home_click_game_insert_screen.getPositionId()),
          new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject obj) {
              HomeFragment.this.openGameDetail(jsonObject);
            }
          });
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // The old adapter's ads are destroyed before a fresh adapter is set, so page 1 of the new tab
    // starts from an empty list.
    gameTypeId = ((JSONObject) tab.getTag()).getString("id");
    gameAdapter.release();
    setupAdapter();
    loadPage(1);
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onErrorResponse(String msg, int tag) {
    ToastUtil.showWithDuration(getContext(), msg, Toast.LENGTH_LONG);
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.home_fragment, container, false);
    FrameLayout adTopLayout = (FrameLayout) view.findViewById(R.id.ad_top_layout);
    AdDispatcher.showBannerAd(
        getActivity(),
        adTopLayout,
        AdInfoDto.map().get(AdPosition.home_top_banner.getPositionId()),
        false);
    startTimingAd();
    tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    tabLayout.addOnTabSelectedListener(this);
    refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
    RefreshHeader header = (RefreshHeader) view.findViewById(R.id.refresh_header);
    refreshLayout.setRefreshHeader(header);
    RefreshFooter footer = (RefreshFooter) view.findViewById(R.id.refresh_footer);
    refreshLayout.setRefreshFooter(footer);

    // 下拉刷新
    refreshLayout.setOnRefreshListener(
        new OnRefreshListener() {
          @RequiresApi(api = Build.VERSION_CODES.KITKAT)
          @Override
          public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // The spinner closes after AppConfig.refreshDelay independently of the page 1 reply.
            refreshLayout.finishRefresh(AppConfig.refreshDelay);

            loadPage(1);
          }
        });
    // 加载更多
    refreshLayout.setOnLoadMoreListener(
        new OnLoadMoreListener() {

          @RequiresApi(api = Build.VERSION_CODES.KITKAT)
          @Override
          public void onLoadMore(RefreshLayout f) {
            // Loads the next page only when a tab is chosen and pages remain. The footer then
            // closes after 1000 ms.
            if (gameTypeId != null
                && currentPage != null
                && currentPage.getPageNo() < currentPage.getTotalPage()) {
              loadPage(currentPage.getPageNo() + 1);
              f.finishLoadMore(1000);
            }
          }
        });

    recyclerView = (RecyclerView) view.findViewById(R.id.home_list);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(linearLayoutManager);
    setupAdapter();
    // Requests the game types that the tag 1 branch turns into tabs.
    HttpClient.getInstance()
        .request(getActivity(), UrlBuilder.fullUrl("/cyad/api/e5728e464eae4a9aa6ab4579167e6117"), null, this);
    return view;
  }

  @Override
  public void onDestroy() {
    gameAdapter.release();
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    super.onDestroy();
  }

  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  public void loadPage(int pageNo) {
    if (gameTypeId != null) {
      HttpClient.getInstance()
          .requestWithTag(
              getActivity(),
              UrlBuilder.gameListPageUrl(gameTypeId, pageNo),
              null,
              this,
              2);
    }
  }
}
