package app.actionmode;

import android.view.MenuItem;

import app.menu.MenuModel;

/**
 * Receives an action mode's life cycle and menu clicks.
 */
public interface ActionModeCallback {
    boolean onCreateActionMode(ActionMode2 actionMode, MenuModel menu);

    boolean onPrepareActionMode(ActionMode2 actionMode, MenuModel menu);

    boolean onActionItemClicked(ActionMode2 actionMode, MenuItem item);

    void onDestroyActionMode(ActionMode2 actionMode);
}
