/*
 * Lets an ActionBarDrawerToggle drive the framework action bar of a plain Activity. Each method
 * looks the action bar up afresh, and does nothing or falls back to the activity when there is
 * none. The theme's up indicator is read through the action bar's themed context.
 */
package compat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBarDrawerToggle;

/**
 * Drawer toggle delegate on a plain activity's own action bar: the indicator is the home-as-up
 * indicator and its description the home action's content description.
 */
public final class ActivityDrawerDelegate implements ActionBarDrawerToggle.Delegate {
    public final Activity activity;

    public ActivityDrawerDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        ActionBar actionBar = this.activity.getActionBar();
        // An activity without an action bar gets no indicator or description change instead of a
        // NullPointerException.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upDrawable);
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }

    @Override
    public final void setActionBarDescription(int contentDescRes) {
        ActionBar actionBar = this.activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }

    @Override
    public final Drawable getThemeUpIndicator() {
        // Resolves homeAsUpIndicator as styled by actionBarStyle; the TypedArray is recycled after
        // the drawable is taken, and the drawable is null when the theme defines none.
        TypedArray a = getActionBarThemedContext().obtainStyledAttributes(null,
                new int[]{android.R.attr.homeAsUpIndicator}, android.R.attr.actionBarStyle, 0);
        Drawable indicator = a.getDrawable(0);
        a.recycle();
        return indicator;
    }

    @Override
    public final Context getActionBarThemedContext() {
        ActionBar actionBar = this.activity.getActionBar();
        return actionBar != null ? actionBar.getThemedContext() : this.activity;
    }

    @Override
    public final boolean isNavigationVisible() {
        ActionBar actionBar = this.activity.getActionBar();
        // Visible only when DISPLAY_HOME_AS_UP is among the display options; with no action bar it
        // reports false.
        return actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
