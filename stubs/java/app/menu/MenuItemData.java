// Stand-in for androidx appcompat's MenuBuilder, as far as its presenters use it: a menu that can be closed.
package app.menu;

public class MenuItemData {
    public boolean closed;

    /** The top-level menu: this one, or for a submenu its parent's root. */
    public MenuItemData getRoot() {
        return this;
    }

    public void close(boolean allMenusAreClosing) {
        // Only marks the menu closed; appcompat's MenuBuilder also tells each presenter that the
        // menu is closing.
        closed = true;
    }
}
