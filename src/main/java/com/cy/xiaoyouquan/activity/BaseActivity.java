/*
 * Base activity that takes its title from the launching intent's "actionBarTitle" extra and checks
 * three runtime permissions: storage write, phone state and coarse location. A subclass calls
 * checkAndRequestPermissions. When that returns false, the subclass handles the outcome in
 * onRequestPermissionsResult under request code 1, using grantedCount as its tally.
 */
package com.cy.xiaoyouquan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本Activity类
 */

public class BaseActivity extends Activity {

    /**
     * Scratch counter of granted results; this class never changes it, so subclasses must
     * increment and reset it themselves.
     */
    protected int grantedCount = 0;

    /**
     * 检查并请求权限，应用程序中都需要的权限
     */
    protected boolean checkAndRequestPermissions() {

        // Below Android 6.0 permissions are granted at install, so the check is skipped and true
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();

            // WRITE_EXTERNAL_STORAGE权限
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // READ_PHONE_STATE权限
            int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);
            if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // ACCESS_COARSE_LOCATION权限
            int hasCoarseLocation = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasCoarseLocation != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            // 判断是否要请求权限
            if (permissions.size() != 0) {
                // Only the missing permissions are requested, together under request code 1; false
                // tells the caller to wait for the result callback instead of proceeding.
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        1);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("actionBarTitle"));

    }
}
