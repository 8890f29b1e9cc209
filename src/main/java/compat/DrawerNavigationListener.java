package compat;

import android.view.Gravity;
import android.view.View;

import helpers.DrawerToggleHelper;

/**
 * Click on the toolbar's navigation button: opens the start drawer, or closes it when it is open.
 */
public final class DrawerNavigationListener implements View.OnClickListener {
    public final int kind;
    public final DrawerToggleHelper toggle;

    public DrawerNavigationListener(int kind, DrawerToggleHelper toggle) {
        this.kind = kind;
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View view) {
        if (this.toggle.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.toggle.drawerLayout.closeDrawer(Gravity.START);
        } else {
            this.toggle.drawerLayout.openDrawer(Gravity.START);
        }
    }
}
