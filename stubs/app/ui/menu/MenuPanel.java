// Stand-in for the host app's menu panel (the host is not part of this project): its groups and
// the indices of the selected group and row.
package app.ui.menu;

import java.util.ArrayList;

public class MenuPanel {
    public static int menuIndex;
    public static int childIndex;
    public final ArrayList<MenuNode> menus = new ArrayList<>();
}
