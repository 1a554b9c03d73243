// Stand-in for androidx appcompat's menu-presenter callback: told when a menu closes or a submenu would open.
package app.menu;

public interface ItemSelectionListener {
    void onItemChanged(MenuItemData menu, boolean closing);

    boolean shouldSelectItem(MenuItemData menu);
}
