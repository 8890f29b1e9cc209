package app.menu;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * A MenuModel's callback: an item click goes to onActionItemClicked, a change of the menu's mode
 * to invalidate.
 */
public interface MenuCallback extends MenuBuilder.Callback {
    boolean onActionItemClicked(MenuModel menu, MenuItem item);

    void invalidate(MenuModel menu);

    @Override
    default boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return onActionItemClicked((MenuModel) menu, item);
    }

    @Override
    default void onMenuModeChange(MenuBuilder menu) {
        invalidate((MenuModel) menu);
    }
}
