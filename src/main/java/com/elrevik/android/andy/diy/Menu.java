/*
 * A named menu group with an ordered, growable list of row labels that plugins fill and the host
 * reads by position.
 */
package com.elrevik.android.andy.diy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 菜单: a group name and its child rows.
 */
public class Menu {
    public final String name;
    private final List<String> items = new ArrayList<>();

    public Menu(String name) {
        this.name = name;
    }

    public void addItem(String item) {
        items.add(item);
    }

    public void addItems(Collection<String> items) {
        this.items.addAll(items);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up in this menu.
     */
    public List<String> getItems() {
        return items;
    }

    public int getChildSize() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getChildSize() - 1.
     */
    public String getChildName(int position) {
        return items.get(position);
    }
}
