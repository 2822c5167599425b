/*
 * Drives the home game list and the game detail screen from the app's start, checking tabs, paging
 * with ad rows, the detail's task groups and status, and the download button's states. start puts
 * an HttpClient subclass into the client's singleton field before the app launches; it records
 * each URL whose reply the app has handled, so the tests can assert which pages were asked for.
 * until moves the main looper clock 50 ms at a time while waiting, so tap locks, interstitials and
 * download polling advance with it. The tall h1000dp screen lets the first five rows be laid out
 * for getChildAt.
 */
package com.cy.xiaoyouquan;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.xiaoyouquan.activity.MainActivity;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.net.HttpClient;
import com.cy.xiaoyouquan.page.home.activity.HomeGameDetailActivity;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home games list and the game detail screen, from the app's start. */
@Config(qualifiers = "h1000dp")
public class HomeGamesTest extends AppTestBase {
    /**
     * The game-list URL up to the type id; the tests append the type id and a page number, such as
     * "1&pageNo=3".
     */
    private static final String PAGE = "http://127.0.0.1:18080/cyad/api/gamePage?gameTypeId=";
    /** Backend calls whose replies the app has handled. */
    private final List<String> urls = new ArrayList<>();
    /**
     * Set by start, and used by openDetail to take the intents main starts.
     */
    private MainActivity main;

