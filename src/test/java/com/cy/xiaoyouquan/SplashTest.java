/*
 * Robolectric tests of the launch path from the splash to the main screen: consent dialog,
 * permission requests, backend address lookup, device data, forced update, splash ad, plus unit
 * checks of Result.toData and AdIdHelper. run launches the app and loops grantUntil, which answers
 * pending permission requests and counts a poll as done only when none was pending and the
 * condition holds. started drops permission-request intents, which carry no component, so checks
 * see the next real screen. Tests that put key "1" in the start_dialog preferences get past
 * consent without the dialog. Several tests restart the stub backend on an edited copy of its
 * data.
 */
package com.cy.xiaoyouquan;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.model.InitData;
import com.cy.xiaoyouquan.model.Result;
import com.cy.xiaoyouquan.net.HttpClient;
import com.cy.xiaoyouquan.net.UrlBuilder;
import com.cy.xiaoyouquan.page.common.WebViewActivity;
import com.cy.xiaoyouquan.util.AdIdHelper;
import com.cy.xiaoyouquan.util.RsaEncrypter;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.BackendServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {
    /**
     * Both the updateUrl given to the app and the key under which the app stores its download id.
     */
    private static final String APK = "http://127.0.0.1:18080/app/xyq-1.0.3.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Key "1" marks consent as given; "ip_version" and "ip_url" hold the saved backend version and
     * address.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("start_dialog", Context.MODE_PRIVATE);

    /** Launches the app; runs it, granting what it asks, until done. */
    private Activity run(BooleanSupplier done) throws Exception {
        Activity splash = phone.launch();
        assertTrue(grantUntil(done));
        return splash;
    }

    private boolean grantUntil(BooleanSupplier done) {
        // grantRequestedPermissions runs first on each poll and returns true when it answered a
        // request, so done is only consulted on a poll with nothing left to grant.
        return AppDriver.idleUntil(() -> !phone.grantRequestedPermissions(true) && done.getAsBoolean(), 20000);
    }

    private static void tap(String button) {
        AppDriver.tapDialogButton(button);
        // Runs the work the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The next screen started (not a permission request), or null. */
    private Intent started() {
        // Permission requests show up as started intents without a component; they are consumed
        // here.
        while (shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity().getComponent() == null) {
            shadowOf(app).getNextStartedActivity();
        }
        return shadowOf(app).peekNextStartedActivity();
    }

    private boolean mainStarted() {
        // Calling started twice is harmless, since the first call already removed any permission
        // intents.
        return started() != null && started().getComponent().getClassName().endsWith(".MainActivity");
    }

    @Test
    public void consentLinksOpenPagesAgreeLogsInAndIsRemembered() throws Exception {
        Activity splash = run(() -> AppDriver.dialog() != null);
        Dialog dialog = AppDriver.dialog();
        int[] links = {R.id.tv_agreement, R.id.tv_privacy};
        String[][] pages = {{"服务协议", "serviceAgreement.html"}, {"隐私政策", "privacyPolicy.html"}};
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(links[i]).performClick();
            // Builds the page from the intent the link started, so its title and URL come from
            // that intent.
            Activity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals(pages[i][0], page.getTitle());
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("file:///android_asset/" + pages[i][1], shadowOf(web).getLastLoadedUrl());
        }
        tap("阅读并同意");
        // Agreeing is what triggers the permission request.
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(grantUntil(this::mainStarted));
        assertEquals(10086L, (long) AppConfig.getLoginMember().getMemberId());
        assertNotNull(AdInfoDto.map());
        assertEquals("9f3c2a71d4", ReflectionHelpers.getStaticField(CrashReport.class, "appId"));
        // The HTTP client carries the logged-in member's token for later requests.
        assertEquals(AppConfig.getLoginMember().getToken(), ReflectionHelpers.getField(HttpClient.getInstance(), "token"));
        // Text of many bytes (here 40 three-byte characters) is sent in 117-byte blocks.
        assertEquals(2 * 256, RsaEncrypter.encrypt(new String(new char[40]).replace("\0", "圈")).length());
        assertTrue(splash.isFinishing());

        shadowOf(app).clearNextStartedActivities();
        run(this::mainStarted);
        // Still one dialog across both launches, so the relaunch showed no consent dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void consentDeclinedEndsTheApp() throws Exception {
        Activity splash = run(() -> AppDriver.dialog() != null);
        tap("暂不使用");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Declining ends the process before any permission is asked or consent saved.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertFalse(prefs.contains("1"));
    }

    @Test
    public void backendUrlFetchedOnNewVersionElseSavedOneUsed() throws Exception {
        // A saved version that differs from the app's makes it fetch /url and store the new
        // version and address.
        prefs.edit().putString("1", "1").putString("ip_version", "0.9").putString("ip_url", "http://old").commit();
        run(this::mainStarted);
        assertEquals("1.0.0", prefs.getString("ip_version", null));
        assertEquals("http://127.0.0.1:18080", prefs.getString("ip_url", null));

        // Same version: the saved address, not the one /url answers, is used.
        prefs.edit().putString("ip_url", "http://localhost:18080").commit();
        shadowOf(app).clearNextStartedActivities();
        run(this::mainStarted);
        assertEquals("http://localhost:18080", UrlBuilder.fullUrl(""));
    }

    @Test
    public void refusedPermissionsStillStartButAnEmulatorStopsBeforeLogin() throws Exception {
        prefs.edit().putString("1", "1").commit();
        phone.launch();
        // The first permission request is refused; the flow must still reach the main screen.
        assertTrue(AppDriver.idleUntil(() -> phone.grantRequestedPermissions(false), 20000));
        assertTrue(AppDriver.idleUntil(this::mainStarted, 20000));
        assertTrue(ShadowToast.showedToast("部分权限未授予，相关功能可能无法使用。"));
        assertEquals(10086L, (long) AppConfig.getLoginMember().getMemberId());

        // Clearing initData lets the second run prove that no device data was built.
        ReflectionHelpers.setStaticField(AppConfig.class, "initData", null);
        shadowOf(app).clearNextStartedActivities();
        // An emulator-like build fingerprint, which the app must refuse with a toast.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/generic:15/AP3A/1:user/release-keys");
        run(() -> toast("模拟器模式不支持。"));
        // Runs a further 300 ms so a late login or screen start would show up.
        AppDriver.idleUntil(() -> false, 300);
        assertNull(AppConfig.getInitData());
        assertNull(started());
    }

    @Test
    public void deviceDataOaidRetryAndChannelBlock() throws Exception {
        prefs.edit().putString("1", "1").commit();
        // The OAID library answers empty twice, none kept: refused.
        app.getSharedPreferences("oaid_stand_in", Context.MODE_PRIVATE).edit().putString("oaid", "").commit();
        run(() -> toast("当前手机被禁用"));
        assertNull(AppConfig.getLoginMember());

        // Empty first, then a fresh OAID on the retry; channel, invite code from the APK.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Object apk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        String codePath = ReflectionHelpers.getField(apk, "mAppDir");
        // Points the app's APK path at the generated file so the channel and invite code are read
        // from it; finally restores it for later tests.
        ReflectionHelpers.setField(apk, "mAppDir", apkWithChannel("{\"channel\":\"aHVhd2Vp\",\"inviteCode\":\"MTAwMDE=\"}"));
        try {
            phone.launch();
            assertTrue(AppDriver.idleUntil(() -> phone.grantRequestedPermissions(true), 20000));
            // Set after the first grant so only the retry sees a non-empty OAID.
            app.getSharedPreferences("oaid_stand_in", Context.MODE_PRIVATE).edit().putString("oaid", "fresh-oaid").commit();
            assertTrue(grantUntil(this::mainStarted));
        } finally {
            ReflectionHelpers.setField(apk, "mAppDir", codePath);
        }
        InitData data = AppConfig.getInitData();
        assertEquals("fresh-oaid", data.getOaid());
        assertEquals("huawei", data.getChannel());
        assertEquals(10001L, (long) data.getParentId());
        assertEquals(data.getDeviceWidth() + "x" + data.getDeviceHeight(), data.getResolution());
    }

    /** A zip of only an APK Signing Block with the channel pair. */
    private static String apkWithChannel(String json) throws Exception {
        byte[] value = json.getBytes(UTF_8);
        // Block length after the first size field: pair (8-byte length + 4-byte id + value) plus
        // trailing size and 16-byte magic. For a 10-byte value, size = 12 + 10 + 24 = 46 and the
        // buffer is 8 + 46 + 22 = 76 bytes.
        int size = 12 + value.length + 24;
        ByteBuffer b = ByteBuffer.allocate(8 + size + 22).order(ByteOrder.LITTLE_ENDIAN);
        // Leading size, pair length (id plus value), pair id, value.
        b.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value);
        b.putLong(size).put("APK Sig Block 42".getBytes(UTF_8));
        // A 22-byte end-of-central-directory record: signature, zeroed disk numbers and entry
        // counts, zero directory size, offset 8 + size (just past the block), empty comment.
        // Readers look for the block right before that offset.
        b.putInt(0x06054b50).putLong(0).putInt(0).putInt(8 + size).putShort((short) 0);
        return temp(b.array());
    }

    private static String temp(byte[] bytes) throws Exception {
        File file = File.createTempFile("splash", null);
        file.deleteOnExit();
        return Files.write(file.toPath(), bytes).toString();
    }

    private Activity updateDialog() throws Exception {
        Activity splash = run(() -> AppDriver.dialog() != null);
        // The dialog title shows the update check fired, since updateUrl is set.
        assertEquals("更新提醒", shadowOf((AlertDialog) AppDriver.dialog()).getTitle());
        shadowOf(app).clearNextStartedActivities();
        return splash;
    }

    /** Sets the download's status, lets the launcher poll it; the toast. */
    private static String poll(Activity splash, int status) {
        // -1 if no download was recorded under APK.
        long id = splash.getSharedPreferences("downloads", Context.MODE_PRIVATE).getLong(APK, -1);
        shadowOf(shadowOf(splash.getSystemService(DownloadManager.class)).getRequest(id)).setStatus(status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void updateRequiredDownloadsAndOpensInstallerFailsOrEnds() throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile())), UTF_8));
        data.put("updateUrl", APK);
        server.stop();
        server = BackendServer.start(18080, temp(data.toJSONString().getBytes(UTF_8)));
        prefs.edit().putString("1", "1").commit();
        Activity splash = updateDialog();
        tap("立即更新");
        // Status 1 is DownloadManager.STATUS_PENDING; 4, 8 and 16 below are PAUSED, SUCCESSFUL and
        // FAILED.
        assertEquals("正在加载...", poll(splash, 1));
        assertEquals("下载暂停，请重新打开App。", poll(splash, 4));
        // A paused download starts no installer.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("安装中，安装成功后。请重新打开App。", poll(splash, 8));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith("/xyq-1.0.3.apk"));

        // Updating again forgets the earlier download and starts a new one.
        splash = updateDialog();
        tap("立即更新");
        // Exactly one request here means the earlier one was removed before the new download was
        // queued.
        assertEquals(1, shadowOf(splash.getSystemService(DownloadManager.class)).getRequestCount());
        assertEquals("下载失败。", poll(splash, 16));

        updateDialog();
        // Cancelling a required update ends the process and opens nothing.
        tap("取消");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void splashAdOfAnotherPlatformGoesOnToMain() throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile())), UTF_8));
        // Ad "1" given another business type; the splash must skip it and go on to the main
        // screen.
        data.getJSONObject("adInfo").getJSONObject("1").put("adBusinessType", 2);
        server.stop();
        server = BackendServer.start(18080, temp(data.toJSONString().getBytes(UTF_8)));
        prefs.edit().putString("1", "1").commit();
        run(this::mainStarted);
    }

    @Test
    public void noBackendAnswerAsksToCheckTheNetwork() throws Exception {
        // With no backend the address lookup fails, so only the network toast appears.
        server.stop();
        run(() -> toast("请检查网络情况!"));
    }

    @Test
    public void resultToDataBranches() {
        List<String> calls = new ArrayList<>();
        Result.ResultHandle handle = new Result.ResultHandle() {
            public void successResult(Object obj, int code) { calls.add(code + " ok " + obj); }
            public void errorResult(String msg, int code) { calls.add(code + " " + msg); }
        };
        Result.toData(null, handle, 1);
        Result.toData("{\"status\":1,\"data\":5}", handle, 2);
        Result.toData("{\"status\":-11,\"message\":\"余额不足\"}", handle, 3);
        Result.toData("{\"status\":0}", handle, 4);
        Result.toData("", handle, 5);
        // Null, empty and status 0 give the generic error; status 1 passes data; another status
        // passes its own message.
        assertEquals(Arrays.asList("1 返回值有误", "2 ok 5", "3 余额不足", "4 返回值有误", "5 返回值有误"), calls);
    }

    @Test
    public void adIdHelperKeysAndDecoding() throws Exception {
        String key = AdIdHelper.generateKey();
        // generateKey gives 16 ASCII letters and digits.
        assertTrue(key.matches("[A-Za-z0-9]{16}"));
        assertEquals("huawei", AdIdHelper.decode("aHVhd2Vp"));
        // Text that is not valid Base64 decodes to null rather than throwing.
        assertNull(AdIdHelper.decode("a"));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("K1234567890abcde".getBytes(UTF_8), "AES"));
        String appId = Base64.encodeToString(aes.doFinal("csj-5243".getBytes(UTF_8)), Base64.DEFAULT);
        assertEquals("csj-5243", AdIdHelper.decode(appId, "K1234567890abcde"));
        // A wrong AES key or empty input gives null instead of an exception.
        assertNull(AdIdHelper.decode(appId, "0123456789abcdef"));
        assertNull(AdIdHelper.decode("", "K1234567890abcde"));
    }
}
