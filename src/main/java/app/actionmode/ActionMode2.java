package app.actionmode;

import androidx.appcompat.view.ActionMode;

/**
 * An appcompat action mode whose title-optional flag is kept here.
 */
public abstract class ActionMode2 extends ActionMode {
    public boolean titleOptional;

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }
}
