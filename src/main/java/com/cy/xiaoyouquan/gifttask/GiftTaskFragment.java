/*
 * Shows a pull-to-refresh list of gift tasks and lets the user act on a task by watching a
 * full-screen ad or by submitting it. Every request reports to onResponse. The tag 1 branch builds
 * the list from the payload. Tags 2 and 3 patch the matching task in the shared tasks array and
 * redraw. Row clicks flow from TaskViewHolder through the adapter's listener into onResult, which
 * sends the follow-up request and drops further clicks for one second. onCreateView must run
 * before any reply, since the tag 1 branch uses recyclerView.
 */
package com.cy.xiaoyouquan.gifttask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.ads2.AdDispatcher;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.callback.ResultCallback;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.net.HttpClient;
import com.cy.xiaoyouquan.net.UrlBuilder;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.model.Result;
import com.cy.xiaoyouquan.util.AdIdHelper;
import com.cy.xiaoyouquan.util.ToastUtil;
import com.qq.e.comm.util.StringUtil;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Gift task list. It is the listener for its own requests and also the click callback passed to
 * TaskAdapter, so every row click ends up in onResult(JSONObject).
 */
public class GiftTaskFragment extends Fragment
    implements ResponseListener, ResultCallback<JSONObject> {

  private RecyclerView recyclerView;
  private TaskAdapter adapter;
  /**
   * Rows from the last list load. The adapter holds this same array object, so in-place edits made
   * here appear after notifyDataSetChanged.
   */
  private JSONArray tasks;
  /**
   * Set on a row click and cleared 1000 ms later by a posted runnable, not by the reply. Clicks in
   * between are dropped.
   */
  private boolean clickLocked = false;
  /**
   * Date string from the last list load, sent with each task id as "id,curDate" in the tag 2 and
   * tag 3 requests. It is null until the first load succeeds.
   */
  private String curDate;
  /**
   * Decoded ad app ids keyed by adBusinessType, so AdIdHelper.decode runs at most once per
   * business type while the fragment lives. A task whose type is already cached reuses the cached
   * value rather than its own adAppId.
   */
  private Map<Integer, String> adIdCache = new HashMap<>();

  /**
   * Fetches the task list with no body. It is called on create, on pull to refresh, and again from
   * errorResult for one specific error.
   */
  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  private void loadTasks() {
    HttpClient.getInstance()
        .request(getActivity(), UrlBuilder.fullUrl("/cyad/api/1a0e4c31653c4fe09678a585af145872"), null, this);
  }

  @Override
  public void onResponse(String response, int tag) {
    // Result.toData parses the raw reply and calls back either errorResult or successResult on the
    // handler below.
    Result.toData(
        response,
        new Result.ResultHandle() {

          @RequiresApi(api = Build.VERSION_CODES.KITKAT)
          @Override
          public void errorResult(String msg, int code) {
            // For code 2 or 3 with exactly this message, the list is requested again instead of
            // being toasted. Every other error is only shown as a toast.
            if ((code == 2 || code == 3)
                && msg.equals("46980011503447729b1d16fb29839005")) {
              loadTasks();
            } else {
              ToastUtil.show(getContext(), msg);
            }
          }

          @RequiresApi(api = Build.VERSION_CODES.KITKAT)
          @Override
          public void successResult(Object data, int tag) {
            // Tag 1 replaces the adapter with a new one over the fresh array and title. Null data
            // leaves the current list on screen.
            if (tag == 1) {
              if (data != null) {
                JSONObject obj = (JSONObject) data;
                String title = obj.getString("giftTaskTitle");
                curDate = obj.getString("curDate");
                tasks = obj.getJSONArray("giftTaskItems");
                adapter = new TaskAdapter(getContext(), tasks, GiftTaskFragment.this, title);
                recyclerView.setAdapter(adapter);
              }
            } else if (tag == 2) {
              // Tag 2 means an ad was watched. data is the task id, and the first task whose id
              // matches gets finishTimes raised by one, for example 2 to 3 when times is 3. bind
              // then shows " (3/3)" and switches the button to the claim text.
              if (tasks != null && tasks.size() > 0) {
                for (Object o : tasks) {
                  JSONObject obj = (JSONObject) o;
                  // Both sides are narrowed to int before comparing, and the String form of data
                  // is parsed as a long first.
                  if (obj.getLong("id").intValue()
                      == Long.valueOf(data.toString()).intValue()) {
                    int finishTimes = obj.getIntValue("finishTimes") + 1;
                    obj.put("finishTimes", finishTimes);
                    break;
                  }
                }
                // Redraws every row, because the matched position is not kept. This also runs when
                // no id matched.
                adapter.notifyDataSetChanged();
              }
            } else if (tag == 3) {
              // Tag 3 marks the matching task with isOrderNo true, which bind shows as a disabled,
              // completed button.
              if (tasks != null && tasks.size() > 0) {
                for (Object o : tasks) {
                  JSONObject obj = (JSONObject) o;
                  if (obj.getLong("id").intValue()
                      == Long.valueOf(data.toString()).intValue()) {
                    obj.put("isOrderNo", true);
                    break;
                  }
                }
                adapter.notifyDataSetChanged();
              }
            }
          }
        },
        tag);
  }

  @Override
  public void onErrorResponse(String msg, int tag) {
    // Failures outside the Result payload are only toasted. Nothing is retried, and the list stays
    // as it was.
    ToastUtil.show(getContext(), msg);
  }

  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    View view =
        LayoutInflater.from(getActivity()).inflate(R.layout.gift_task_fragment, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.task_list);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(linearLayoutManager);
    RefreshLayout refreshLayout = (RefreshLayout) view.findViewById(R.id.task_refresh_layout);
    RefreshHeader header = (RefreshHeader) view.findViewById(R.id.task_refresh_header);
    refreshLayout.setRefreshHeader(header);
    // 下拉刷新
    refreshLayout.setOnRefreshListener(
        new OnRefreshListener() {
          @RequiresApi(api = Build.VERSION_CODES.KITKAT)
          @Override
          public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // The spinner closes after AppConfig.refreshDelay whether or not the reload has
            // answered.
            refreshLayout.finishRefresh(AppConfig.refreshDelay);

            loadTasks();
          }
        });
    // 关闭加载更多
    refreshLayout.setEnableLoadMore(false);
    // The first load starts only after recyclerView and its layout manager are set, so the tag 1
    // reply can attach the adapter.
    loadTasks();
    return view;
  }

  @Override
  public void onDestroy() {
    this.adapter = null;
    super.onDestroy();
  }

  /**
   * Handles a task-row click. The row sets isSee before calling this. When isSee is true, a
   * full-screen ad is shown, and when it reports back, the watch is sent under tag 2. Otherwise
   * the task is submitted under tag 3. Both requests send "id,curDate", for example id 17 gives
   * "17," followed by curDate.
   */
  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  @Override
  public void onResult(JSONObject obj) {
    if (!clickLocked) {
      clickLocked = true;
      if (obj.getBooleanValue("isSee")) {
        int adBusinessType = obj.getIntValue("adBusinessType");
        String adAppIdStr;
        // A cache hit skips decoding. On a miss, the row's adAppId is decoded with AppConfig's
        // cached key and stored for this business type.
        if (adIdCache.containsKey(adBusinessType)) {
          adAppIdStr = adIdCache.get(adBusinessType);
        } else {
          String adAppId = obj.getString("adAppId");
          adAppIdStr = AdIdHelper.decode(adAppId, AppConfig.getCachedKey());
          adIdCache.put(adBusinessType, adAppIdStr);
        }
        String codeId = obj.getString("codeId");
        AdInfoDto adInfoDto = new AdInfoDto();
        adInfoDto.setAdAppId(adAppIdStr);
        adInfoDto.setAdBusinessType(adBusinessType);
        adInfoDto.setCodeId(codeId);
        AdDispatcher.showFullScreenAd(
            getActivity(),
            adInfoDto,
            new ResultCallback<JSONObject>() {
              @Override
              public void onResult(JSONObject obj2) {
                HttpClient.getInstance()
                    .requestWithTag(
                        getActivity(),
                        UrlBuilder.fullUrl("/cyad/api/b980c8316af7443eb3f1d16aa069876e"),
                        obj.getString("id") + "," + curDate,
                        GiftTaskFragment.this,
                        2);
              }
            });
        // Shown as soon as the ad is requested, without waiting for the ad's callback.
        ToastUtil.show(getContext(), "加载中...");
      } else {
        HttpClient.getInstance()
            .requestWithTag(
                getActivity(),
                UrlBuilder.fullUrl("/cyad/api/2411dcc304cd41af8fd05dc6e0bac6f0"),
                obj.getString("id") + "," + curDate,
                GiftTaskFragment.this,
                3);
      }
      // The Handler is bound to the current thread's looper, so the lock is cleared on that thread
      // after 1000 ms whatever the requests returned.
      new Handler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  clickLocked = false;
                }
              },
              1000);
    }
  }

  /**
   * Renders task row k of tasks at position k + 2, after the two header rows. The listener given
   * here is passed into every task row's bind.
   */
  private class TaskAdapter extends RecyclerView.Adapter {
    private Context context;

    private JSONArray tasks;
    private ResultCallback listener;
    private String title;

    public TaskAdapter(
        Context context, JSONArray tasks, ResultCallback listener, String title) {
      this.context = context;
      this.tasks = tasks;
      this.listener = listener;
      this.title = title;
    }

    // 前两项为头部
    @Override
    public int getItemCount() {
      // A null or empty array gives zero rows, headers included. Three tasks give five rows.
      return tasks != null && tasks.size() > 0 ? tasks.size() + 2 : 0;
    }

    @Override
    public int getItemViewType(int position) {
      // Type 0 is the level header, type 1 is the title header, and type 2 is a task row.
      // onCreateViewHolder picks the layout from these values.
      if (position == 0) {
        return 0;
      } else if (position == 1) {
        return 1;
      } else {
        return 2;
      }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      // Only task rows are bound, since headers get their text when created. For example, position
      // 4 maps to index 2, which is the last row when there are three tasks, so its divider is
      // hidden.
      if (holder instanceof TaskViewHolder) {
        int index = position - 2;
        ((TaskViewHolder) holder).bind((JSONObject) tasks.get(index), tasks.size() - 1 == index,
            listener);
      }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        @NonNull ViewGroup viewGroup, int viewType) {
      if (viewType == 0) {
        View view0 =
            LayoutInflater.from(context)
                .inflate(R.layout.gift_task_level_header, viewGroup, false);
        // A null title makes HeaderViewHolder skip the text lookup, so the level header layout
        // needs no title view.
        return new HeaderViewHolder(view0, null);
      } else if (viewType == 1) {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.gift_task_title, viewGroup, false);
        return new HeaderViewHolder(view, title);
      } else {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.gift_task_item, viewGroup, false);
        return new TaskViewHolder(view);
      }
    }
  }

  /**
   * Header text is set only in the constructor, so a header keeps the title it was created with.
   */
  private class HeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public HeaderViewHolder(@NonNull View itemView, String title) {
      super(itemView);
      if (!StringUtil.isEmpty(title)) {
        titleView = (TextView) itemView.findViewById(R.id.title);
        titleView.setText(title);
      }
    }
  }

  private class TaskViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView remarkView;
    private TextView priceView;
    private Button actionButton;
    private View dividerView;

    public TaskViewHolder(@NonNull View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.task_title);
      remarkView = (TextView) itemView.findViewById(R.id.task_remark);
      priceView = (TextView) itemView.findViewById(R.id.task_price);
      dividerView = itemView.findViewById(R.id.divider_view);
      actionButton = (Button) itemView.findViewById(R.id.task_action);
    }

    /**
     * Writes the title with progress, for example title "A", finishTimes 1 and times 3 give "A
     * (1/3)". It also writes the remark and the price with a 元 suffix. The divider is hidden on
     * the last row, and the button state follows isOrderNo.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void bind(
        JSONObject obj, boolean isLast, ResultCallback listener) {
      if (obj != null) {
        int finished = obj.getIntValue("finishTimes");
        int total = obj.getIntValue("times");

        boolean isOrdered = obj.getBooleanValue("isOrderNo");
        String times = " (" + finished + "/" + total + ")";
        titleView.setText(obj.getString("title") + times);
        remarkView.setText(obj.getString("remark"));
        priceView.setText(obj.getFloat("price") + "元");

        if (isLast) {
          dividerView.setVisibility(View.GONE);
        } else {
          dividerView.setVisibility(View.VISIBLE);
        }
        // A disabled button delivers no touch clicks, so a listener left from an earlier bind of
        // this recycled row does not fire.
        actionButton.setEnabled(!isOrdered);
        if (isOrdered) {
          actionButton.setText("已完成");
          Drawable drawable =
              getContext().getResources().getDrawable(R.drawable.gift_task_btn_unable);
          actionButton.setBackground(drawable);
        } else {
          Drawable drawable =
              getContext().getResources().getDrawable(R.drawable.gift_task_btn_able);
          actionButton.setBackground(drawable);
          // Once finished reaches total, the label changes to the claim text. Otherwise it is
          // the layout's text, set again for a recycled row.
          if (total <= finished) {
            actionButton.setText("领取奖励");
          } else {
            actionButton.setText("去完成");
          }
          actionButton.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // isSee stays true while finished is below total, which sends the click down the
                  // ad path. At 3/3 it is false, so the click submits the task. The flag is
                  // written into the row's own object, and that object is what onResult reads.
                  obj.put("isSee", total > finished);
                  listener.onResult(obj);
                }
              });
        }
      }
    }
  }
}
