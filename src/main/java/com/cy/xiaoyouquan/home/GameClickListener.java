/*
 * Callback that GameViewHolder fires with the tapped game's JSON row.
 */
package com.cy.xiaoyouquan.home;

import com.alibaba.fastjson.JSONObject;

public interface GameClickListener {

  void onGameClick(JSONObject jsonObject);
}
