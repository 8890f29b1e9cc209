/*
 * Keeps a DrawerArrowDrawable and the navigation content description in step with a DrawerLayout's
 * movement. The constructor picks the delegate that talks to the action bar: a
 * ToolbarDrawerDelegate when a toolbar is given, else the activity's own delegate if it provides
 * one, else an ActivityDrawerDelegate. The drawer callbacks feed a progress between 0 and 1 into
 * setIndicatorProgress. Open and close also swap the description between the two string ids.
 * indicatorEnabled and animateEnabled are fixed to true, so clamped slide progress and description
 * swaps always apply.
 */
package helpers;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import compat.ActivityDrawerDelegate;
import compat.DrawerNavigationListener;
import compat.ToolbarDrawerDelegate;

public final class DrawerToggleHelper implements DrawerLayout.DrawerListener {
    public final boolean animateEnabled;
    public final int closeContentDesc;
    public final DrawerArrowDrawable drawerArrow;
    public final DrawerLayout drawerLayout;
    public final boolean indicatorEnabled;
    public final int openContentDesc;
    public boolean slidOpen;
    public final ActionBarDrawerToggle.Delegate toggleDelegate;

    public DrawerToggleHelper(Activity activity, DrawerLayout drawerLayout2, Toolbar toolbar) {
        ActionBarDrawerToggle.Delegate delegate;
        this.indicatorEnabled = true;
        this.animateEnabled = true;
        this.slidOpen = false;
        // With a toolbar, its navigation button also gets a DrawerNavigationListener bound to this
        // helper.
        if (toolbar != null) {
            delegate = new ToolbarDrawerDelegate(toolbar);
            toolbar.setNavigationOnClickListener(new DrawerNavigationListener(0, this));
        } else {
            if (activity instanceof ActionBarDrawerToggle.DelegateProvider) {
                delegate = ((ActionBarDrawerToggle.DelegateProvider) activity).getDrawerToggleDelegate();
            } else {
                delegate = new ActivityDrawerDelegate(activity);
            }
        }
        this.toggleDelegate = delegate;
        this.drawerLayout = drawerLayout2;
        this.openContentDesc = 2131886128;
        this.closeContentDesc = 2131886153;
        // The arrow is built from the delegate's themed context so it matches the bar it is drawn
        // in.
        this.drawerArrow = new DrawerArrowDrawable(delegate.getActionBarThemedContext());
        delegate.getThemeUpIndicator();
    }

    @Override // drawer.DrawerEventListener
    public final void onDrawerOpened(View drawerView) {
        setIndicatorProgress(1.0f);
        if (this.animateEnabled) {
            // Once the drawer is open, the next tap closes it, so the description switches to the
            // close text.
            this.toggleDelegate.setActionBarDescription(this.closeContentDesc);
        }
    }

    @Override // drawer.DrawerEventListener
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        if (this.indicatorEnabled) {
            // Offsets are clamped into [0, 1]: 1.3 becomes 1.0, -0.2 becomes 0.0, 0.4 stays 0.4.
            setIndicatorProgress(Math.min(1.0f, Math.max(0.0f, slideOffset)));
        } else {
            setIndicatorProgress(0.0f);
        }
    }

    @Override // drawer.DrawerEventListener
    public final void onDrawerClosed(View drawerView) {
        setIndicatorProgress(0.0f);
        if (this.animateEnabled) {
            // After closing, the next tap opens the drawer, so the open text is restored.
            this.toggleDelegate.setActionBarDescription(this.openContentDesc);
        }
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }

    public final void setIndicatorProgress(float f) {
        // The mirror flag changes only at the exact ends 0 and 1, and values in between keep
        // whatever the last end set.
        if (f == 1.0f) {
            DrawerArrowDrawable arrow = this.drawerArrow;
            arrow.setVerticalMirror(true);
        } else if (f == 0.0f) {
            DrawerArrowDrawable arrow2 = this.drawerArrow;
            arrow2.setVerticalMirror(false);
        }
        DrawerArrowDrawable arrow3 = this.drawerArrow;
        arrow3.setProgress(f);
    }
}
