/*
 * Static bridge from the host player UI to the plugins. It wraps host menu nodes and list holders
 * as Menu and ViewHolder objects and passes them to DpPluginManager. It also fetches specific
 * plugins from DpPluginStore by name. onMenuCreate runs its steps in a fixed order: plugin menus
 * are appended first, then every menu may be rewritten, then MenuManagerPlugin filters the list,
 * and finally the group count is recorded.
 */
package com.player.diyp2020;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ui.menu.ChildMenuAdapter;
import app.ui.menu.GroupMenuAdapter;
import app.ui.menu.MenuNode;
import app.ui.menu.MenuPanel;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.plugin.DpPlugin;
import com.elrevik.android.andy.diy.plugin.DpPluginManager;
import com.elrevik.android.andy.diy.plugin.DpPluginStore;
import com.elrevik.android.andy.diy.plugin.IMediaPlayerPlugin;
import com.player.diyp2020.plugin.MediaPlayerPlugin;
import com.player.diyp2020.plugin.MenuManagerPlugin;
import com.player.views.media.IjkVideoView;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 代理
 */
public class DanyProxy {
    public static void displayMenu(ChildMenuAdapter adapter, ChildMenuAdapter.Holder holder, int position) {
        Menu menu = new Menu(adapter.currentMenu.name);
        menu.addItems(adapter.currentMenu.items);
        DpPluginManager.displayMenuChild(new ChildViewHolder(holder), menu, position);
    }

    /**
     * Called when the host creates a player for view; null leaves the choice to the host.
     */
    public static IMediaPlayer createPlayer(IjkVideoView view, int decoder) {
        DpPlugin<IjkVideoView> plugin = DpPluginStore.findPlugin(MediaPlayerPlugin.PLUGIN_NAME);
        if (null == plugin) return null;
        // The same plugin instance is retargeted to each view before use, so its target is always
        // the most recent view.
        plugin.init(view);
        // The plugin registered under this name must implement IMediaPlayerPlugin, or this cast
        // fails.
        return ((IMediaPlayerPlugin) plugin).createPlayer(decoder);
    }

    public static void init(Context context) {
        Dany.init(context);
    }

    public static void onMenuChildClicked(MenuPanel view) {
        // Relies on the host having set the static MenuPanel.menuIndex and childIndex to the
        // clicked entry beforehand.
        MenuNode data = view.menus.get(MenuPanel.menuIndex);
        Menu menu = new Menu(data.name);
        menu.addItems(data.items);
        DpPluginManager.onMenuChildClicked(menu, MenuPanel.childIndex);
    }

    public static void onMenuCreate(ArrayList<MenuNode> list) {
        // Plugin menus are appended first so the rewrite loop below also offers them to plugins.
        for (Menu menu : DpPluginManager.onMenuCreate()) {
            MenuNode node = new MenuNode();
            node.items.addAll(menu.getItems());
            node.name = menu.name;
            list.add(node);
        }
        for (MenuNode node : list) {
            Menu menu = new Menu(node.name);
            menu.addItems(node.items);

            // Items are replaced only when a plugin reports a change; otherwise the node keeps its
            // own list.
            if (DpPluginManager.onMenuCreate(menu)) {
                node.items.clear();
                node.items.addAll(menu.getItems());
            }
        }

        DpPlugin<?> plugin = DpPluginStore.findPlugin(MenuManagerPlugin.PLUGIN_NAME);
        if (null != plugin) {
            ((MenuManagerPlugin) plugin).filterMenu(list);
        }

        // Set last so the adapter sees the count after additions and filtering.
        GroupMenuAdapter.size = list.size();
    }

    /**
     * Exposes only the holder's single text view to plugins.
     */
    static class ChildViewHolder implements ViewHolder {
        private final ChildMenuAdapter.Holder holder;

        public ChildViewHolder(ChildMenuAdapter.Holder holder) {
            this.holder = holder;
        }

        @Override
        public <V extends View> V findViewByAttr(String attrName) {
            //noinspection unchecked
            return "t".equals(attrName) ? (V) this.holder.textView : null;
        }

        @Override
        public <V extends View> V findViewById(int viewId) {
            //noinspection unchecked
            return holder.textView.getId() != viewId ? null : (V) this.holder.textView;
        }

        @Override
        public TextView getItemView() {
            return this.holder.textView;
        }
    }
}
