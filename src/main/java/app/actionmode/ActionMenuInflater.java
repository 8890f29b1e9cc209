package app.actionmode;

import android.content.Context;

import androidx.appcompat.view.SupportMenuInflater;

/**
 * Inflates menu resources into an action mode's menu.
 */
public final class ActionMenuInflater extends SupportMenuInflater {
    public ActionMenuInflater(Context context) {
        super(context);
    }
}
