/*
 * Checks the feed tab and the gift tasks tab from the app's start, with openTab tapping a tab and
 * waiting until its list holds a given number of rows. The feed test checks the ad row among
 * items, an item that opens through a chooser over a VIEW intent, and an item that opens in the
 * app's web screen after an interstitial, with a 500 ms tap lock. The gift tests check watch
 * counts, the 1000 ms tap lock, one claim per task, a reload when the stored date is old, and a
 * claim refused before a task is done. The api helper sends its own request through the app's
 * HttpClient to read the backend's state after a claim.
 */
package com.cy.xiaoyouquan;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cy.xiaoyouquan.activity.MainActivity;
import com.cy.xiaoyouquan.ads.AdLoader;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.gifttask.GiftTaskFragment;
import com.cy.xiaoyouquan.net.HttpClient;
import com.cy.xiaoyouquan.net.UrlBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed tab (运势) and the gift tasks tab (福利), from the start against the backend stand-in. */
public class FeedGiftTest extends AppTestBase {

    @Test
    public void feedListsItemsWithAdRowAndOpensTappedItemAfterInterstitial() throws Exception {
        // Thirteen rows are the feed items together with one ad row.
        MainActivity main = openTab(R.id.second, R.id.recyclerView, 13);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        String text = AppDriver.visibleText(main.findViewById(R.id.main_container));
        assertTrue(text, text.startsWith("广告\n今日运势\n看看今天的财运和桃花\n12.8万人已测\n星座配对"));

        // Scrolling to 5 lays out rows 3 to 5, so findViewHolderForAdapterPosition can return
        // them.
        list.scrollToPosition(5);
        AppDriver.idleUntil(() -> list.findViewHolderForAdapterPosition(5) != null, 2000);
        assertTrue(rowText(list, 3).startsWith("周公解梦"));
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof AdLoader.AdViewHolder);
        assertEquals("广告", rowText(list, 4));
        assertTrue(rowText(list, 5).startsWith("生肖运程"));

