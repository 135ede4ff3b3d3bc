// Stand-in for the host app's adapter of menu groups (the host is not part of this project):
// only the group count that DanyProxy sets.
package app.ui.menu;

public class GroupMenuAdapter {
    public static int size;
}
