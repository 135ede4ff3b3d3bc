/*
 * Runnable example of the host's start-up under Robolectric. It starts the plugins through
 * DanyProxy, polls until their groups appear and builds three host groups for the plugins to
 * extend. It then creates a PlayerActivity and prints the group count and each group's rows.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.core.config.SourcePaths;
import app.ui.menu.GroupMenuAdapter;
import app.ui.menu.MenuNode;

import com.elrevik.android.andy.diy.plugin.DpPluginManager;
import com.player.activity.PlayerActivity;
import com.player.diyp2020.DanyProxy;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example host: plays the host app's part under Robolectric. Run it with
 * mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The plugins' channel lists go to the app's private files folder.
        SourcePaths.sourceDir = app.getFilesDir().getPath();
        DanyProxy.init(app);
        // The plugins load in the background; their menus show once every plugin has the app.
        while (DpPluginManager.onMenuCreate().isEmpty()) {
            // Unlike Host.await, this loop has no time limit.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<MenuNode> menus = new ArrayList<>();
        menus.add(group("频道列表", "央视", "卫视"));
        menus.add(group("解码方式", "智能解码", "硬件解码"));
        menus.add(group("画面比例", "原始比例", "全屏拉伸"));
        // Plugin groups are appended after the three host groups, and GroupMenuAdapter.size is
        // set.
        DanyProxy.onMenuCreate(menus);

        Robolectric.buildActivity(PlayerActivity.class).setup();
        // Lets anything the activity plugins posted on create run before printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("GroupMenuAdapter.size = " + GroupMenuAdapter.size);
        for (MenuNode node : menus) {
            System.out.println(node.name + ": " + node.items);
        }
    }

    private static MenuNode group(String name, String... items) {
        MenuNode node = new MenuNode();
        node.name = name;
        node.items.addAll(Arrays.asList(items));
        return node;
    }
}
