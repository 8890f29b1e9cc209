package com.raltalia.antflash3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.db.RecordDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void registered() {
        app().getSharedPreferences("com.raltalia.antflash3", Context.MODE_PRIVATE).edit()
                .putLong("usuarioid", 7L).putString("usuariohash", "h").putString("usuariocorreo", "a@b.cd").commit();
    }

    static Home start() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void opensWithToolbarDrawerAndGrid() {
        registered();
        RecordDatabase db = new RecordDatabase(app(), null);
        db.insertRecord("2026.01.01.10.00.00.000", "1.5", "2.5", "ABC123", "3", "", "Calle 1");
        db.insertRecord("2026.01.01.10.00.01.000", "1.5", "2.5", "AB", "0", "", "Calle 2");
        Home home = start();

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals(toolbar.getTitle(), home.getSupportActionBar().getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        GridView grid = home.findViewById(R.id.main_list);
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getChildAt(0);
        assertEquals("ABC123", ((TextView) row.findViewById(R.id.fila_patente)).getText().toString());
        assertEquals(app().getString(R.string.multa_3), ((TextView) row.findViewById(R.id.fila_multa)).getText().toString());
        assertEquals(R.drawable.estado_2, shadowOf(((ImageView) row.findViewById(R.id.fila_icono)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, home.findViewById(R.id.empty).getVisibility());

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
