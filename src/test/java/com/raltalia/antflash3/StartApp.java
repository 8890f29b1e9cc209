/*
 * Builds Home under Robolectric against a local UploadServer, then reads the resulting widgets
 * into a text summary printed to standard output. The order matters: the server starts first so
 * its real port is known, that address is stored in preferences before Home is created, and the
 * main looper is drained before any view is read.
 */
package com.raltalia.antflash3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.UploadServer;

/**
 * Starts the app as a user does: Home, the launcher, under Robolectric, with the server stand-in on
 * 127.0.0.1 and the server setting pointed at it. Prints what Home shows. Run by the README's start
 * command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void home() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl() reports the port actually bound.
        UploadServer server = UploadServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the "servidor" value is already stored when Home runs
        // its lifecycle on the next step.
        app.getSharedPreferences("com.raltalia.antflash3", Context.MODE_PRIVATE).edit()
                .putString("servidor", server.baseUrl()).commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Runs work that setup posted to the main looper, so the views reflect it before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder("\n==== Home (server stand-in at " + server.baseUrl() + ") ====\n");
        screen.append("Toolbar: ").append(home.getSupportActionBar().getTitle()).append('\n');
        GridView grid = home.findViewById(R.id.main_list);
        // A null adapter counts as an empty grid, and the empty hint plus the empty_add label are
        // printed instead of a count.
        if (grid.getAdapter() == null) {
            screen.append("Grid: empty. ").append(home.getText(R.string.empty_hint))
                    .append(" [").append(((TextView) home.findViewById(R.id.empty_add)).getText()).append("]\n");
        } else {
            screen.append("Grid: ").append(grid.getAdapter().getCount()).append(" records\n");
        }
        // Only notices left VISIBLE are printed; hidden ones are skipped.
        for (int id : new int[]{R.id.pending_notice, R.id.level_notice}) {
            TextView notice = home.findViewById(id);
            if (notice.getVisibility() == View.VISIBLE) {
                screen.append("Notice: ").append(notice.getText()).append('\n');
            }
        }
        // This view exists only while a Snackbar is attached, so null means none is showing.
        TextView snackbar = home.findViewById(com.google.android.material.R.id.snackbar_text);
        if (snackbar != null) {
            screen.append("Snackbar: ").append(snackbar.getText()).append('\n');
        }
        // The drawer entries come from string resources, not from the menu itself.
        screen.append("Drawer menu: ").append(home.getText(R.string.upload_level)).append(", ")
                .append(home.getText(R.string.acerca)).append(", ").append(home.getText(R.string.salir)).append('\n');
        // peekNextStartedActivity does not consume the intent, so calling it twice returns the
        // same one.
        if (shadowOf(home).peekNextStartedActivity() != null) {
            screen.append("Opens: ").append(shadowOf(home).peekNextStartedActivity().getComponent().getShortClassName())
                    .append(" (first run: asks for the email)\n");
        }
        System.out.println(screen);
        server.stop();
    }
}