        // isBrowserOpen: a chooser over the VIEW intent, once a browser is there to take it
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // A browser activity that takes http VIEW intents is registered; tapping row 3 then starts
        // a chooser wrapping a VIEW intent for that item's page on the local server.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, filter);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:18080/feed/4.html", view.getDataString());
        // Half a second lets the feed's tap lock run out before the next tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        // two taps within 500 ms: the interstitial first, then one web page
        list.scrollToPosition(0);
        AppDriver.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Nothing starts at once, because the interstitial runs first; after it, exactly one
        // activity has started, the web screen titled with the item's name.
        assertNull(shadowOf(main).peekNextStartedActivity());
        AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        View web = phone.follow().findViewById(android.R.id.content);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("今日运势", phone.top().getTitle());
        // The WebView is the first child of the content view, and its last loaded URL is row 0's
        // page.
        WebView page = (WebView) ((android.view.ViewGroup) web).getChildAt(0);
        assertEquals("http://127.0.0.1:18080/feed/1.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void giftTaskWatchedToItsTimesThenClaimedOnce() throws Exception {
        // Five rows are the header and four task rows; the last task row hides its divider.
        MainActivity main = openTab(R.id.top, R.id.task_list, 5);
        RecyclerView tasks = main.findViewById(R.id.task_list);
        String text = AppDriver.visibleText(tasks);
        assertTrue(text, text.startsWith("福利任务\n每日福利\n看视频领红包 (0/1)\n观看1次视频即可领取\n0.3元\n去完成\n"));
        assertEquals(View.VISIBLE, tasks.getChildAt(3).findViewById(R.id.divider_view).getVisibility());
        assertEquals(View.GONE, tasks.getChildAt(4).findViewById(R.id.divider_view).getVisibility());

        int toasts = ShadowToast.shownToastCount();
        // The second tap falls inside the tap lock, so only one 加载中... toast appears.
        button(tasks, 3).performClick();
        button(tasks, 3).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("加载中...", ShadowToast.getTextOfLatestToast());
        // Each watch adds one to the count; from the second watch on, the lock is let run out
        // before the tap, until the row reads 3/3.
        for (int n = 1; n <= 3; n++) {
            if (n > 1) {
                unlock();
                button(tasks, 3).performClick();
            }
            String count = "连看三次 (" + n + "/3)";
            assertTrue(count, AppDriver.idleUntil(() -> AppDriver.visibleText(tasks).contains(count), 10000));
        }
        assertEquals("领取奖励", button(tasks, 3).getText().toString());
        // That row, recycled for an unfinished task, shows 去完成 again.
        RecyclerView.ViewHolder row = tasks.findViewHolderForAdapterPosition(3);
        tasks.getAdapter().bindViewHolder(row, 2);
        assertEquals("去完成", ((Button) row.itemView.findViewById(R.id.task_action)).getText().toString());
        tasks.getAdapter().bindViewHolder(row, 3);

        unlock();
        button(tasks, 3).performClick();
        // The claim disables the button and labels it 已完成.
        assertTrue(AppDriver.idleUntil(() -> !button(tasks, 3).isEnabled(), 10000));
        assertEquals("已完成", button(tasks, 3).getText().toString());
        // The backend's reply at this path reports a price of 26 after the claim.
        assertEquals(26f, api(main, "/cyad/api/3aa8aea1e1cc4eed95a45a1b8df14586").getFloatValue("price"), 0.001);
        // The newest bill on page 1 is the claim itself: type 福利任务, price 0.5.
        JSONObject bill = api(main, "/cyad/api/billPage?pageNo=1").getJSONArray("datas").getJSONObject(0);
        assertEquals("福利任务", bill.getString("type"));
        assertEquals(0.5f, bill.getFloatValue("price"), 0.001);

        // a second claim of the same task, as the row's tap would send it
        unlock();
        // onResult is sent the same body the row's tap would send, and the backend refuses a
        // second claim with a toast.
        giftFragment(main).onResult(JSON.parseObject("{\"id\":2,\"isSee\":false}"));
        assertTrue(AppDriver.idleUntil(() -> "奖励已领取，请明天再来".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void giftTaskStaleDateReloadsAndClaimBeforeDoneIsRefused() throws Exception {
        MainActivity main = openTab(R.id.top, R.id.task_list, 5);
        RecyclerView tasks = main.findViewById(R.id.task_list);
        GiftTaskFragment fragment = giftFragment(main);

        // the list was loaded on an earlier day
        Field curDate = GiftTaskFragment.class.getDeclaredField("curDate");
        curDate.setAccessible(true);
        curDate.set(fragment, "2000-01-01");
        RecyclerView.Adapter<?> before = tasks.getAdapter();
        button(tasks, 3).performClick();
        // A reload puts a new adapter on the list, which shows that the tap reloaded the tasks
        // instead of starting a watch.
        assertTrue(AppDriver.idleUntil(() -> tasks.getAdapter() != before, 10000));
        assertEquals("加载中...", ShadowToast.getTextOfLatestToast());
        AppDriver.idleUntil(() -> tasks.getChildCount() == 5, 2000);
        // After the reload the row shows 0/3, and one watch brings it to 1/3.
        assertTrue(AppDriver.visibleText(tasks).contains("连看三次 (0/3)"));
        unlock();
        button(tasks, 3).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppDriver.visibleText(tasks).contains("连看三次 (1/3)"), 10000));

        unlock();
        // Claiming the task with id 3 before it is done is refused with a toast giving its
        // progress, and no row turns 已完成.
        fragment.onResult(JSON.parseObject("{\"id\":3,\"isSee\":false}"));
        assertTrue(AppDriver.idleUntil(() -> "任务未完成（0/5）".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(AppDriver.visibleText(tasks).contains("已完成"));
    }

    private MainActivity openTab(int tab, int listId, int rows) throws Exception {
        MainActivity main = phone.runToMain(null);
        main.findViewById(tab).performClick();
        // The list may not exist yet, or may have no adapter, right after the tab tap, so both are
        // checked before the row count.
        assertTrue(AppDriver.idleUntil(() -> {
            RecyclerView list = main.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        }, 10000));
        return main;
    }

    private static String rowText(RecyclerView list, int position) {
        // Only works for positions currently laid out; otherwise the view holder is null.
        return AppDriver.visibleText(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static Button button(RecyclerView tasks, int position) {
        return tasks.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.task_action);
    }

    private static GiftTaskFragment giftFragment(MainActivity main) {
        // The fragment in main_container is the one for the tab last shown; this cast holds only
        // after the gift tasks tab was opened.
        return (GiftTaskFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Lets the 1000 ms tap lock of the gift tasks run out. */
    private static void unlock() {
        // The gift tasks' 1000 ms lock is passed by moving the main looper clock, not by real
        // waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The data of the backend's reply to the app's own request. */
    private static JSONObject api(MainActivity main, String path) {
        // A one-slot array lets the anonymous listener hand the reply out; an error message is
        // stored too, so the wait ends either way, and the caller reads the reply's data object.
        String[] reply = new String[1];
        HttpClient.getInstance().request(main, UrlBuilder.fullUrl(path), null, new ResponseListener() {
            public void onResponse(String text, int tag) {
                reply[0] = text;
            }

            public void onErrorResponse(String message, int tag) {
                reply[0] = message;
            }
        });
        assertTrue(AppDriver.idleUntil(() -> reply[0] != null, 10000));
        return JSON.parseObject(reply[0]).getJSONObject("data");
    }
}
