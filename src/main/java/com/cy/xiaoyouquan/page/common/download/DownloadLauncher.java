/*
 * launch either reuses a file already at the target path or enqueues a DownloadManager request,
 * stores its id under the url in PREFS, and polls the download on the main looper every POLL_MS
 * until it succeeds or fails. AppInstallChecker.prepare uses targetFile and the same PREFS entry
 * to clear an earlier download, so calling it first makes launch download afresh. install hands
 * the finished file to the package installer.
 */
package com.cy.xiaoyouquan.page.common.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;

import java.io.File;

/**
 * Downloads an APK with DownloadManager and opens the package installer on it. Progress reaches
 * the caller's handler as what=1, arg1=DownloadManager status (1 pending, 2 running, 4 paused,
 * 8 successful, 16 failed), arg2=percent.
 */
public class DownloadLauncher {
    /**
     * SharedPreferences of url → DownloadManager id.
     */
    static final String PREFS = "downloads";
    private static final long POLL_MS = 500;

    public static void launch(final Activity activity, String url, String packageName, final Handler handler) {
        final File file = targetFile(activity, url, packageName);
        // An existing file is reported as status 8 at 100% and installed at once, with no
        // DownloadManager request.
        if (file.exists()) {
            handler.obtainMessage(1, DownloadManager.STATUS_SUCCESSFUL, 100).sendToTarget();
            install(activity, file);
            return;
        }
        final DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(file));
        final long id = dm.enqueue(request);
        // Keyed by url, so launching the same url again overwrites the earlier id.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(url, id).apply();

        final Handler poller = new Handler(Looper.getMainLooper());
        poller.postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
                // A null or empty cursor, as after the entry is removed by prepare, ends polling
                // with no further message.
                if (cursor == null) {
                    return;
                }
                try {
                    if (!cursor.moveToFirst()) {
                        return;
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Percent is computed in long before the cast, so 5,000,000 of 20,000,000
                    // bytes gives 25; while the size is still unknown (total -1), it sends 0.
                    handler.obtainMessage(1, status, total > 0 ? (int) (soFar * 100 / total) : 0).sendToTarget();
                    // Success installs and stops polling, and failure stops after its message;
                    // pending, running and paused poll again 500 ms later.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        install(activity, file);
                    } else if (status != DownloadManager.STATUS_FAILED) {
                        poller.postDelayed(this, POLL_MS);
                    }
                } finally {
                    cursor.close();
                }
            }
        }, POLL_MS);
    }

    /**
     * The app's download folder / the url's last path segment, or packageName + ".apk" when the
     * url has none.
     */
    static File targetFile(Context context, String url, String packageName) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = packageName + ".apk";
        }
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private static void install(Activity activity, File file) {
        // A file:// Uri would end the app on Android 7+ under the default VM policy; there is no
        // FileProvider, so lift that check.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
