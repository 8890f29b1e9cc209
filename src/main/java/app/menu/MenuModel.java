package app.menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The menu an action mode shows.
 */
public class MenuModel extends MenuBuilder {
    public MenuModel(Context context) {
        super(context);
    }
}
