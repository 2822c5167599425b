/*
 * Shows messages in one shared Toast. A non-null context makes a fresh toast that replaces it, a
 * null context reuses the last one, and if none exists the message goes to Logger.
 */
package com.cy.xiaoyouquan.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
    private static Toast toast;

    @SuppressLint("ShowToast")
    private static Toast obtainToast(Context context) {
        // The application context keeps the static Toast from holding an Activity.
        return context == null ? toast : (toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT));
    }

    public static void show(Context context, String msg) {
        showWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, String msg, int duration) {
        final Toast toast = obtainToast(context);
        if (toast != null) {
            toast.setDuration(duration);
            toast.setText(String.valueOf(msg));
            toast.show();
        } else {
            Logger.log("TToast toast msg: " + msg);
        }
    }
}
