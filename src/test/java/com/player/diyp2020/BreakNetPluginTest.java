/*
 * Robolectric tests of the Shw.BreakNet plugin's reload rule. They pick the "50K 5秒" row of "断流控制"
 * through DanyProxy, advance the main looper's clock and count PlayerActivity.reload() calls. This
 * is also checked across a stop and resume, and across a new activity.
 */
package com.player.diyp2020;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ui.menu.MenuPanel;

import com.elrevik.android.andy.diy.Storage;
import com.player.activity.PlayerActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Under Robolectric TrafficStats answers the same count every second, so every check is slow.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakNetPluginTest {
    private ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // setup() runs create, start and resume, so the plugins' onCreate and onResume hooks have
        // already run.
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
    }

    /** Clicks "50K 5秒": the sixth slow check in a row reloads. */
    private void pickLimit() {
        MenuPanel panel = new MenuPanel();
        panel.menus.addAll(Host.menus());
        // Group 2 is "断流控制" in Host.menus(), after the two host groups, and row 4 is "50K 5秒".
        MenuPanel.menuIndex = 2;
        MenuPanel.childIndex = 4;
        DanyProxy.onMenuChildClicked(panel);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void slowChecksReloadAfterTheLimitsCount() {
        pickLimit();
        // After 1024 + 4000 ms no reload has happened; one more second gives exactly one, so the
        // reload falls in that last second.
        idle(1024 + 4000);
        assertEquals(0, controller.get().reloads);
        idle(1000);
        assertEquals(1, controller.get().reloads);
    }

    @Test
    public void stopPausesTheCheckAndResumeRestartsIt() {
        pickLimit();
        // While stopped, a full minute of looper time brings no reload; after restart and resume,
        // six seconds give one.
        controller.pause().stop();
        idle(60000);
        assertEquals(0, controller.get().reloads);
        controller.restart().resume();
        idle(6000);
        assertEquals(1, controller.get().reloads);
    }

    @Test
    public void theNextPlayerActivityRestoresTheLimit() {
        pickLimit();
        controller.pause().stop().destroy();
        PlayerActivity next = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // The row index is kept in Storage, and the new activity reloads on the same timing
        // without a new click.
        assertEquals(4, Storage.getInt("Shw.BreakNet@index", 0));
        idle(1024 + 4000);
        assertEquals(0, next.reloads);
        idle(1000);
        assertEquals(1, next.reloads);
    }
}
