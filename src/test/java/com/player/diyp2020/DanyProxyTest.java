/*
 * Robolectric tests of DanyProxy, the bridge between the host's menu and player code and the
 * plugins. Each test restarts the plugin system through Host.start(). The tests check which
 * plugins load and how stored rules hide or keep the host's groups as plugins extend them. They
 * also check how a row click and row drawing reach the plugins, and which player the Exo entry
 * yields.
 */
package com.player.diyp2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import app.ui.menu.ChildMenuAdapter;
import app.ui.menu.GroupMenuAdapter;
import app.ui.menu.MenuNode;
import app.ui.menu.MenuPanel;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Storage;
import com.elrevik.android.andy.diy.player.IjkExoMediaPlayer;
import com.elrevik.android.andy.diy.plugin.DpPluginStore;
import com.player.activity.PlayerActivity;
import com.player.diyp2020.plugin.MediaPlayerPlugin;
import com.player.diyp2020.plugin.MenuManagerPlugin;
import com.player.shaoer2021.R;
import com.player.views.media.IjkVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import setting.MySettings;

@RunWith(RobolectricTestRunner.class)
public class DanyProxyTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
    }

    @Test
    public void startLoadsTheListedPluginsWithToastsOn() {
        // Plugins are looked up by name in DpPluginStore; Host.start() has already waited until
        // they have the app.
        for (String name : Arrays.asList("Shw.BreakNet", "Shw.SourceDownload", MediaPlayerPlugin.PLUGIN_NAME,
                MenuManagerPlugin.PLUGIN_NAME, "Demo")) {
            assertNotNull(name, DpPluginStore.findPlugin(name));
        }
        // Dany's flag starts false, so this shows the start sequence switched toasts on.
        assertTrue(Dany.isToastEnable());
    }

    @Test
    public void menuBuildAppendsAndExtendsGroups() {
        ArrayList<MenuNode> menus = Host.menus();
        // The two host groups stay first, and the plugin groups "断流控制" and "扩展菜单" are appended
        // after them.
        assertEquals(Arrays.asList("频道列表", "解码方式", "断流控制", "扩展菜单"), names(menus));
        // A plugin extends "解码方式" by appending "Exo解码".
        assertEquals(Arrays.asList("智能解码", "硬件解码", "Exo解码"), menus.get(1).items);
        assertEquals(Arrays.asList("节目下载"), menus.get(3).items);
        // GroupMenuAdapter.size is set to the final group count.
        assertEquals(4, GroupMenuAdapter.size);
    }

    @Test
    public void storedRulesHideAGroupAndRows() {
        // In the stored JSON, a rule with only parent hides that whole group, and one with child
        // hides just the listed rows of that group.
        Storage.putString("Shw.MenuManager@menus",
                "[{\"parent\":\"频道列表\"},{\"parent\":\"断流控制\",\"child\":[\"30K 5秒\",\"70K 15秒\"]}]");
        ArrayList<MenuNode> menus = Host.menus();
        assertEquals(Arrays.asList("解码方式", "断流控制", "扩展菜单"), names(menus));
        // With two rows hidden, "断流控制" has 8 left, and its second row is now "30K 10秒".
        assertEquals(8, menus.get(1).items.size());
        assertEquals("30K 10秒", menus.get(1).items.get(1));
        // The hidden group is left out of GroupMenuAdapter.size too.
        assertEquals(3, GroupMenuAdapter.size);
    }

    @Test
    public void rowDisplayAndClickReachThePlugins() {
        Robolectric.buildActivity(PlayerActivity.class).setup();
        MenuPanel panel = new MenuPanel();
        panel.menus.addAll(Host.menus());
        MenuPanel.menuIndex = 2;
        MenuPanel.childIndex = 4;
        DanyProxy.onMenuChildClicked(panel);
        // The click stores the row index under Shw.BreakNet@index.
        assertEquals(4, Storage.getInt("Shw.BreakNet@index", 0));

        ChildMenuAdapter adapter = new ChildMenuAdapter();
        adapter.currentMenu = panel.menus.get(2);
        ChildMenuAdapter.Holder holder = new ChildMenuAdapter.Holder();
        holder.textView = new TextView(app);
        // The stored row 4 is drawn as 『50K 5秒』 in color0047.
        DanyProxy.displayMenu(adapter, holder, 4);
        assertEquals("『50K 5秒』", holder.textView.getText().toString());
        assertEquals(app.getColor(R.color.color0047), holder.textView.getCurrentTextColor());
        // Text set before the call shows that row 0's label is left as it was; only its color
        // changes, to color004b.
        holder.textView.setText("关闭重载");
        DanyProxy.displayMenu(adapter, holder, 0);
        assertEquals("关闭重载", holder.textView.getText().toString());
        assertEquals(app.getColor(R.color.color004b), holder.textView.getCurrentTextColor());
    }

    @Test
    public void exoEntryGetsTheExoPlayerWithAToast() throws Exception {
        // Host.menus() extends the decoder group first; codec 2 is its third entry, "Exo解码".
        Host.menus();
        IjkVideoView view = new IjkVideoView(app);
        MySettings.get().setMediaCodec(2);
        // With codec 2 and decoder 0 the Exo player comes back, and the toast is awaited by idling
        // the main looper.
        assertTrue(DanyProxy.createPlayer(view, 0) instanceof IjkExoMediaPlayer);
        Host.await(() -> "使用Exo解码".equals(ShadowToast.getTextOfLatestToast()));
        // Decoder 1, or codec 1, gives null, which leaves the player to the host.
        assertNull(DanyProxy.createPlayer(view, 1));
        MySettings.get().setMediaCodec(1);
        assertNull(DanyProxy.createPlayer(view, 0));
    }

    private static List<String> names(List<MenuNode> menus) {
        List<String> names = new ArrayList<>();
        for (MenuNode node : menus) names.add(node.name);
        return names;
    }
}
