// Stand-in for the host app's menu group (the host is not part of this project): a name and its rows.
package app.ui.menu;

import java.util.ArrayList;

public class MenuNode {
    public String name;
    public final ArrayList<String> items = new ArrayList<>();
}
