/*
 * Feeds a RecyclerView from a Page of game rows and splices native express ads into that page's
 * data. When setPage gets page 2 or 3, it asks AdDispatcher for one ad with this adapter as
 * callback. onResult inserts each arriving ad into the data list and redraws. AdDispatcher decides
 * each row's view type, where 0 is a game row, and it creates and binds the ad rows. release
 * destroys the loaded ads and drops context, page and listener, and any ad arriving after that is
 * destroyed at once.
 */
package com.cy.xiaoyouquan.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.ads2.AdDispatcher;
import com.cy.xiaoyouquan.adtype.AdPosition;
import com.cy.xiaoyouquan.callback.ResultCallback;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.model.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GameListAdapter extends RecyclerView.Adapter
    implements ResultCallback<TTNativeExpressAd> {

  /**
   * Ads loaded so far, in arrival order. Its size feeds the insert index, and clearAds destroys
   * each entry.
   */
  private List<TTNativeExpressAd> adList = new ArrayList<>();
  private Context context;
  private GameClickListener clickListener;
  private Page page;
  private AdInfoDto adInfo;
  /**
   * Keyed weakly by holder, so entries for holders that are no longer referenced can drop out. The
   * map is handed to AdDispatcher.bindNativeAd.
   */
  private Map<RecyclerView.ViewHolder, TTAppDownloadListener> downloadListeners;

  public GameListAdapter(Context context, GameClickListener clickListener) {
    this.context = context;
    this.clickListener = clickListener;
    this.downloadListeners = new WeakHashMap<>();
    this.adInfo = AdInfoDto.map().get(AdPosition.home_game_list.getPositionId());
  }

  /**
   * Destroys every ad and starts fresh collections, so insert positions count from zero ads again.
   */
  private void clearAds() {
    for (TTNativeExpressAd item : adList) {
      if (item != null) {
        item.destroy();
      }
    }
    this.adList = new ArrayList<>();
    this.downloadListeners = new WeakHashMap<>();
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
      if (page != null) {
        // 广告插在前几页数据的末尾, after the earlier ads (adList.size() - 1) among those rows
        int index = (page.getPageNo() - 1) * page.getPageSize() + adList.size() - 1;
        if (index <= page.getDatas().size() - 1) {
          page.getDatas().add(index, ad);
        }
      }
    }
    notifyDataSetChanged();
  }

  public void setPage(Page page) {
    this.page = page;
    // For pages 2 and 3 the redraw waits for onResult, which redraws even when the ad is null.
    // Page 1 drops earlier ads first, and any other page just redraws.
    if (page != null && (page.getPageNo() == 2 || page.getPageNo() == 3)) {
      AdDispatcher.loadNativeExpressAd((Activity) context, adInfo, this);
    } else {
      if (page.getPageNo() == 1) {
        clearAds();
      }
      notifyDataSetChanged();
    }
  }

  public void release() {
    clearAds();
    this.context = null;
    this.page = null;
    this.clickListener = null;
  }

  @Override
  public int getItemCount() {
    return page != null && page.getDatas() != null ? page.getDatas().size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    // The view type comes from AdDispatcher for the row at this position. onCreateViewHolder
    // treats 0 as a game row and any other value as an ad row.
    return AdDispatcher.resolveViewType(adInfo, page.getDatas(), position);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof GameViewHolder) {
      ((GameViewHolder) holder).bind(clickListener, page.getDatas(), position);
    } else {
      AdDispatcher.bindNativeAd(context, adInfo, holder, downloadListeners, this, page.getDatas(), position);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
      @NonNull ViewGroup viewGroup, int viewType) {
    if (viewType == 0) {
      View itemView =
          LayoutInflater.from(context).inflate(R.layout.game_item, viewGroup, false);
      return new GameViewHolder(itemView);
    } else {
      return AdDispatcher.createNativeHolder(context, adInfo, viewGroup);
    }
  }
}
