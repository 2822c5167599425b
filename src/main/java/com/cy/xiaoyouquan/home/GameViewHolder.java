/*
 * Binds one game row from a JSON array position and sends taps on the row or its text views to the
 * GameClickListener with that row's object. bind must run before any tap, because onClick uses the
 * listener and item that bind stores.
 */
package com.cy.xiaoyouquan.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.bumptech.glide.Glide;
import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.util.AppActions;

class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  private TextView nameView;
  private TextView sloganView;
  private TextView endTimeView;
  private TextView amountView;
  private ImageView iconView;
  private JSONObject gameItem;
  private GameClickListener listener;

  public GameViewHolder(@NonNull View itemView) {
    super(itemView);
    nameView = (TextView) itemView.findViewById(R.id.game_name);
    endTimeView = (TextView) itemView.findViewById(R.id.end_time);
    sloganView = (TextView) itemView.findViewById(R.id.slogan);
    amountView = (TextView) itemView.findViewById(R.id.amount);
    iconView = (ImageView) itemView.findViewById(R.id.icon);
  }

  public void bind(GameClickListener clickListener, JSONArray datas, int position) {
    // An empty array, a negative position or a null row returns early and leaves the views showing
    // any earlier binding.
    if (datas == null || datas.size() <= 0 || position <= -1) {
      return;
    }
    gameItem = datas.getJSONObject(position);
    if (gameItem == null) {
      return;
    }
    this.listener = clickListener;
    // For example, name "X" with period "12" gives "X-12期", and an empty period gives just "X".
    nameView.setText(
        gameItem.getString("name")
            + (!TextUtils.isEmpty(gameItem.getString("period"))
                ? "-" + gameItem.getString("period") + "期"
                : ""));
    String amount = gameItem.getString("amount").toString();
    amount = AppActions.trimTrailingZeros(amount);
    amountView.setText("+" + amount + "元");
    // A null endTime shows only the label.
    endTimeView.setText(
        "结束时间：" + (gameItem.getString("endTime") != null ? gameItem.getString("endTime") : ""));
    sloganView.setText(gameItem.getString("slogan"));

    Glide.with(itemView).load(gameItem.getString("iconPath")).centerCrop().into(iconView);
    // The holder is the listener for the row and all four text views, so every one of them leads
    // to the same onGameClick.
    itemView.setOnClickListener(this);
    nameView.setOnClickListener(this);
    amountView.setOnClickListener(this);
    endTimeView.setOnClickListener(this);
    sloganView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    listener.onGameClick(gameItem);
  }
}
