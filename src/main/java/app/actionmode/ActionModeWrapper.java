/*
 * Implements ActionMode2 on top of an ActionBarContextView. Title, subtitle and custom view calls
 * go to the context view, while lifecycle events and item clicks go to the ActionModeCallback, so
 * both callback and contextView must be set before use.
 */
package app.actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import app.menu.MenuCallback;
import app.menu.MenuModel;

import java.lang.ref.WeakReference;

public final class ActionModeWrapper extends ActionMode2 implements MenuCallback {
    public ActionModeCallback callback;
    /**
     * Held weakly so the mode does not keep a custom view alive, and getCustomView returns null
     * once the view is collected.
     */
    public WeakReference customViewRef;
    public ActionBarContextView contextView;
    public boolean finished;
    public MenuModel menu;
    public Context context;

    /**
     * Rebuilds the menu through onPrepareActionMode, then reopens the overflow menu.
     */
    @Override
    public final void invalidate(MenuModel menu) {
        this.invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public final void finish() {
        // The finished flag makes onDestroyActionMode run at most once, however often finish is
        // called.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.callback.onDestroyActionMode(this);
    }

    @Override
    public final boolean onActionItemClicked(MenuModel menu, MenuItem menuItem) {
        return this.callback.onActionItemClicked(this, menuItem);
    }

    @Override
    public final View getCustomView() {
        WeakReference weakReference;
        weakReference = this.customViewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        } else {
            return null;
        }
    }

    @Override
    public final MenuModel getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // Each call builds a new inflater bound to the context view's context.
        return new ActionMenuInflater(this.contextView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }

    @Override
    public final void setCustomView(View view) {
        this.contextView.setCustomView(view);
        WeakReference weakReference;
        if (view != null) {
            weakReference = new WeakReference(view);
        } else {
            weakReference = null;
        }
        this.customViewRef = weakReference;
    }

    /**
     * Resource ids are resolved through the context field, which must be set. The resulting string
     * then goes through the CharSequence overload, as setTitle(int) also does.
     */
    @Override
    public final void setSubtitle(int n) {
        this.setSubtitle(this.context.getString(n));
    }

    @Override
    public final void setSubtitle(CharSequence charSequence) {
        this.contextView.setSubtitle(charSequence);
    }

    @Override
    public final void setTitle(int n) {
        this.setTitle(this.context.getString(n));
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.contextView.setTitle(charSequence);
    }

    @Override
    public final void setTitleOptional(boolean b) {
        // Keeps the inherited titleOptional field in step with the view, although isTitleOptional
        // reads the value back from the view.
        this.titleOptional = b;
        this.contextView.setTitleOptional(b);
    }
}
