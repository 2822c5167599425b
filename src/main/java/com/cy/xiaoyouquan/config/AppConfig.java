/*
 * Holds app-wide state in static fields and builds the device and app description used at startup.
 * loadInitData fills a new InitData from DeviceInfo, fixed package and version values, and a
 * decoded channel and invite code. On Android 10 and later the OAID arrives asynchronously through
 * OaidListener, with one retry, before the callback runs; on older versions it is read at once.
 * The built object is not stored here: setInitDataOnce keeps the first one it is given.
 */
package com.cy.xiaoyouquan.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import b.c.a.a.c_2;
import b.e.a.a.b_2;
import b.e.a.a.g;

import com.cy.xiaoyouquan.callback.ResultCallback;
import com.cy.xiaoyouquan.model.InitData;
import com.cy.xiaoyouquan.model.LoginMember;
import com.cy.xiaoyouquan.util.AdIdHelper;
import com.cy.xiaoyouquan.util.DeviceInfo;
import com.cy.xiaoyouquan.util.OaidFetcher;
import com.qq.e.R;
import com.qq.e.comm.util.StringUtil;

public class AppConfig {
    public static boolean enabled = true;
    public static int refreshDelay = 500;
    public static String token;
    public static Bitmap bitmapCache;
    public static String memberRsaKeyName = "member_rsa_key";
    public static String separator = "\u001D";

    private static InitData initData;
    private static LoginMember loginMember;
    private static String cachedKey;

    public static String refreshCachedKey() {
        cachedKey = AdIdHelper.generateKey();
        return cachedKey;
    }

    /**
     * Generates the key on the first call only; the same value then returns until refreshCachedKey
     * replaces it.
     */
    public static String getCachedKey() {
        if (cachedKey == null) {
            cachedKey = AdIdHelper.generateKey();
        }
        return cachedKey;
    }

    public static InitData getInitData() {
        return initData;
    }

    public static LoginMember getLoginMember() {
        return loginMember;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static InitData loadInitData(Context context, final ResultCallback<InitData> callback) {
        final InitData initData = new InitData();

        initData.setBrand(DeviceInfo.getBrand());
        initData.setImei2(DeviceInfo.getImei2(context));
        initData.setModel(DeviceInfo.getModel());
        initData.setOsVerCode(DeviceInfo.getOsVersionCode());
        initData.setOsVerName("android " + DeviceInfo.getOsVersionName());
        initData.setDeviceWidth(DeviceInfo.getScreenWidth(context));
        initData.setDeviceHeight(DeviceInfo.getScreenHeight(context));
        // Built from the two stored sizes, e.g. width 1080 and height 2340 give "1080x2340".
        initData.setResolution(initData.getDeviceWidth() + "x" + initData.getDeviceHeight());
        initData.setPackageName("com.cy.xiaoyouquan");
        initData.setAppVersionCode(2);
        initData.setAppVersionName("V1.0.2");
        initData.setSimOperator(DeviceInfo.getSimOperator(context));
        initData.setAppName(context.getString(R.string.app_name));

        b_2 channelPair = g.b(context);
        // With no channel pair, channel and parentId stay unset.
        if (channelPair != null) {
            initData.setChannel(channelPair.a());
            if (!StringUtil.isEmpty(initData.getChannel())) {
                initData.setChannel(AdIdHelper.decode(initData.getChannel()));
            }

            String parentId = channelPair.b().get("inviteCode");
            if (!StringUtil.isEmpty(parentId)) {
                // The decoded invite code must be a decimal number, or Long.valueOf throws
                // NumberFormatException out of loadInitData before any callback.
                initData.setParentId(Long.valueOf(AdIdHelper.decode(parentId)));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            b.c.a.a.a_2.r(context);
            b.c.a.a.b_2.b(context);
            b.c.a.a.a_2.h(context, new OaidListener(initData, callback, context));
        } else {
            initData.setOaid(DeviceInfo.getOaid(context));
            callback.onResult(initData);
        }

        return initData;
    }

    /**
     * Keeps only the first non-null value; later calls ignore their argument and return the stored
     * one.
     */
    public static InitData setInitDataOnce(InitData data) {
        if (initData == null) {
            initData = data;
        }
        return initData;
    }

    public static void setLoginMember(LoginMember member) {
        loginMember = member;
    }

    /**
     * Completes loadInitData's InitData from the asynchronous OAID result: a() receives the value
     * and b() receives a failure.
     */
    static final class OaidListener implements c_2 {
        final InitData data;
        final ResultCallback callback;
        final Context context;

        OaidListener(InitData data_, ResultCallback resultCallback, Context context_) {
            data = data_;
            callback = resultCallback;
            context = context_;
        }

        @Override
        public void a(String oaid) {
            // An empty oaid starts a second fetch. The callback gets data if that fetch returns a
            // non-empty value, fresh or cached; otherwise it gets null.
            if (!TextUtils.isEmpty(oaid)) {
                data.setOaid(oaid);
                callback.onResult(data);
                return;
            }

            //oaid获取失败时重试
            OaidFetcher fetcher = new OaidFetcher(new OaidFetcher.OaidFetchResult() {
                @Override
                public void onFetched(String oaid, boolean cached) {
                    if (!TextUtils.isEmpty(oaid)) {
                        data.setOaid(oaid);
                        callback.onResult(data);
                    } else {
                        callback.onResult(null);
                    }
                }
            });
            fetcher.fetch(context);
        }

        @Override
        public void b(Exception e) {
            callback.onResult(null);
        }

    }
}
