/*
 * Template for new plugins that targets PlayerActivity and implements every menu hook without
 * doing anything: no menu of its own, no changes to host menus, no child drawing and no handled
 * clicks.
 */
package com.player.diyp2020.plugin;

import android.app.Activity;

import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.plugin.internal.ActivityMenuPlugin;
import com.player.activity.PlayerActivity;

/**
 * 用于创建插件模版
 */
public class DemoPlugin extends ActivityMenuPlugin<PlayerActivity> {
    @Override
    public void onCreate(Activity activity) {
        // Only forwards to the base class.
        super.onCreate(activity);
    }

    @Override
    public Menu createMenu() {
        // Null means this plugin adds no menu of its own.
        return null;
    }

    @Override
    public boolean createMenu(Menu menu) {
        return false;
    }

    @Override
    public void displayChild(ViewHolder holder, Menu menu, int position) {

    }

    @Override
    public String getPluginName() {
        // The name under which the store registers the plugin and looks up its configs.
        return "Demo";
    }

    @Override
    public boolean onChildClicked(Menu menu, int position) {
        return false;
    }
}
