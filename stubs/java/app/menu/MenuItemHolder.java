// Stand-in for androidx appcompat's SubMenuBuilder: the menu opened from an item of a parent menu.
package app.menu;

import android.view.MenuItem;

public class MenuItemHolder extends MenuItemData {
    public final MenuItemData parent;
    public final MenuItem item;

    public MenuItemHolder(MenuItemData parent, MenuItem item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public MenuItemData getRoot() {
        return parent.getRoot();
    }
}
