package com.cy.xiaoyouquan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            phone.runToMain(System.out);
            AppDriver.idleUntil(() -> false, 500);
            System.out.println("\n==== main screen ====\n" + phone.screenText());
        } finally {
            server.stop();
        }
    }
}
