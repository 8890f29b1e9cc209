package app.actionmode;

import androidx.appcompat.view.ActionMode;

import app.menu.MenuModel;

/**
 * An appcompat action mode whose menu is a MenuModel and whose title-optional flag is kept here.
 */
public abstract class ActionMode2 extends ActionMode {
    public boolean titleOptional;

    @Override
    public abstract MenuModel getMenu();

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }
}
