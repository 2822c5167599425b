/*
 * Startup screen that resolves the server base URL, gets privacy consent and requests permissions,
 * then posts device data and shows a splash ad before opening MainActivity. onCreate reads the
 * stored consent flag, and checkIpAddress compares a remote version with the cached one to reuse
 * the cached URL or fetch a new one. startOrShowPolicy then either shows the consent dialog or
 * goes straight to checkPermissionsAndStart. initAndLoadSplash posts the device data with this
 * activity as listener, so onResponse gets the login member and sets up ads, token and crash
 * reporting. Once the splash ad reports back, onResponse opens MainActivity.
 */
package com.cy.xiaoyouquan.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.ads2.AdDispatcher;
import com.cy.xiaoyouquan.callback.ResponseListener;
import com.cy.xiaoyouquan.callback.ResultCallback;
import com.cy.xiaoyouquan.net.HttpClient;
import com.cy.xiaoyouquan.net.UrlBuilder;
import com.cy.xiaoyouquan.util.AdIdHelper;
import com.cy.xiaoyouquan.util.AppActions;
import com.cy.xiaoyouquan.util.DeviceInfo;
import com.cy.xiaoyouquan.util.ToastUtil;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.model.InitData;
import com.cy.xiaoyouquan.model.LoginMember;
import com.cy.xiaoyouquan.model.Result;
import com.cy.xiaoyouquan.page.common.download.AppInstallChecker;
import com.cy.xiaoyouquan.page.common.download.DownloadLauncher;
import com.cy.xiaoyouquan.page.mine.activity.MineAboutActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * SplashActivity负责处理权限申请，版本检测，App初始化数据的获取工作，准备完成后，最终跳转到MainActivity中。
 */
public class SplashActivity extends BaseActivity implements ResponseListener {

    /**
     * Splash ad holder; assigned only when initAndLoadSplash inflates activity_splash, so it is
     * null before that.
     */
    private FrameLayout adContainer;
    //弹框使用，记录不再提示
    private SharedPreferences preferences;

