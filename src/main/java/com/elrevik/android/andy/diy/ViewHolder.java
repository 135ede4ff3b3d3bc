/*
 * Lets plugins reach a menu row's views by attribute name, by id or as a whole.
 */
package com.elrevik.android.andy.diy;

import android.view.View;

/**
 * A menu row as the plugins see it.
 */
public interface ViewHolder {
    <V extends View> V findViewByAttr(String attrName);

    <V extends View> V findViewById(int viewId);

    View getItemView();
}
