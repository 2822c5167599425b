/*
 * Main screen whose bottom tab bar swaps fragments into main_container. onCreate hides the action
 * bar and builds the bar from the logged-in member's flags. It then publishes itself in the static
 * instance, so other code can call refreshCurrentFragment or the tab selectors. Each tab selection
 * creates a new fragment, replaces the previous one and records it in currentFragment.
 */
package com.cy.xiaoyouquan.activity;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cy.xiaoyouquan.R;
import com.cy.xiaoyouquan.config.AppConfig;
import com.cy.xiaoyouquan.feed.FeedFragment;
import com.cy.xiaoyouquan.gifttask.GiftTaskFragment;
import com.cy.xiaoyouquan.home.HomeFragment;
import com.cy.xiaoyouquan.invite.InviteFragment;
import com.cy.xiaoyouquan.mine.MineFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

/**
 * 首页，底部栏切换各个页面
 */
public class MainActivity extends AppCompatActivity {

    private BottomBar bottomBar;

    /**
     * Fragment most recently placed by a tab selection; refreshCurrentFragment reads it to decide
     * whether a reload applies.
     */
    private Fragment currentFragment;

    /**
     * Static handle assigned at the end of onCreate; it is null until the first MainActivity is
     * created and then points at the latest one.
     */
    public static MainActivity instance;

    /**
     * 根据配置设置底部Bar菜单
     */
    private void setupBottomBar() {
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // Menu choice from two member flags: both true gives bottombar_menu, only IsDeleteFate
        // gives bottombar_menu_two, only IsDeleteGift gives bottombar_menu_gift, and with both
        // false no menu is set here. AppConfig must already hold a login member, which
        // SplashActivity stores before opening this screen.
        if (AppConfig.getLoginMember().getIsDeleteFate() && AppConfig.getLoginMember().getIsDeleteGift()) {
            bottomBar.setItems(R.menu.bottombar_menu);
        } else if (AppConfig.getLoginMember().getIsDeleteFate()) {
            bottomBar.setItems(R.menu.bottombar_menu_two);
        } else if (AppConfig.getLoginMember().getIsDeleteGift()) {
            bottomBar.setItems(R.menu.bottombar_menu_gift);
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Cleared first so an earlier fragment is never reused; every selection builds a
                // new instance, so the old fragment's state is dropped.
                currentFragment = null;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                switch (tabId) {
                    case R.id.home:
                        currentFragment = new HomeFragment();
                        break;
                    case R.id.second:
                        currentFragment = new FeedFragment();
                        break;
                    case R.id.mine:
                        currentFragment = new MineFragment();
                        break;
                    case R.id.top:
                        currentFragment = new GiftTaskFragment();
                        break;
                    case R.id.gallery:
                        currentFragment = new InviteFragment();
                        break;
                    default:
                        break;
                }
                transaction.replace(R.id.main_container, currentFragment).commit();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void refreshCurrentFragment() {
        // Only a HomeFragment reacts, reloading from page 1; with any other tab showing the call
        // does nothing.
        if (currentFragment != null && currentFragment instanceof HomeFragment) {
            HomeFragment fragment = (HomeFragment) currentFragment;
            fragment.loadPage(1);
        }
    }

    public void selectHomeTab() {
        bottomBar.setDefaultTab(R.id.home);
    }

    public void selectSecondTab() {
        bottomBar.setDefaultTab(R.id.second);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        setupBottomBar();
        // Set after setupBottomBar, so callers of selectHomeTab or selectSecondTab through this
        // handle find the bar already assigned.
        instance = this;
    }
}
