package com.cy.xiaoyouquan;

import android.app.Activity;

import com.cy.xiaoyouquan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import stubserver.BackendServer;

/**
 * The app's start (see README): runs the backend stand-in, launches the LAUNCHER activity under
 * Robolectric as a phone would, answers the first-run consent with 阅读并同意, grants the
 * permissions asked for, and prints each screen's visible text until the main screen shows its
 * tabs and the home list. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(18080, System.getProperty("data", "stubs/server/data.json"));
        try {
            AppDriver phone = new AppDriver();
            phone.launch();
            String shown = "";
            String toast = null;
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                AppDriver.idleUntil(() -> false, 300);
                String text = phone.screenText();
                if (!text.equals(shown)) {
                    System.out.println("\n==== screen ====\n" + text);
                    shown = text;
                }
                if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                    toast = ShadowToast.getTextOfLatestToast();
                    System.out.println("[toast] " + toast);
                }
                if (AppDriver.dialog() != null && text.contains("阅读并同意")) {
                    System.out.println("> 阅读并同意");
                    AppDriver.tapDialogButton("阅读并同意");
                } else if (phone.grantRequestedPermissions(true)) {
                    System.out.println("> grant permissions");
                } else if (phone.follow() == null && phone.top() instanceof MainActivity && homeListShown(phone.top())) {
                    AppDriver.idleUntil(() -> false, 500);
                    System.out.println("\n==== main screen ====\n" + phone.screenText());
                    return;
                }
            }
            throw new AssertionError("the main screen did not show its home list");
        } finally {
            server.stop();
        }
    }

    private static boolean homeListShown(Activity main) {
        RecyclerView list = main.findViewById(R.id.home_list);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }
}
