package com.cy.xiaoyouquan;

import com.cy.xiaoyouquan.activity.MainActivity;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.model.AdInfoDto;
import com.cy.xiaoyouquan.net.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.BackendServer;

/**
 * Each test is a fresh install and process: the app's static state is cleared, and the backend
 * stand-in runs on the app's setting's port with the data file's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    protected AppDriver phone = new AppDriver();

    protected String dataFile() {
        return "stubs/server/data.json";
    }

    @Before
    public void freshProcess() throws Exception {
        for (String name : new String[]{"initData", "loginMember", "cachedKey", "token", "bitmapCache"}) {
            clear(AppConfig.class, name);
        }
        clear(AdInfoDto.class, "adInfoDtoMap");
        clear(HttpClient.class, "instance");
        clear(MainActivity.class, "instance");
        server = BackendServer.start(18080, dataFile());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
