/*
 * Smoke test: going from the splash to the main screen against the stub backend must give a
 * five-tab bottom bar with the expected labels and a home list of ten items that shows a sample
 * game with its reward.
 */
package com.cy.xiaoyouquan;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.xiaoyouquan.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void splashReachesMainWithTabsAndFirstTypesGames() throws Exception {
        MainActivity main = phone.runToMain(null);

        ViewGroup bar = main.findViewById(R.id.bottomBar);
        assertEquals(5, bar.getChildCount());
        String text = AppDriver.visibleText(main.getWindow().getDecorView());
        for (String tab : new String[]{"首页", "运势", "福利", "邀请", "我的"}) {
            assertTrue(tab, text.contains(tab));
        }
        RecyclerView list = main.findViewById(R.id.home_list);
        // Ten items are expected from the stub backend's game data.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(text, text.contains("王者征途") && text.contains("+3元"));
    }
}
