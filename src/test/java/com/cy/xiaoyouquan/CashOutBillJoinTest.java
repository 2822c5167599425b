/*
 * Drives the cash-out, bill and invitee screens from the app's start through the mine tab and
 * checks what the user sees against the data the local BackendServer serves. The main field lets
 * openMineRow launch the app and reach the mine tab once per test, then open further rows from the
 * same list. The helpers bind list rows into fresh view holders to read them, advance the main
 * looper clock past the app's one-second tap locks, and wait for a dialog or a toast. The tests
 * cover product choice, the account dialogs, the balance and task checks, and paged lists with ad
 * rows, including a first page refused for a missing token.
 */
package com.cy.xiaoyouquan;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.cy.xiaoyouquan.activity.MainActivity;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.feed.FeedFragment;
import com.cy.xiaoyouquan.net.HttpClient;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.BackendServer;

import static com.cy.xiaoyouquan.AppDriver.dialog;
import static com.cy.xiaoyouquan.AppDriver.idleUntil;
import static com.cy.xiaoyouquan.AppDriver.visibleText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CashOutBillJoinTest extends AppTestBase {
    /**
     * Null until a test first reaches the mine tab; openWithFirstPageRefused sets it itself, so
     * the openMineRow call it makes skips the launch and goes straight to the row.
     */
    private MainActivity main;

    /** From the start, the mine tab, then its row (1 提现, 2 账单, 3 我的邀请); returns the screen opened. */
    private Activity openMineRow(int row) throws Exception {
        // Only the first call in a test launches the app and taps the mine tab; later calls reuse
        // main, which is why a screen must be finished before the next row is opened.
        if (main == null) {
            main = phone.runToMain(null);
            main.findViewById(R.id.mine).performClick();
        }
        // getChildCount() > row means the wanted row is laid out; for example, row 2 needs at
        // least three children before getChildAt(2) can be clicked.
        idleUntil(() -> main.findViewById(R.id.mine_item_list) != null
                && ((RecyclerView) main.findViewById(R.id.mine_item_list)).getChildCount() > row, 3000);
        ((RecyclerView) main.findViewById(R.id.mine_item_list)).getChildAt(row).performClick();
        // Half a second of looper time lets the click's queued work start the next screen, and
        // phone.follow() then returns that screen.
        later(500);
        return phone.follow();
    }

    /**
     * Moves the Robolectric main looper's clock forward by ms and runs whatever falls due, so the
     * app's timed locks and delays pass without real waiting.
     */
    private static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tapInDialog(int id) {
        dialog().findViewById(id).performClick();
        // The condition holds at once, so this call only gives the looper a turn to run what the
        // tap queued, without waiting for any particular state.
        idleUntil(() -> true, 0);
    }

    /** Row i of a list as it is bound: its text, and for a bill the price colour. */
    private static String row(RecyclerView list, int i) {
        // Creating and binding a new holder reads position i even when it is scrolled out of view,
        // so rows past the screen can be checked.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        TextView price = holder.itemView.findViewById(R.id.priceText);
        // Rows without priceText get no suffix; a price drawn in the green colour gets " green"
        // and any other colour gets " red". For example, a cash-out bill of 10 in green ends in
        // "10 green".
        String color = price == null ? "" : price.getCurrentTextColor() == list.getContext().getColor(R.color.green) ? " green" : " red";
        return visibleText(holder.itemView).replace("\n", " ").trim() + color;
    }

    private static boolean selected(RecyclerView grid, int i) {
        TextView price = grid.getChildAt(i).findViewById(R.id.tv_item_price);
        // The selected product is the one whose price uses mainBlue; the item at i must already be
        // laid out, or getChildAt returns null.
        return price.getCurrentTextColor() == grid.getContext().getColor(R.color.mainBlue);
    }

    /** Taps 提现 (after the one-second lock of an earlier tap) and waits for a dialog or a toast. */
    private static void tapCashOut(Activity a) {
        // One second first, so the lock left by an earlier 提现 tap has run out; the toast record is
        // cleared so that only a toast from this tap can end the wait.
        later(1000);
        ShadowToast.reset();
        a.findViewById(R.id.btn_confirm_cash_out).performClick();
        idleUntil(() -> dialog() != null || ShadowToast.getTextOfLatestToast() != null, 5000);
    }

    @Test
    public void cashOutFromProductChoiceToReloadedBalanceAndBillRow() throws Exception {
        Activity a = openMineRow(1);
        // The balance from the data file, 25.5, must load before anything is tapped; the amount
        // shown to cash out starts at 0.
        assertTrue(idleUntil(() -> "25.5".equals(text(a, R.id.tv_price)), 5000));
        assertEquals("0", text(a, R.id.tv_cash_out_price));
        RecyclerView grid = a.findViewById(R.id.rv_product_list);
        assertEquals(3, grid.getChildCount());
        assertTrue(visibleText(grid).startsWith("10元\n新人专享"));
        // The first product is selected when the grid loads, and selection moves with each tap and
        // can move back.
        assertTrue(selected(grid, 0));
        grid.getChildAt(1).performClick();
        assertTrue(idleUntil(() -> selected(grid, 1), 1000));
        assertFalse(selected(grid, 0));
        grid.getChildAt(0).performClick();
        assertTrue(idleUntil(() -> selected(grid, 0), 1000));

        // The data file stores no payment account, so 提现 opens the input dialog rather than the
        // confirm dialog.
        tapCashOut(a);
        String input = visibleText(dialog().getWindow().getDecorView());
        assertTrue(input, input.startsWith("广告\n请输入支付宝账号"));
        ((EditText) dialog().findViewById(R.id.et_name)).setText("张三");
        ((EditText) dialog().findViewById(R.id.et_account)).setText("zs@example.com");
        tapInDialog(R.id.btn_continue);
        String confirm = visibleText(dialog().getWindow().getDecorView());
        assertEquals("广告\n请确认收款账号\n收款人：张三\n支付宝账号：zs@example.com\n关闭\n继续", confirm);
        // Within a second of the 提现 tap, 继续 sends nothing; later, two quick taps send one cash-out.
        tapInDialog(R.id.btn_continue);
        // The dialog is still showing because the tap inside the lock sent nothing.
        assertTrue(dialog() != null);
        later(1000);
        View go = dialog().findViewById(R.id.btn_continue);
        // Both clicks land within the lock window after the first one, so only one cash-out
        // request should go out.
        go.performClick();
        go.performClick();
        // 25.5 minus the 10 of the first product gives the reloaded balance of 15.5, and the
        // confirm dialog is gone.
        assertTrue(idleUntil(() -> "15.5".equals(text(a, R.id.tv_price)), 5000));
        assertEquals("提现成功，等待20秒后刷新查询", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        assertEquals("10", text(a, R.id.tv_cash_out_price));

        // Finishing the cash-out screen brings main back on top, so openMineRow can tap the next
        // row without relaunching.
        a.finish();
        RecyclerView bills = openMineRow(2).findViewById(R.id.billRecyclerView);
        assertTrue(idleUntil(() -> bills.getAdapter().getItemCount() == 11, 5000));
        // The new cash-out bill heads the list as 审核中 with a green price; the data file's own
        // newest bill follows it.
        assertTrue(row(bills, 0), row(bills, 0).matches("类型：提现 状态：审核中 时间：20\\S+ \\S+ 10 green"));
        assertTrue(row(bills, 1), row(bills, 1).contains("2024-05-11"));
    }

    /** Opens a mine row while the backend refuses the app's token; the first page fails. */
    private Activity openWithFirstPageRefused(int row) throws Exception {
        main = phone.runToMain(null);
        main.findViewById(R.id.mine).performClick();
        // With no token, the first page request is refused and the app shows 请重新登录; the token is
        // then put back from the logged-in member so later pulls succeed.
        HttpClient.getInstance().setToken(null);
        Activity a = openMineRow(row);
        assertTrue(idleUntil(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        HttpClient.getInstance().setToken(AppConfig.getLoginMember().getToken());
        return a;
    }

    /** Pulls up with no page loaded (asks nothing), then down: page 1 arrives. */
    private static void pullUpThenDown(RecyclerView list, RefreshLayout refresh) {
        // With no page loaded, loading more starts but asks for nothing, so the list is still
        // empty after two seconds; only the refresh that follows fetches page 1.
        assertTrue(refresh.autoLoadMore());
        later(2000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(refresh.autoRefresh());
    }

    @Test
    public void billListPagesWithAdsAndRefreshes() throws Exception {
        Activity a = openWithFirstPageRefused(2);
        RecyclerView list = a.findViewById(R.id.billRecyclerView);
        RefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        pullUpThenDown(list, refresh);
        // Eleven rows are ten bills plus one ad, which sits at position 4.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 11, 5000));
        assertEquals("类型：游戏奖励 状态：已到账 时间：2024-05-11 18:27:33 +3.9 red", row(list, 0));
        assertEquals("广告", row(list, 4));
        assertEquals("类型：提现 状态：已打款 时间：2024-05-06 10:00:00 10 green", row(list, 6));

        refresh.autoLoadMore();
        // Page 2 adds three rows, one of them an ad at position 10.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 14, 5000));
        assertEquals("广告", row(list, 10));
        assertEquals("类型：福利任务 状态：已到账 时间：2024-05-01 09:12:30 +0.3 red", row(list, 13));
        later(1000);
        // After the last page has loaded, a further load-more does not start.
        assertFalse(refresh.autoLoadMore());

        refresh.autoRefresh();
        // Right after a refresh the list has 10 rows and position 4 is a bill, not an ad.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertEquals("类型：福利任务 状态：已到账 时间：2024-05-07 07:55:23 +1 red", row(list, 4));
    }

    @Test
    public void inviteesListPagesWithAdsAndRefreshes() throws Exception {
        Activity a = openWithFirstPageRefused(3);
        RecyclerView list = a.findViewById(R.id.rv_list);
        RefreshLayout refresh = a.findViewById(R.id.srl_join_container);
        pullUpThenDown(list, refresh);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 11, 5000));
        assertEquals("用户ID：20109 加入时间：2024-06-28 17:03:00 +0.5", row(list, 0));
        assertEquals("广告", row(list, 4));

        refresh.autoLoadMore();
        // For invitees, page 2 adds four rows, including an ad at position 10.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 15, 5000));
        assertEquals("广告", row(list, 10));
        assertEquals("用户ID：20100 加入时间：2024-05-01 08:00:00 +1", row(list, 14));
        later(1000);
        assertFalse(refresh.autoLoadMore());

        refresh.autoRefresh();
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertEquals("用户ID：20110 加入时间：2024-06-03 18:10:00 +2", row(list, 4));

        // A refresh of 10 rows asks for an ad; a second refresh, answered with 3 rows before the
        // ad comes, leaves the late ad out of the short list.
        ResponseListener screen = (ResponseListener) a;
        // The screen is fed replies with tag 1 directly; the 3-row reply arrives before the ad
        // requested for the 10-row reply, and running the queued work afterwards still leaves 3
        // rows.
        screen.onResponse(invitees(10), 1);
        screen.onResponse(invitees(3), 1);
        later(0);
        assertEquals(3, list.getAdapter().getItemCount());

        // Leaving the screen destroys its ads: dismissing one afterwards changes nothing.
        screen.onResponse(invitees(10), 1);
        // A fresh 10-row reply again gets its ad, which is bound at position 4 to reach the ad's
        // view inside ad_container.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 11, 5000));
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(4));
        list.getAdapter().bindViewHolder(holder, 4);
        View ad = ((ViewGroup) holder.itemView.findViewById(R.id.ad_container)).getChildAt(0);
        // The long click on the ad after the screen is closed must leave all 11 rows in place.
        phone.close(a);
        ad.performLongClick();
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /** The backend's reply of a page 1 of n invitees. */
    private static String invitees(int n) {
        // Builds a reply with status 1 and a single page of n invitees, numbered from 30000 with
        // the same time and amount, so no further page exists.
        JSONArray rows = new JSONArray();
        for (int i = 0; i < n; i++) {
            rows.add(new JSONObject().fluentPut("id", 30000 + i).fluentPut("addTime", "2024-07-01 10:00:00").fluentPut("money", 1));
        }
        JSONObject page = new JSONObject().fluentPut("pageNo", 1).fluentPut("pageSize", 10).fluentPut("totalPage", 1).fluentPut("datas", rows);
        return new JSONObject().fluentPut("status", 1).fluentPut("data", page).toJSONString();
    }

    @Test
    public void cashOutBranches() throws Exception {
        // A stored account, a balance of 5, and products of 1, 10, 30 (5 games) and 2 (2 videos).
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile())), "UTF-8"), Feature.OrderedField);
        data.getJSONObject("member").fluentPut("balance", 5).fluentPut("aliPayName", "李四").fluentPut("aliPayAccount", "ls@example.com");
        data.put("cashOutConfigs", JSON.parseArray("[{id:1,price:1,description:'a'},{id:2,price:10,description:'b'},"
                + "{id:3,price:30,description:'c',gameTimes:5},{id:4,price:2,description:'d',videoTimes:2}]"));
        // The server is restarted on the same port 18080 with the edited copy, so the app reaches
        // it without any change to its settings; the copy is deleted when the JVM exits.
        File file = File.createTempFile("cash", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes("UTF-8"));
        server.stop();
        server = BackendServer.start(18080, file.getPath());

        Activity a = openMineRow(1);
        // The balance of 5 from the edited data must load before the grid is used.
        assertTrue(idleUntil(() -> "5".equals(text(a, R.id.tv_price)), 5000));
        RecyclerView grid = a.findViewById(R.id.rv_product_list);

        // Stored account: the confirm dialog at once, with 重新绑定, which forgets it and reloads.
        tapCashOut(a);
        assertEquals("广告\n请确认收款账号\n收款人：李四\n支付宝账号：ls@example.com\n关闭\n重新绑定\n继续",
                visibleText(dialog().getWindow().getDecorView()));
        // A reload puts a new adapter on the grid, so a change of adapter identity shows that 重新绑定
        // reloaded the info.
        RecyclerView.Adapter before = grid.getAdapter();
        tapInDialog(R.id.btn_rebind);
        assertNull(dialog());
        assertTrue(idleUntil(() -> grid.getAdapter() != before, 5000));
        tapCashOut(a);
        assertTrue(visibleText(dialog().getWindow().getDecorView()).contains("请输入支付宝账号"));
        ((EditText) dialog().findViewById(R.id.et_name)).setText("李四");
        // With only the name filled in, 继续 shows 请输入账号信息 and keeps the input dialog open.
        tapInDialog(R.id.btn_continue);
        assertEquals("请输入账号信息", ShadowToast.getTextOfLatestToast());
        assertTrue(visibleText(dialog().getWindow().getDecorView()).contains("请输入支付宝账号"));
        tapInDialog(R.id.btn_close);

        // A price above the balance.
        grid.getChildAt(1).performClick();
        tapCashOut(a);
        assertEquals("余额不足，请返回首页继续做任务", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        // Pull to refresh reloads the info; the new list selects the first product again.
        ((RefreshLayout) a.findViewById(R.id.srl_container)).autoRefresh();
        assertTrue(idleUntil(() -> selected(grid, 0) && !selected(grid, 1), 5000));

        // Missing videos, then missing games: the tasks-required dialog; 开始 closes the screen
        // and opens the second tab.
        grid.getChildAt(3).performClick();
        tapCashOut(a);
        assertEquals("广告\n还需完成2个福利视频\n提现金额：\n2\n关闭\n开始", visibleText(dialog().getWindow().getDecorView()));
        tapInDialog(R.id.btn_tasks_close);
        assertNull(dialog());
        // The third product shows the tasks dialog even though its 30 exceeds the balance of 5, so
        // missing tasks are reported ahead of the balance check.
        grid.getChildAt(2).performClick();
        tapCashOut(a);
        assertEquals("广告\n还需完成3个游戏任务\n提现金额：\n30\n关闭\n开始", visibleText(dialog().getWindow().getDecorView()));
        tapInDialog(R.id.btn_start);
        assertTrue(a.isFinishing());
        // After 开始 finishes the screen, a short wait lets main switch to its second tab, which
        // holds FeedFragment.
        later(50);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FeedFragment);
    }
}
