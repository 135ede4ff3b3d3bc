// Stand-in for the host app's adapter of a group's rows (the host is not part of this project):
// only the fields that DanyProxy reads.
package app.ui.menu;

import android.widget.TextView;

public class ChildMenuAdapter {
    public MenuNode currentMenu;

    public static class Holder {
        public TextView textView;
    }
}
