/*
 * Lets an ActionBarDrawerToggle drive a Toolbar directly. The navigation icon and description the
 * toolbar has at construction are kept as defaults: the icon serves as the theme up indicator, and
 * the description comes back whenever a description resource of 0 is set.
 */
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

/**
 * Drawer toggle delegate on a toolbar: the indicator is the toolbar's navigation icon and its
 * description the navigation content description.
 */
public final class ToolbarDrawerDelegate implements ActionBarDrawerToggle.Delegate {
    public final Toolbar toolbar;
    public final Drawable defaultUpIndicator;
    public final CharSequence defaultDescription;

    public ToolbarDrawerDelegate(Toolbar toolbar) {
        this.toolbar = toolbar;
        // Captured once here, so later setNavigationIcon calls do not change what
        // getThemeUpIndicator returns.
        this.defaultUpIndicator = toolbar.getNavigationIcon();
        this.defaultDescription = toolbar.getNavigationContentDescription();
    }

    @Override
    public final void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        this.toolbar.setNavigationIcon(upDrawable);
        setActionBarDescription(contentDescRes);
    }

    @Override
    public final void setActionBarDescription(int contentDescRes) {
        // 0 restores the description the toolbar had before.
        if (contentDescRes == 0) {
            this.toolbar.setNavigationContentDescription(this.defaultDescription);
        } else {
            this.toolbar.setNavigationContentDescription(contentDescRes);
        }
    }

    @Override
    public final Drawable getThemeUpIndicator() {
        return this.defaultUpIndicator;
    }

    @Override
    public final Context getActionBarThemedContext() {
        return this.toolbar.getContext();
    }

    @Override
    public final boolean isNavigationVisible() {
        // The toolbar's navigation button always counts as visible, unlike the action bar
        // delegate's display-option check.
        return true;
    }
}
