package com.cy.xiaoyouquan.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.cy.xiaoyouquan.activity.MainActivity;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.net.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App-wide actions: leaving the app, saving an image, opening QQ, number text.
 */
public class AppActions {

    /**
     * Ends the app: finishes the main screen and kills the process.
     */
    public static void exit() {
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Forgets the member, the token and the cached invite link and QR code, then exits.
     */
    public static void logout() {
        AppConfig.setLoginMember(null);
        HttpClient.getInstance().setToken(null);
        AppConfig.token = null;
        AppConfig.bitmapCache = null;
        exit();
    }

    /**
     * Saves bitmap as name.png in the public Pictures folder and tells the media scanner.
     */
    public static void saveImage(Context context, String name, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name + ".png");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void openQqChat(Context context, String qq) {
        startView(context, "mqqwpa://im/chat?chat_type=wpa&uin=" + qq);
    }

    /**
     * Opens QQ's join page for the group with this key.
     */
    public static void joinQqGroup(Context context, String key) {
        startView(context, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key);
    }

    private static void startView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the zeros after a decimal point: "12.50" gives "12.5", "12.0" gives "12", "10" stays.
     */
    public static String trimTrailingZeros(String s) {
        if (s == null || s.indexOf('.') < 0) {
            return s;
        }
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }
}
