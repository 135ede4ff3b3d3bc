/*
 * Defines the menu hooks DpPluginManager drives. A plugin may add a group of its own, extend the
 * host's groups, restyle rows as they are drawn and claim clicks, always in the order the plugins
 * are listed.
 */
package com.elrevik.android.andy.diy.plugin.internal;

import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.ViewHolder;

/**
 * A plugin that takes part in the host's menus.
 */
public abstract class BaseMenuPlugin<T> extends BaseDpPlugin<T> {
    // A menu group of its own, or null for none.
    public Menu createMenu() {
        // With this default, DpPluginManager.onMenuCreate() adds no group for the plugin.
        return null;
    }

    // Extends an existing menu; true when it changed the menu.
    public abstract boolean createMenu(Menu menu);

    // Styles the child row at position.
    public abstract void displayChild(ViewHolder holder, Menu menu, int position);

    // True when the click was handled.
    public abstract boolean onChildClicked(Menu menu, int position);
}
