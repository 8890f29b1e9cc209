package app.menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.core.internal.view.SupportMenuItem;

/**
 * A platform MenuItem over one of a MenuModel's items.
 */
public final class MenuItemWrapper extends MenuItemWrapperICS {
    public MenuItemWrapper(Context context, SupportMenuItem item) {
        super(context, item);
    }
}
