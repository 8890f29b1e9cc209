/*
 * Exposes a SupportMenu as a platform Menu, passing context and menu to appcompat's MenuWrapperICS
 * and adding nothing itself.
 */
package app.menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;

/**
 * A platform Menu over a MenuModel.
 */
public final class MenuWrapper extends MenuWrapperICS {
    public MenuWrapper(Context context, SupportMenu menu) {
        super(context, menu);
    }
}
