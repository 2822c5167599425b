/*
 * Shows the app's name and version, and opens the service agreement or the privacy policy in
 * WebViewActivity when its row is tapped. onCreate fills the two text views from AppConfig's init
 * data and registers this activity as the click listener for both rows. onClick sends the tapped
 * row to launchAgreementPage, guarded by a short lock against repeated taps.
 */
package com.cy.xiaoyouquan.page.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.activity.BaseActivity;
import com.cy.xiaoyouquan.page.common.WebViewActivity;

public class MineAboutActivity extends BaseActivity implements View.OnClickListener {

    // 防止点击过快
    private boolean clickLocked = false;

    /**
     * 启动服务协议和隐私政策页面
     */
    public static void launchAgreementPage(Activity activity, boolean isShowAgreement){
        // The title and a page bundled in the app's assets reach WebViewActivity as the extras
        // actionBarTitle and loadUrl; isShowAgreement true picks the agreement, false the policy.
        Intent intent = new Intent(activity, WebViewActivity.class);
        if(isShowAgreement == true){
            // 显示服务协议
            intent.putExtra("actionBarTitle", "服务协议");
            intent.putExtra("loadUrl", "file:///android_asset/serviceAgreement.html");
        } else{
            // 显示隐私政策
            intent.putExtra("actionBarTitle", "隐私政策");
            intent.putExtra("loadUrl", "file:///android_asset/privacyPolicy.html");
        }
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(clickLocked == false){
            // While the lock is set, taps on either row are dropped, so two quick taps open one
            // page rather than two; the lock clears 500 ms after the tap that set it.
            clickLocked = true;
            if(v.getId() == R.id.serviceAgreementLayout){

                launchAgreementPage(MineAboutActivity.this, true);

            } else if(v.getId() == R.id.privacyPolicyLayout){

                launchAgreementPage(MineAboutActivity.this, false);
            }
            // Handler() binds to the calling thread's looper, here the main thread, so the reset
            // runs on the same thread that reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 500);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_about);

        TextView appNameTextView = findViewById(R.id.appName);
        appNameTextView.setText(AppConfig.getInitData().getAppName());
        TextView versionNameTextView = findViewById(R.id.appVersionName);
        versionNameTextView.setText(AppConfig.getInitData().getAppVersionName());

        // 初始化服务协议和隐私政策的点击事件
        findViewById(R.id.serviceAgreementLayout).setOnClickListener(this);
        findViewById(R.id.privacyPolicyLayout).setOnClickListener(this);


    }

}
