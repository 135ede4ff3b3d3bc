/*
 * Filters the app's menu tree using a JSON rule list. The list comes from storage under this
 * plugin's "menus" key or, when that is empty, from a bundled asset. Each rule names a parent menu
 * and an optional list of children. A rule without children removes the matching menu; a rule with
 * children removes those item names from it. Of the menu callbacks from the base plugin, the
 * Menu-returning createMenu() gives null and the boolean ones return false. A checkbox list
 * adapter draws MenuItem rows and reuses row views through a ViewHolder tag.
 */
package com.player.diyp2020.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.menu.MenuNode;

import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.Storage;
import com.elrevik.android.andy.diy.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuManagerPlugin extends AbsSpecialPlugin implements DialogInterface.OnClickListener {

    public static final String PLUGIN_NAME = "Shw.MenuManager";

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public boolean onChildClicked(Menu menu, int pos) {
        return false;
    }

    @Override
    public Menu createMenu() {
        return null;
    }

    @Override
    public boolean createMenu(Menu menu) {
        return false;
    }

    @Override
    public void displayChild(com.elrevik.android.andy.diy.ViewHolder holder, Menu menu, int pos) {

    }

    /**
     * Edits the given list in place and returns nothing. It does nothing when neither storage nor
     * the asset gives text. An exception part way through ends the loop, and rules applied before
     * it stay applied.
     */
    public void filterMenu(List<MenuNode> menus) {
        // diyp_plugin_menu_manager.json
        String jsonText = Storage.getString(storageKey("menus"), "");
        if (TextUtils.isEmpty(jsonText)) {
            try (InputStream is = context.getAssets().open("diyp_plugin_menu_manager.json");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops the line breaks, so the asset is joined into one line before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                jsonText = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read counts as a missing file, and the check below then returns early.
                jsonText = null;
            }
        }
        if (TextUtils.isEmpty(jsonText)) return;

        try {
            JSONArray array = new JSONArray(jsonText);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = array.optJSONObject(i);
                String name = obj.optString("parent");
                JSONArray child = obj.optJSONArray("child");

                // no children listed: drop the whole menu, otherwise drop only the listed children
                int childSize = child == null ? 0 : child.length();
                for (Iterator<MenuNode> it = menus.iterator(); it.hasNext();) {
                    MenuNode node = it.next();
                    // Nodes are matched by exact, case-sensitive name, and the break below means
                    // only the first match is changed.
                    if (!name.equals(node.name)) continue;

                    if (childSize == 0) {
                        // Removing through the iterator, not the list, avoids a
                        // ConcurrentModificationException while iterating.
                        it.remove();
                    } else {
                        // This edits node.items in place. remove(Object) deletes one occurrence
                        // per listed name, and names that are absent are ignored.
                        for (int j = 0; j < childSize; j++) {
                            node.items.remove(child.optString(j));
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Row model for MenuAdapter, holding the label text and the check state.
     */
    static class MenuItem {
        List<MenuItem> child;
        String name;
        boolean checked;
    }

    /**
     * Cached child views of one adapter row, kept as the row view's tag so a recycled row skips
     * rebuilding.
     */
    static class ViewHolder {
        CheckBox box;
        TextView text;
        int pos;
    }

    class MenuAdapter extends BaseAdapter implements View.OnClickListener {

        final List<MenuItem> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever items changes.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            Object tag;
            // A new row is built when there is no view to recycle or the recycled view's tag is
            // not one of these holders. The tag is assigned inside the condition so the else
            // branch can reuse it.
            if (convertView == null || !((tag = convertView.getTag()) instanceof ViewHolder)) {
                Context context = parent.getContext();
                LinearLayout container = new LinearLayout(context);
                view = container;
                holder = new ViewHolder();
                view.setTag(holder);

                // Rows get 25 of horizontal and 15 of vertical padding from dp2px, with a margin
                // of 5 around each child.
                int px5 = Utils.dp2px(5);
                int px15 = Utils.dp2px(15);
                int px25 = Utils.dp2px(25);
                container.setOrientation(LinearLayout.HORIZONTAL);
                container.setGravity(Gravity.CENTER_VERTICAL);
                container.setPadding(px25, px15, px25, px15);

                CheckBox box = holder.box = new CheckBox(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(px5, px5, px5, px5);
                container.addView(box, lp);

                TextView text = holder.text = new TextView(context);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(px5, px5, px5, px5);
                container.addView(text, lp);
            } else {
                view = convertView;
                holder = (ViewHolder) tag;
            }
            MenuItem item = getItem(position);
            // Each bind resets the check, text and pos, so a recycled row keeps nothing from its
            // previous item.
            holder.box.setChecked(item.checked);
            holder.text.setText(item.name);
            holder.pos = position;
            return view;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
