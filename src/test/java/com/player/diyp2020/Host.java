/*
 * Shared test harness. start() resets the plugin registry and DpPluginManager's published list
 * through reflection, because both are static and survive between tests in one JVM; it then starts
 * the app and waits for the plugins. await() polls a condition while draining the main looper.
 * menus() builds the two host groups and lets the plugins extend them.
 */
package com.player.diyp2020;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.ui.menu.MenuNode;

import com.elrevik.android.andy.diy.plugin.DpPluginManager;
import com.elrevik.android.andy.diy.plugin.DpPluginStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host app's part in tests: each test starts the app anew, as a new process would.
 */
final class Host {
    private Host() {
    }

    /**
     * Empties the process-wide registry that the previous test filled, then runs the app's start
     * through DanyProxy.init and waits until every plugin has been given the app.
     */
    static Application start() throws Exception {
        // Reads private fields by name, so renaming instance, pluginsByName, pluginList or plugins
        // breaks every test.
        Object store = field(DpPluginStore.class, "instance").get(null);
        ((Map<?, ?>) field(DpPluginStore.class, "pluginsByName").get(store)).clear();
        ((List<?>) field(DpPluginStore.class, "pluginList").get(store)).clear();
        // Without this reset, onMenuCreate() would still see the previous test's plugins, and the
        // wait below would end at once.
        field(DpPluginManager.class, "plugins").set(null, Collections.emptyList());

        Application app = RuntimeEnvironment.getApplication();
        DanyProxy.init(app);
        // Ends once updatePlugins() has published a list with at least one plugin offering a
        // group.
        await(() -> !DpPluginManager.onMenuCreate().isEmpty());
        return app;
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the ten seconds; the looper is idled each round so that posted
        // callbacks and toasts run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold.
        assertTrue(done.getAsBoolean());
    }

    /** The host's menus, as its menu panel builds them through DanyProxy. */
    static ArrayList<MenuNode> menus() {
        ArrayList<MenuNode> menus = new ArrayList<>();
        menus.add(group("频道列表", "央视", "卫视"));
        menus.add(group("解码方式", "智能解码", "硬件解码"));
        DanyProxy.onMenuCreate(menus);
        return menus;
    }

    static MenuNode group(String name, String... items) {
        MenuNode node = new MenuNode();
        node.name = name;
        node.items.addAll(Arrays.asList(items));
        return node;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
