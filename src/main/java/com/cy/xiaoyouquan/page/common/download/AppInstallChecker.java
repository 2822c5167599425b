package com.cy.xiaoyouquan.page.common.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Installed-package checks, and clearing an earlier download before a new one.
 */
public class AppInstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Removes an earlier download of url (its file and its DownloadManager entry), so the next
     * DownloadLauncher.launch downloads afresh. The file is found by the url's last path segment.
     */
    public static void prepare(Activity activity, String url) {
        DownloadLauncher.targetFile(activity, url, null).delete();
        SharedPreferences prefs = activity.getSharedPreferences(DownloadLauncher.PREFS, Context.MODE_PRIVATE);
        if (prefs.contains(url)) {
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.remove(prefs.getLong(url, 0));
            prefs.edit().remove(url).apply();
        }
    }
}
