/*
 * Dispatches app, activity and menu events to the plugins that DpPluginStore holds.
 * updatePlugins() gives each plugin the Application and registers one lifecycle listener for them.
 * Only then does it publish the list into the volatile plugins field, so the menu methods see
 * either no plugins or plugins that already have the app. The menu methods go over the list in
 * order and act only on BaseMenuPlugin ones; ActivityCallbacks passes create, resume, stop and
 * destroy to the ActivityMenuPlugin ones.
 */
package com.elrevik.android.andy.diy.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.plugin.internal.ActivityMenuPlugin;
import com.elrevik.android.andy.diy.plugin.internal.BaseMenuPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands the app, the activities and the menu events to the loaded plugins.
 */
public final class DpPluginManager {
    // Empty until updatePlugins() has given every plugin the app.
    private static volatile List<DpPlugin<?>> plugins = Collections.emptyList();

    private DpPluginManager() {
    }

    public static void loadPlugins() {
        DpPluginStore.loadPlugins();
    }

    /**
     * Must run once per process: every call registers one more lifecycle listener. Dany.app() must
     * be set by then.
     */
    static void updatePlugins() {
        Application app = Dany.app();
        List<DpPlugin<?>> list = DpPluginStore.plugins();
        for (DpPlugin<?> plugin : list) {
            plugin.onAppInit(app);
        }
        app.registerActivityLifecycleCallbacks(new ActivityCallbacks(list));
        // Assigned last, after every onAppInit; Host.start waits for this by polling
        // onMenuCreate().
        plugins = list;
    }

    /**
     * Collects each menu plugin's own group in plugin order, skipping null. The result is empty
     * both before updatePlugins() and when no plugin offers a group.
     */
    public static List<Menu> onMenuCreate() {
        List<Menu> menus = new ArrayList<>();
        for (DpPlugin<?> plugin : plugins) {
            if (plugin instanceof BaseMenuPlugin) {
                Menu menu = ((BaseMenuPlugin<?>) plugin).createMenu();
                if (null != menu) menus.add(menu);
            }
        }
        return menus;
    }

    /**
     * Every menu plugin may extend menu, and the result is true if any of them changed it; two
     * plugins answering false and true give true.
     */
    public static boolean onMenuCreate(Menu menu) {
        boolean changed = false;
        for (DpPlugin<?> plugin : plugins) {
            // createMenu(menu) runs whatever changed holds already, so a plugin after one that
            // answered true still gets its turn.
            if (plugin instanceof BaseMenuPlugin && ((BaseMenuPlugin<?>) plugin).createMenu(menu)) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * All menu plugins style the same row in turn, so a later plugin's changes to the holder
     * override an earlier one's.
     */
    public static void displayMenuChild(ViewHolder holder, Menu menu, int position) {
        for (DpPlugin<?> plugin : plugins) {
            if (plugin instanceof BaseMenuPlugin) {
                ((BaseMenuPlugin<?>) plugin).displayChild(holder, menu, position);
            }
        }
    }

    /**
     * Stops at the first plugin that handles the click, so later plugins never see it; false when
     * none does or no plugins are published yet.
     */
    public static boolean onMenuChildClicked(Menu menu, int position) {
        for (DpPlugin<?> plugin : plugins) {
            if (plugin instanceof BaseMenuPlugin && ((BaseMenuPlugin<?>) plugin).onChildClicked(menu, position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters the list once when built, so plugins outside that list get no activity events.
     */
    private static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        private final List<ActivityMenuPlugin<?>> plugins = new ArrayList<>();

        ActivityCallbacks(List<DpPlugin<?>> list) {
            for (DpPlugin<?> plugin : list) {
                if (plugin instanceof ActivityMenuPlugin) plugins.add((ActivityMenuPlugin<?>) plugin);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (ActivityMenuPlugin<?> plugin : plugins) plugin.onCreate(activity);
        }

        /**
         * Started, paused and save-state events are not passed on.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (ActivityMenuPlugin<?> plugin : plugins) plugin.onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (ActivityMenuPlugin<?> plugin : plugins) plugin.onStop(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityMenuPlugin<?> plugin : plugins) plugin.onDestroy(activity);
        }
    }
}
