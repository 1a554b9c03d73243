// Stand-in for androidx appcompat's action-menu presenter: its menu and the callback it forwards to.
package app.navigation;

import app.menu.ItemSelectionListener;
import app.menu.MenuItemData;

public class NavigationController {
    public MenuItemData menu;
    public ItemSelectionListener callback;
}
