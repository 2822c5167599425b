/*
 * Robolectric tests that drive the invite and mine tabs of the main screen against the stub
 * backend on port 18080. Each test reaches the main screen with phone.runToMain and clicks
 * bottom-bar tabs. It waits on AppConfig static state such as bitmapCache and token, then reads
 * back views, toasts, the clipboard, broadcasts and started intents. relaunch swaps the shared
 * server for one serving an edited copy of the data file, so the next runToMain sees other member
 * flags or ad settings. The helpers read the bar's tab order, click a mine row, fetch the shown QR
 * bitmap and advance the main looper's clock.
 */
package com.cy.xiaoyouquan;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cy.xiaoyouquan.activity.MainActivity;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.page.common.WebViewActivity;
import com.cy.xiaoyouquan.page.mine.activity.*;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;

import stubserver.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InviteMineTest extends AppTestBase {
    /**
     * The text the QR must decode to and the clipboard must hold after sharing; its host and port
     * match the stub backend.
     */
    static final String LINK = "http://127.0.0.1:18080/invite?memberId=10086&code=YQ8H2K";

    @Test
    public void inviteShowsQrOfLinkSharesItAndKeepsItForNextVisit() throws Exception {
        MainActivity main = phone.runToMain(null);
        // The tab is left before the reply comes; the reply is kept for the next visit.
        main.findViewById(R.id.gallery).performClick();
        // Runs the tab switch now, so the invite request is still in flight when its fragment is
        // replaced.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.mine).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The reply still fills AppConfig.bitmapCache although the mine tab is showing.
        assertTrue(AppDriver.idleUntil(() -> AppConfig.bitmapCache != null, 5000));
        // Back on the invite tab, the kept bitmap is expected without a new request.
        main.findViewById(R.id.gallery).performClick();
        assertTrue(AppDriver.idleUntil(() -> AppConfig.bitmapCache != null, 5000));
        String text = AppDriver.visibleText(main.getWindow().getDecorView());
        assertTrue(text, text.contains("广告\n　　邀请好友成为你的伙伴后") && text.contains("我的邀请码"));
        Bitmap qr = qrShown(main);
        assertEquals(200, qr.getWidth());
        assertEquals(200, qr.getHeight());
        // The centre pixel is covered by the logo, yet the decode below must still succeed.
        assertEquals(0xFF00B4FB, qr.getPixel(100, 100)); // annotation_logo's blue in the middle
        int[] pixels = new int[200 * 200];
        // Fills ARGB ints row by row with stride 200, the layout RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // PURE_BARCODE tells the reader the image holds only the code, so it reads it without
        // searching for it.
        assertEquals(LINK, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());

        main.findViewById(R.id.invite_share_btn).performClick();
        assertEquals("保存二维码成功，并且复制了分享链接，快去分享吧！", ShadowToast.getTextOfLatestToast());
        assertEquals(LINK, main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        // The newest broadcast is the media-scan request, and its data URI path is the saved image
        // file.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png") && saved.length() > 0);

        // A fresh backend knows no token: asking again would fail. The second visit shows the kept QR.
        server.stop();
        // Same port and data file, but the new server holds no session, so a repeated request
        // would fail.
        server = BackendServer.start(18080, dataFile());
        // An error toast from such a request would show up as a change in this count.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.mine).performClick();
        main.findViewById(R.id.gallery).performClick();
        // A condition that is never true just runs the looper for 1000 ms; the result is ignored.
        AppDriver.idleUntil(() -> false, 1000);
        // assertSame requires the very same Bitmap object, so the kept one was reused, not
        // rebuilt.
        assertSame(qr, qrShown(main));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void mineRowsOpenScreensAboutPagesAndLogout() throws Exception {
        MainActivity main = phone.runToMain(null);
        main.findViewById(R.id.gallery).performClick();
        // Opening the invite tab first is what gets AppConfig.token set before the mine list is
        // read.
        assertTrue(AppDriver.idleUntil(() -> AppConfig.token != null, 5000));
        main.findViewById(R.id.mine).performClick();
        idle(0);
        String text = AppDriver.visibleText(main.findViewById(R.id.mine_item_list));
        // Position 0 holds these header lines, which come from the member's ids and promo text.
        assertTrue(text, text.startsWith("用户ID：10086\n邀请ID：10001\n推广信息：XYQ-10086\n提现\n账单"));
        assertEquals("广告", AppDriver.visibleText(main.findViewById(R.id.mine_bottom_disc)));
        String[] titles = {"提现", "账单", "我的邀请", "检查更新", "关于我们", "客服", "退出登录"};
        // Only the first five titles get a screen check. The null entry stands for the update row,
        // which opens nothing and shows a toast.
        Class<?>[] screens = {MineCashOutActivity.class, MineBillActivity.class, MineJoinActivity.class, null, MineAboutActivity.class};
        // 8 = the header at position 0 plus the seven titled rows, so title i sits at position i +
        // 1.
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.mine_item_list)).getAdapter().getItemCount());
        Intent about = null;
        for (int i = 0; i < screens.length; i++) {
            assertEquals(titles[i], tapRow(main, i + 1));
            Intent next = shadowOf(main).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(next);
                assertEquals("当前APP已经是最新版本", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
                assertEquals(titles[i], next.getStringExtra("actionBarTitle"));
                // Ends as the intent for MineAboutActivity, the last non-null entry, which is used
                // below.
                about = next;
            }
            tapRow(main, i + 1); // within 500 ms: counts once
            assertNull(shadowOf(main).getNextStartedActivity());
            // Moves the clock past the 500 ms window so the next row's first tap counts.
            idle(500);
        }

        // Starting it from the captured intent passes the actionBarTitle extra on to the page.
        MineAboutActivity page = (MineAboutActivity) phone.start(MineAboutActivity.class, about);
        assertEquals("关于我们", page.getTitle());
        assertEquals("小游圈\nV1.0.2\n服务协议\n隐私政策", AppDriver.visibleText(page.findViewById(android.R.id.content)));
        String[][] pages = {{"服务协议", "serviceAgreement"}, {"隐私政策", "privacyPolicy"}};
        int[] rows = {R.id.serviceAgreementLayout, R.id.privacyPolicyLayout};
        for (int i = 0; i < 2; i++) {
            page.findViewById(rows[i]).performClick();
            Intent open = shadowOf(page).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
            WebViewActivity web = (WebViewActivity) phone.start(WebViewActivity.class, open);
            assertEquals(pages[i][0], web.getTitle());
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("file:///android_asset/" + pages[i][1] + ".html", shadowOf(view).getLastLoadedUrl());
            idle(500);
        }

        // Row 7 is logout; it clears the member, token and cached QR, and finishes the main
        // screen.
        assertEquals("退出登录", tapRow(main, 7));
        assertNull(AppConfig.getLoginMember());
        assertNull(AppConfig.token);
        assertNull(AppConfig.bitmapCache);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bottomBarMenusFollowMemberFlags() throws Exception {
        // Without ad entries "30" and "50", the invite and mine banners are hidden (checked for i
        // >= 3).
        relaunch(d -> d.getJSONObject("adInfo").keySet().removeAll(Arrays.asList("30", "50")));
        MainActivity main = phone.runToMain(null);
        int[] ids = {R.id.home, R.id.second, R.id.top, R.id.gallery, R.id.mine};
        String[] fragments = {"HomeFragment", "FeedFragment", "GiftTaskFragment", "InviteFragment", "MineFragment"};
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), tabs(main, ids));
        // The invite tab left before its reply comes: the reply is still kept, no crash.
        main.findViewById(R.id.gallery).performClick();
        main.findViewById(R.id.home).performClick();
        // The request made by the briefly shown invite tab still completes after the switch to
        // home.
        assertTrue(AppDriver.idleUntil(() -> AppConfig.bitmapCache != null, 5000));
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            idle(0);
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass().getSimpleName());
            if (i >= 3) { // no ad config: banner hidden
                assertEquals(View.GONE, main.findViewById(i == 3 ? R.id.invite_disc : R.id.mine_bottom_disc).getVisibility());
            }
        }
        // Each case is isDeleteFate, isDeleteGift and the expected tab indices. Example: {true,
        // false} drops index 1 (second), while {false, true} drops index 2 (top).
        Object[][] cases = {{true, true, Arrays.asList(0, 3, 4)}, {true, false, Arrays.asList(0, 2, 3, 4)}, {false, true, Arrays.asList(0, 1, 3, 4)}};
        for (Object[] c : cases) {
            // c is a loop variable and so effectively final for the lambda; each case restarts the
            // backend.
            relaunch(d -> d.getJSONObject("member").fluentPut("isDeleteFate", c[0]).fluentPut("isDeleteGift", c[1]));
            assertEquals(c[2], tabs(phone.runToMain(null), ids));
        }
    }

    @Test
    public void customerServiceByQqAndHeaderByMember() throws Exception {
        MainActivity main = phone.runToMain(null);
        main.findViewById(R.id.mine).performClick();
        idle(0);
        // Row 6 is customer service; with no QQ package installed it only shows a toast.
        tapRow(main, 6);
        assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        idle(500);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers the QQ package so the app's installed-check passes on the next tap.
        shadowOf(main.getPackageManager()).installPackage(qq);
        tapRow(main, 6);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", shadowOf(main).getNextStartedActivity().getDataString());

        // Without isQq, parentId and marking, the header loses its invite and promo lines and the
        // row opens a group-join link instead of a chat.
        relaunch(d -> d.getJSONObject("member").fluentPut("isQq", false).fluentPut("parentId", null).fluentPut("marking", ""));
        main = phone.runToMain(null);
        main.findViewById(R.id.mine).performClick();
        idle(0);
        String text = AppDriver.visibleText(main.findViewById(R.id.mine_item_list));
        assertTrue(text, text.startsWith("用户ID：10086\n提现"));
        tapRow(main, 6);
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, group.getAction());
        // "%26k%3D" is the percent-encoded "&k=", so the key sits inside the encoded url
        // parameter.
        assertTrue(group.getDataString(), group.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url=")
                && group.getDataString().endsWith("%26k%3Dkq7Yd2LmPx0aWc"));
    }

    /** Restarts the backend on a changed copy of the data file. */
    private void relaunch(Consumer<JSONObject> change) throws Exception {
        // The stub's data file is read as UTF-8 JSON so the callback can edit it as a tree.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile())), "UTF-8"));
        change.accept(data);
        // A fresh temp file per call; deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes("UTF-8"));
        server.stop();
        // Reusing port 18080 keeps the app's backend address valid across the restart.
        server = BackendServer.start(18080, file.getPath());
    }

    /**
     * For each bar child in order, adds the index of the matching id; children matching no id are
     * skipped. Example: a bar of home, gallery and mine gives [0, 3, 4].
     */
    private static List<Integer> tabs(MainActivity main, int[] ids) {
        ViewGroup bar = main.findViewById(R.id.bottomBar);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            for (int k = 0; k < ids.length; k++) {
                if (bar.getChildAt(i).getId() == ids[k]) shown.add(k);
            }
        }
        return shown;
    }

    private static String tapRow(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.mine_item_list);
        // Scrolling then idling lays out and binds the row; an unbound row has no ViewHolder and
        // the lookup returns null.
        list.scrollToPosition(position);
        idle(0);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        row.itemView.performClick();
        return ((TextView) row.itemView.findViewById(R.id.mine_row_title)).getText().toString();
    }

    private static Bitmap qrShown(MainActivity main) {
        // Assumes the QR view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.invite_qr_code)).getDrawable()).getBitmap();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due; 0 runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