    @Test
    public void homeListShowsTypesPagesAndLoadsMoreUntilTheLastPage() throws Exception {
        start();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        RecyclerView list = main.findViewById(R.id.home_list);
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // The first tab's first page is loaded at start: ten games and no ad row.
        assertEquals(3, tabs.getTabCount());
        assertEquals("手游 休闲小游戏 棋牌", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(AppDriver.visibleText(list).startsWith("王者征途\n新区开服，注册即送VIP\n结束时间：2099-01-01 23:59:59\n+3元\n仙剑奇缘-2期\n"));

        // The second tab asks for type 2, page 1, and shows five games; going back to the first
        // tab shows its ten again.
        tapTab(tabs, 1);
        until(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(urls.contains(PAGE + "2&pageNo=1"));
        assertTrue(AppDriver.visibleText(list).startsWith("消消乐大师\n休闲小游戏，玩满10分钟即可\n结束时间：2099-12-31 23:59:59\n+1.5元"));
        tapTab(tabs, 0);
        until(() -> list.getAdapter().getItemCount() == 10);

        // pages 2 and 3 are appended, each with a native ad; page 3 is the last
        assertTrue(refresh.autoLoadMore());
        // Page 2 brings ten games and one ad, 10 + 10 + 1 = 21; page 3 brings three games and one
        // ad, 21 + 3 + 1 = 25.
        until(() -> list.getAdapter().getItemCount() == 21 && refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoLoadMore());
        until(() -> list.getAdapter().getItemCount() == 25 && refresh.getState() == RefreshState.None);
        // Any view type other than 0 counts as an ad row, and there are two, one from each
        // appended page.
        int ads = 0;
        for (int i = 0; i < 25; i++) {
            ads += list.getAdapter().getItemViewType(i) != 0 ? 1 : 0;
        }
        assertEquals(2, ads);
        assertTrue(urls.contains(PAGE + "1&pageNo=3"));
        // Page 3 was the last, so a further load-more does not start and page 4 is never
        // requested.
        assertFalse(refresh.autoLoadMore());
        assertFalse(urls.contains(PAGE + "1&pageNo=4"));

        urls.clear();
        // After the record is cleared, a refresh asks for type 1, page 1 first and goes back to
        // ten rows.
        assertTrue(refresh.autoRefresh());
        until(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(PAGE + "1&pageNo=1", urls.get(0));
    }

    @Test
    public void gameDetailShowsGroupsStatusAndDownloadStates() throws Exception {
        // The game's package and a launcher activity are installed, so the detail screen can
        // launch the game with 继续试玩.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.demo.game1001";
        shadowOf(context().getPackageManager()).installPackage(info);
        ComponentName game = new ComponentName("com.demo.game1001", "com.demo.game1001.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(game, filter);
        start();
        RecyclerView list = main.findViewById(R.id.home_list);
        View row = list.getChildAt(0);
        // A double tap within 500 ms starts the detail screen once, after the interstitial.
        row.performClick();
        row.performClick();
        HomeGameDetailActivity detail = openDetail().get();
        assertNull("second tap within 500 ms", shadowOf(main).getNextStartedActivity());
        assertEquals("游戏详情", detail.getTitle());
        // The detail loads over the network; the screen is read only once the VIP number and the
        // name have arrived.
        until(() -> text(detail, R.id.view_vip).equals("VIP:8827361") && text(detail, R.id.view_name).equals("王者征途"));
        String screen = AppDriver.visibleText(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("王者征途\n80.0MB\n3\n3\n已绑定账号：8827361\n刷新\nVIP:8827361\n温馨提示：老账号"));
        assertTrue(screen, screen.contains("新手任务\n进阶任务\n注册后三天内完成，奖励自动到账\n1\n注册并创建角色\n+1元\n2\n角色等级达到20级\n+2元\n"));
        RecyclerView subs = detail.findViewById(R.id.view_recycler);
        // The first two sub-tasks draw their rewards in two different colours.
        assertEquals(0xff999999, ((TextView) subs.getChildAt(0).findViewById(R.id.view_reward)).getCurrentTextColor());
        assertEquals(0xffe53935, ((TextView) subs.getChildAt(1).findViewById(R.id.view_reward)).getCurrentTextColor());
        // The card's second tab switches the list to the 进阶任务 group and its description.
        tapTab(detail.findViewById(R.id.view_card_tab), 1);
        until(() -> AppDriver.visibleText(subs).equals("1\n角色等级达到50级\n+5元\n2\n战力突破10万\n+10元"));
        assertEquals("七天内完成，逾期不计", text(detail, R.id.view_description));
        ((SmartRefreshLayout) detail.findViewById(R.id.view_refresh_layout)).autoRefresh();
        // A pull-to-refresh reloads the detail and brings back the first group's description.
        until(() -> text(detail, R.id.view_description).equals("注册后三天内完成，奖励自动到账"));
        // The refresh button asks for the game's status with isClick=true.
        detail.findViewById(R.id.view_refresh).performClick();
        until(() -> urls.contains("http://127.0.0.1:18080/cyad/api/gameStatus?gameId=1001&isClick=true"));

        TextView play = detail.findViewById(R.id.btn_play);
        assertEquals(View.VISIBLE + " 继续试玩", play.getVisibility() + " " + play.getText());
        play.performClick();
        until(() -> true);
        // The play button launches the installed game's launcher activity.
        assertEquals(game, shadowOf(detail).getNextStartedActivity().getComponent());

        TextView download = detail.findViewById(R.id.btn_download);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        download.performClick();
        // Each step sets the download's status to a DownloadManager code, 1 pending, 2 running, 4
        // paused, 16 failed or 8 successful, with 40 of 100 bytes, and waits for the button text;
        // 40 of 100 shows as 40%.
        for (String state : new String[]{"1 正在加载...", "2 下载中 40%", "4 下载暂停", "16 下载失败", "8 安装中"}) {
            if (state.startsWith("8")) {
                download.performClick(); // after the failure: prepare drops it, a new download starts
            }
            // The download id is stored in the downloads preferences under the APK's URL, so each
            // step reads the id of the request currently in use.
            long id = detail.getSharedPreferences("downloads", Context.MODE_PRIVATE).getLong("http://127.0.0.1:18080/apk/game1001.apk", -1);
            DownloadManager.Request request = downloads.getRequest(id);
            shadowOf(request).setTotalSize(100);
            shadowOf(request).setBytesSoFar(40);
            shadowOf(request).setStatus(Integer.parseInt(state.split(" ")[0]));
            until(() -> state.endsWith(download.getText().toString()));
        }
        // The shadow holds one request at the end, and the successful download starts an activity
        // for the APK's package-archive MIME type.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("application/vnd.android.package-archive", shadowOf(detail).getNextStartedActivity().getType());

        row.performClick(); // the polls moved the clock past the 500 ms lock
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
    }

    @Test
    public void statusTipsFullGameReloadAndEndedGame() throws Exception {
        start();
        RecyclerView list = main.findViewById(R.id.home_list);
        // The fifth row is a full game: the detail intent carries isFull, and with no account
        // found the status message is shown and the VIP and download areas are hidden.
        list.getChildAt(4).performClick();
        ActivityController<HomeGameDetailActivity> controller = openDetail();
        HomeGameDetailActivity detail = controller.get();
        assertTrue(detail.getIntent().getBooleanExtra("isFull", false));
        until(() -> text(detail, R.id.view_message).equals("未检测到账号，请下载注册后点击刷新"));
        assertEquals(0xffe53935, ((TextView) detail.findViewById(R.id.view_message)).getCurrentTextColor());
        assertEquals(View.GONE, detail.findViewById(R.id.view_vip).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_down).getVisibility());
        assertTrue(text(detail, R.id.view_info).contains("请一定在“应用商店或官方下载安装”"));
        urls.clear();
        // Leaving the full game's detail makes the home list ask for type 1, page 1 again.
        detail.onBackPressed();
        controller.pause().stop().destroy();
        until(() -> urls.contains(PAGE + "1&pageNo=1"));

        // The fifth game of the second tab has ended: its detail finishes itself with a toast.
        tapTab(main.findViewById(R.id.tab_layout), 1);
        until(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() == 5);
        list.getChildAt(4).performClick();
        HomeGameDetailActivity ended = openDetail().get();
        until(ended::isFinishing);
        assertEquals("游戏过期或者不存在。", ShadowToast.getTextOfLatestToast());
    }

    private void start() throws Exception {
        Field field = HttpClient.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Wraps each listener so the app's listener runs first and the URL is recorded after it,
        // so a wait on urls ends only after the app has handled that reply; error replies are not
        // recorded.
        field.set(null, new HttpClient() {
            @Override
            public void requestWithTag(Context c, String url, String body, ResponseListener l, int tag) {
                super.requestWithTag(c, url, body, new ResponseListener() {
                    public void onResponse(String reply, int t) {
                        l.onResponse(reply, t);
                        urls.add(url);
                    }

                    public void onErrorResponse(String message, int t) {
                        l.onErrorResponse(message, t);
                    }
                }, tag);
            }
        });
        main = phone.runToMain(null);
        // The tests tap up to the fifth laid-out row, so start waits until at least five rows are
        // on screen.
        until(() -> ((RecyclerView) main.findViewById(R.id.home_list)).getChildCount() >= 5);
    }

    /** Waits for the interstitial to close and starts the detail screen with the intent asked for. */
    private ActivityController<HomeGameDetailActivity> openDetail() {
        // Waits out the interstitial, checks that the intent targets the detail screen with the
        // title 游戏详情, and builds that screen from the same intent, brought up through setup.
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeGameDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("游戏详情", intent.getStringExtra("actionBarTitle"));
        return Robolectric.buildActivity(HomeGameDetailActivity.class, intent).setup();
    }

    private static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static void tapTab(TabLayout tabs, int index) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock 50 ms a step, until the condition holds (10 s at most). */
    private static void until(BooleanSupplier condition) {
        // Each pass moves the clock 50 ms before checking, so the condition always sees the
        // effects of elapsed time; the wait gives up after 10000 ms and the assertion fails.
        assertTrue(AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, 10000));
    }
}
