package app.actionmode;

import android.content.Context;

import androidx.appcompat.view.SupportActionModeWrapper;

/**
 * The platform ActionMode that wraps one ActionMode2, which it keeps as actionMode.
 */
public final class PlatformActionMode extends SupportActionModeWrapper {
    public final ActionMode2 actionMode;

    public PlatformActionMode(Context context, ActionMode2 actionMode) {
        super(context, actionMode);
        this.actionMode = actionMode;
    }
}
