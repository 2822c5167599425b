/*
 * Pairs a drawable resource with a title for one menu row; buildItems returns the seven rows in
 * display order. MineFragment.onItemClick picks each row's action by comparing the icon resource.
 */
package com.cy.xiaoyouquan.mine;

import androidx.annotation.DrawableRes;

import com.cy.xiaoyouquan.R;

import java.util.ArrayList;
import java.util.List;

public class MineItem {

    @DrawableRes
    private int iconRes;

    private String title;

    public MineItem(@DrawableRes int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    /**
     * Returns a new list on each call; order here is screen order, and the icons must match the
     * branches in MineFragment.onItemClick.
     */
    public static List<MineItem> buildItems(){
        List<MineItem> items = new ArrayList<>();
        items.add(new MineItem(R.drawable.order_icon_mywallet,"提现"));
        items.add(new MineItem(R.drawable.order_icon_mywallet_bill,"账单"));
        items.add(new MineItem(R.drawable.order_icon_myjoin,"我的邀请"));
        items.add(new MineItem(R.drawable.order_icon_myversion,"检查更新"));
        items.add(new MineItem(R.drawable.order_icon_aboutus,"关于我们"));
        items.add(new MineItem(R.drawable.order_icon_service,"客服"));
        items.add(new MineItem(R.drawable.order_icon_exit,"退出登录"));
        return items;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