    /**
     * Shows a dialog that cannot be cancelled. The two links open the agreement or privacy page
     * without closing it, accepting stores the flag and moves on to permissions, and declining
     * exits the app.
     */
    private void showPrivacyDialog() {
        View messageContainer = LayoutInflater.from(SplashActivity.this).inflate(R.layout.privacy_dialog_layout, null);//弹出窗口加载layout的view
        View view_agreement = messageContainer.findViewById(R.id.tv_agreement);
        view_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineAboutActivity.launchAgreementPage(SplashActivity.this, true);
            }
        });
        View view_privacy = messageContainer.findViewById(R.id.tv_privacy);
        view_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineAboutActivity.launchAgreementPage(SplashActivity.this, false);
            }
        });
        AlertDialog.Builder privacyWindow = new AlertDialog.Builder(SplashActivity.this);
        privacyWindow.setCancelable(false);
        privacyWindow.setPositiveButton("阅读并同意", new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(DialogInterface dialog, int arg) {
                SharedPreferences.Editor editor = preferences.edit();//初始化Editor内容
                //传入的是1不会显示首次登入提示，只要不是1就显示
                editor.putString("1", "1");
                // commit writes synchronously, so the flag is saved before permissions are
                // requested and the next launch skips this dialog.
                editor.commit();
                checkPermissionsAndStart();
            }
        });

        privacyWindow.setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg) {
                // Declining consent ends the app instead of continuing without it.
                AppActions.exit();
            }
        });
        privacyWindow.setView(messageContainer);
        privacyWindow.show();
    }


    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startOrShowPolicy(boolean isPass) {
        if (isPass) {
            checkPermissionsAndStart();
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * Runs when the remote version differs from the cached one. The fetched URL becomes the base
     * URL and is cached together with that version, so later launches reporting the same version
     * skip this request.
     */
    private void fetchIpAndProceed(String currVersion, String isPass) {
        HttpClient.getInstance().fetchUrlList(SplashActivity.this, new ResponseListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onResponse(String response, int requestId) {
                // A null response is turned into an empty URL rather than passed on.
                String ip = response != null ? response.trim() : "";

                UrlBuilder.setBaseUrl(ip);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ip_version", currVersion);
                editor.putString("ip_url", ip);
                editor.commit();

                // isPass equals "1" only after the consent dialog was accepted on some earlier
                // run.
                startOrShowPolicy(isPass.equals("1"));
            }

            @Override
            public void onErrorResponse(String error, int requestId) {
                ToastUtil.showWithDuration(SplashActivity.this, "请检查网络情况!", Toast.LENGTH_LONG);
            }
        });
    }


    /**
     * Decides between the cached base URL and a fresh fetch, then continues to consent or
     * permissions.
     */
    private void checkIpAddress(final String isPass) {
        //fetch last version
        final String savedVersion = preferences.getString("ip_version", "");
        HttpClient.getInstance().fetchVersion(SplashActivity.this, new ResponseListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onResponse(String response, int requestId) {
                String version = response != null ? response.trim() : "";
                // Example: cached "3" and a response "3 " trim to equal values, so the cached URL
                // is reused with no second request; a response "4" calls fetchIpAndProceed with
                // "4", which caches it.
                if (savedVersion.equals(version)) {
                    String saved_url = preferences.getString("ip_url", "");
                    UrlBuilder.setBaseUrl(saved_url);
                    startOrShowPolicy(isPass.equals("1"));
                } else {
                    fetchIpAndProceed(version, isPass);
                }
            }

            @Override
            public void onErrorResponse(String error, int requestId) {

                // On failure the start chain stops here with only a toast; nothing retries.
                ToastUtil.showWithDuration(SplashActivity.this, "请检查网络情况!", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 检查权限，已全部授予时直接初始化。
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissionsAndStart() {
        // When permissions are missing this returns false, and onRequestPermissionsResult
        // continues the start instead.
        if (checkAndRequestPermissions()) {
            initAndLoadSplash();
        }
    }

    @Override
    public void onResponse(String response, int requestId) {
        // The server reply goes to Result.toData with a handler whose errorResult covers update
        // prompts and plain errors and whose successResult applies the login data.
        Result.toData(response, new Result.ResultHandle() {
            @Override
            public void errorResult(String errorMsg, int requestId) {
                // An error message containing this fixed marker means a forced update: stripping
                // the marker leaves the download URL. If nothing remains, no dialog appears and
                // the method still returns without a toast.
                if (errorMsg.contains("_2828c376ccea42b58c68d32ebf0bb492")) {
                    final String updateUrl = errorMsg.replaceAll("_2828c376ccea42b58c68d32ebf0bb492", "");
                    if (!TextUtils.isEmpty(updateUrl)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setTitle("更新提醒");
                        builder.setMessage("当前版本太低，需要更新后再使用？");
                        builder.setCancelable(false);
                        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            public void onClick(DialogInterface dialog, int arg) {
                                // Messages with what 1 carry a DownloadManager status in arg1 and
                                // give one toast per status. Other messages, and any arriving once
                                // the activity is finishing, are ignored.
                                AppInstallChecker.prepare(SplashActivity.this, updateUrl);
                                DownloadLauncher.launch(SplashActivity.this, updateUrl, "com.cy.xiaoyouquan", new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (msg.what == 1 && !SplashActivity.this.isFinishing()) {
                                            switch (msg.arg1) {
                                                case DownloadManager.STATUS_PENDING: {
                                                    ToastUtil.show(SplashActivity.this, "正在加载...");
                                                    break;
                                                }
                                                case DownloadManager.STATUS_RUNNING: {
                                                    break;
                                                }
                                                case DownloadManager.STATUS_PAUSED: {
                                                    ToastUtil.show(SplashActivity.this, "下载暂停，请重新打开App。");
                                                    break;
                                                }
                                                case DownloadManager.STATUS_SUCCESSFUL: {
                                                    ToastUtil.show(SplashActivity.this, "安装中，安装成功后。请重新打开App。");
                                                    break;
                                                }
                                                case DownloadManager.STATUS_FAILED: {
                                                    ToastUtil.show(SplashActivity.this, "下载失败。");
                                                    break;
                                                }
                                                default: {
                                                    break;
                                                }
                                            }
                                        }
                                        return false;
                                    }
                                }));
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg) {
                                // Refusing the update exits, so the outdated version cannot be
                                // used.
                                AppActions.exit();
                            }
                        });
                        builder.show();
                    }
                    return;
                }
                ToastUtil.showWithDuration(SplashActivity.this, errorMsg, Toast.LENGTH_LONG);
            }

            @Override
            public void successResult(Object obj, int requestId) {
                // Serialising and reparsing turns the generic result object into a LoginMember.
                String json = JSON.toJSONString(obj);
                final LoginMember loginMember = JSON.parseObject(json, LoginMember.class);
                // Decoded app IDs are cached per business type, so each type is decoded once and
                // later entries of that type reuse it. Example: entries of types 1, 1 and 2 cause
                // two decode calls.
                Map<Integer, String> newAppIdMap = new HashMap<>();
                for (AdInfoDto adInfoDto : loginMember.getAdInfo().values()) {
                    String appId = newAppIdMap.get(adInfoDto.getAdBusinessType());
                    if (appId == null) {
                        appId = AdIdHelper.decode(adInfoDto.getAdAppId(), AppConfig.getCachedKey());
                        newAppIdMap.put(adInfoDto.getAdBusinessType(), appId);
                    }
                    adInfoDto.setAdAppId(appId);
                }

                // Ad info is registered only after every entry's app ID has been replaced with its
                // decoded value.
                AdInfoDto.init(loginMember.getAdInfo());

                AppConfig.setLoginMember(loginMember);
                CrashReport.initCrashReport(SplashActivity.this.getApplicationContext(), loginMember.getBugLy(), false);

                // The token is stored on the shared HttpClient before the ad, so later requests
                // through it carry the token.
                HttpClient.getInstance().setToken(loginMember.getToken());
                AdDispatcher.showSplashAd(SplashActivity.this, adContainer, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data) {
                        // MainActivity opens only after the ad callback fires; the data it passes
                        // is not used.
                        goToMain();
                    }
                });
            }
        }, requestId);
    }

    @Override
    public void onErrorResponse(String error, int requestId) {
        // A network failure of the device-data post stops the start with a toast.
        ToastUtil.showWithDuration(this, "请检查网络情况。", Toast.LENGTH_LONG);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = super.getSharedPreferences("start_dialog", Context.MODE_PRIVATE);
        // The consent flag is stored under key "1" and holds "1" only after acceptance.
        String isPass = preferences.getString("1", "");
        checkIpAddress(isPass);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: three permissions requested and two granted gives 2 against 3, so a toast
        // appears, but initAndLoadSplash runs either way.
        if (requestCode == 1) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }
            if (grantedCount == permissions.length) {
                initAndLoadSplash();
            } else {
                // A refused permission (newer Android always refuses storage write) only leaves
                // what it guards unavailable; the start goes on.
                ToastUtil.show(this, "部分权限未授予，相关功能可能无法使用。");
                initAndLoadSplash();
            }
            // Reset so a later request counts from zero instead of adding to this tally.
            grantedCount = 0;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initAndLoadSplash() {
        // On an emulator the start halts here with a toast, and the splash layout is never set.
        if (DeviceInfo.isEmulator(getApplicationContext())) {
            ToastUtil.show(this, "模拟器模式不支持。");
            return;
        }
        b.c.a.a.b_2.c(getApplication());
        setContentView(R.layout.activity_splash);
        adContainer = findViewById(R.id.container);
        if (adContainer != null) {
            // Clears any ad views left from an earlier call before a new ad is placed.
            adContainer.removeAllViews();
        }
        AppConfig.loadInitData(this.getApplicationContext(), new ResultCallback<InitData>() {
            @Override
            public void onResult(final InitData initData) {
                // UI work and the post are moved onto the main thread, since the callback's thread
                // is not fixed here.
                SplashActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (initData != null) {
                            AppConfig.setInitDataOnce(initData);
                            // Device data is posted only when it has a second IMEI or an OAID.
                            // Otherwise, as with null data, a toast reports the phone as disabled
                            // and the start stops.
                            if (!TextUtils.isEmpty(AppConfig.getInitData().getImei2()) || !TextUtils.isEmpty(AppConfig.getInitData().getOaid())) {
                                // This activity is the listener, so the reply arrives in
                                // onResponse.
                                HttpClient.getInstance().postEncrypted(SplashActivity.this, UrlBuilder.fullUrl("/cyad/apiCommon/c543bb79f9504779a69ea733cda9a79d"), JSON.toJSONString(AppConfig.getInitData()), SplashActivity.this);
                                return;
                            }
                        }
                        ToastUtil.show(SplashActivity.this.getApplicationContext(), "当前手机被禁用");
                    }
                });
            }
        });
    }
}
