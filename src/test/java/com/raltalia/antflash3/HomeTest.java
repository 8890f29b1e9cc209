/*
 * Drives Home end to end under Robolectric. Preferences mark a user as registered, RecordDatabase
 * rows are seeded or read back, and the screens Home starts for a result are built, filled and
 * answered by hand. Each flow checks what reaches the grid and the database: a camera photo plus
 * plate, a fine after the plate when the infraction flag is set, a row tap that edits plate and
 * fine, the permission request, drawer menu actions, double back to exit, and the first-run email
 * screen.
 */
package com.raltalia.antflash3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a user id, hash and email into Home's preferences file; without it, as in the
     * first-run test, Home opens PrimerIngreso instead.
     */
    static void registered() {
        app().getSharedPreferences("com.raltalia.antflash3", Context.MODE_PRIVATE).edit()
                .putLong("usuarioid", 7L).putString("usuariohash", "h").putString("usuariocorreo", "a@b.cd").commit();
    }

    @Before
    public void freshProviderRoots() throws ReflectiveOperationException {
        // FileProvider caches its roots in a static map, which would keep an earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Home start() {
        // setup runs create, start and resume; idling the main looper then lets work Home posted
        // during setup run before any assertion.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void opensWithToolbarDrawerAndGrid() {
        registered();
        RecordDatabase db = new RecordDatabase(app(), null);
        // Two rows: record 1 with the six-character plate ABC123 and multa "3", and record 2 with
        // the two-letter plate AB.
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
        // Multa "3" is shown through the multa_3 string, and the row's estado "2" picks the
        // estado_2 icon.
        assertEquals(app().getString(R.string.multa_3), ((TextView) row.findViewById(R.id.fila_multa)).getText().toString());
        assertEquals(R.drawable.estado_2, shadowOf(((ImageView) row.findViewById(R.id.fila_icono)).getDrawable()).getCreatedFromResId());
        // Address, "lat,long" location, id and estado of record 1 joined with spaces: Calle 1,
        // 1.5,2.5, 1 and 2.
        assertEquals("Calle 1 1.5,2.5 1 2", ((TextView) row.findViewById(R.id.fila_direccion)).getText() + " "
                + ((TextView) row.findViewById(R.id.fila_ubicacion)).getText() + " " + ((TextView) row.findViewById(R.id.fila_id)).getText()
                + " " + ((TextView) row.findViewById(R.id.fila_estado)).getText());
        // The row photo's rounding parameters use a corner radius of 22.
        assertEquals(22f, ((SimpleDraweeView) row.findViewById(R.id.fila_foto)).getHierarchy().getRoundingParams().getCornersRadii()[0], 0f);
        assertEquals(View.GONE, home.findViewById(R.id.empty).getVisibility());

        // Clicks every ImageButton in the toolbar, the navigation button among them, which opens
        // the start drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // DrawerLayout settles through its scroller: 20 steps of 50 ms of looper time, each
        // followed by computeScroll, give it a full second to open.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    static String stored(int id, String key) {
        return (String) ((HashMap) new RecordDatabase(app(), null).findRecordById(id).get(0)).get(key);
    }

    /**
     * Grants fine and coarse location to the application, so Home does not need to request them.
     */
    static void grant() {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static String row(Home home, int position, int view) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.main_list);
        // Measuring and laying out makes the grid create child views for the current adapter data,
        // so getChildAt finds the row.
        grid.measure(1000, 4000);
        grid.layout(0, 0, 1000, 4000);
        return ((TextView) grid.getChildAt(position).findViewById(view)).getText().toString();
    }

    static Intent next(Activity activity, Class<?> screen) {
        // Takes the latest startActivityForResult intent and checks which screen it targets.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void answer(Home home, Intent request, Activity screen) {
        // Hands the finished screen's result code and intent back to Home as the answer to
        // request, as the system would.
        shadowOf(home).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the plate on the plate screen Home opened, accepts it and hands the result to Home. */
    static Intent enterPlate(Home home, String text) {
        Intent plate = next(home, IngresoPatente.class);
        IngresoPatente patente = open(IngresoPatente.class, plate);
        patente.etPatente.setText(text);
        patente.miBT.performClick();
        answer(home, plate, patente);
        return plate;
    }

    @Test
    public void newPhotoGoesThroughCameraAndPlateIntoTheGrid() throws IOException {
        registered();
        grant();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6);
        fix.setLongitude(-58.4);
        // A GPS last-known fix at -34.6, -58.4 is what the new record's lati and longi should
        // store.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Home home = start();
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty).getVisibility());

        home.addButton.performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo URI uses the FileProvider authority and the img path, named after
        // home.photoStamp with a .jpg extension.
        assertEquals("content://com.raltalia.antflash3.corcha/img/" + home.photoStamp + ".jpg", output.toString());
        // Puts a test photo where Home expects the camera to have written it, before the OK result
        // arrives.
        IngresoPatenteTest.photo("x").renameTo(new File(home.lastPhotoPath));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

        // Typed in lower case, the plate is stored and shown upper-cased as ABC123.
        enterPlate(home, "abc123");

        assertEquals("ABC123", row(home, 0, R.id.fila_patente));
        assertEquals("-34.6", stored(1, "lati"));
        assertEquals("-58.4", stored(1, "longi"));
        // The record's foti field keeps the photo stamp, not a file path.
        assertEquals(home.photoStamp, stored(1, "foti"));
    }

    /**
     * The DeviceGeocoder shadow supplies the address, which comes back as "Calle 1, Ciudad".
     */
    @Test
    @Config(shadows = IngresoPatenteTest.DeviceGeocoder.class)
    public void withInfractionFlagTheFineScreenFollowsThePlate() {
        registered();
        grant();
        // usuarioInfraccion 1 makes Home open IngresoMulta after the plate screen returns.
        app().getSharedPreferences("com.raltalia.antflash3", Context.MODE_PRIVATE).edit().putInt("usuarioInfraccion", 1).commit();
        Home home = start();
        home.addButton.performClick();
        // Answers the camera request with OK and no data, without placing a photo file.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        enterPlate(home, "JKL456");

        Intent fine = next(home, IngresoMulta.class);
        IngresoMulta multa = open(IngresoMulta.class, fine);
        ((RadioButton) multa.findViewById(R.id.radioButton4)).setChecked(true);
        multa.miBT.performClick();
        answer(home, fine, multa);
        assertEquals("JKL456", row(home, 0, R.id.fila_patente));
        // radioButton4 selects the fine shown through the multa_3 string.
        assertEquals(app().getString(R.string.multa_3), row(home, 0, R.id.fila_multa));
        assertEquals("Calle 1, Ciudad", stored(1, "direccion"));
    }

    @Test
    public void withoutPermissionTheAddButtonAsksAndDenialShowsTheAlert() {
        registered();
        Home home = start();
        // Without granted location permissions, the empty view's add button requests them under
        // request code 123.
        home.findViewById(R.id.empty_add).performClick();
        assertEquals(123, shadowOf(home).getLastRequestedPermission().requestCode);

        // Both permissions denied: Home shows the permission_denied_message toast and an alert
        // dialog.
        home.onRequestPermissionsResult(123, home.locationPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.permission_denied_message), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rowTapEditsThePlateThenTheFine() {
        registered();
        RecordDatabase db = new RecordDatabase(app(), null);
        db.insertRecord("a", "1.5", "2.5", "AAA111", "0", "", "Calle 1");
        db.insertRecord("b", "1.5", "2.5", "BBB222", "0", "", "Calle 2");
        app().getSharedPreferences("com.raltalia.antflash3", Context.MODE_PRIVATE).edit().putInt("usuarioInfraccion", 1).commit();
        Home home = start();
        GridView grid = home.findViewById(R.id.main_list);
        // Taps the second row (position 1), which opens IngresoPatente with that row's extras.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        Intent plate = enterPlate(home, "CCC333");
        // The extras carry the old plate, the record id "2", the adapter position as the string
        // "1" and the row's address.
        assertEquals("BBB222", plate.getStringExtra("matricula"));
        assertEquals("2", plate.getStringExtra("id"));
        assertEquals("1", plate.getStringExtra("filaDelAdaptador"));
        assertEquals("Calle 2", plate.getStringExtra("direccion"));
        // The new plate replaces the old one both in grid row 1 and in record 2.
        assertEquals("CCC333", row(home, 1, R.id.fila_patente));
        assertEquals("CCC333", stored(2, "patente"));

        // With the infraction flag set, the fine screen follows an edited plate too.
        Intent fine = next(home, IngresoMulta.class);
        IngresoMulta multa = open(IngresoMulta.class, fine);
        ((RadioButton) multa.findViewById(R.id.radioButton7)).setChecked(true);
        ((EditText) multa.findViewById(R.id.descripcioN)).setText("frente al garaje");
        multa.miBT.performClick();
        answer(home, fine, multa);
        // radioButton7 is stored as multa "6", and the description text is saved with it.
        assertEquals("6", stored(2, "multa"));
        assertEquals("frente al garaje", stored(2, "descripcion"));
    }

    /** Starts Home for a registered user whose only record is marked in flight ('4'). */
    static Home startWithARowInFlight() {
        registered();
        RecordDatabase db = new RecordDatabase(app(), null);
        db.insertRecord("a", "1.5", "2.5", "AAA111", "0", "", "Calle 1");
        // Marks record 1 as in flight with estado "4", which both exit paths return to "2".
        db.updateRecord(1, null, "4", null, null, null);
        Home home = start();
        return home;
    }

    @Test
    public void drawerMenuSetsUploadLevelOpensAboutAndExits() {
        Home home = startWithARowInFlight();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation)).getMenu();

        // The upload level dialog's fourth item (index 3) stores subimosRed 3 and reports it in a
        // snackbar.
        menu.performIdentifierAction(R.id.nav_upload_level, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals(3, app().getSharedPreferences("com.raltalia.antflash3", Context.MODE_PRIVATE).getInt("subimosRed", 0));
        assertEquals("Nivel de subida: Siempre, también en roaming", ScreensTest.snackbar(home));

        // About opens acerca with a plain startActivity, not for a result.
        menu.performIdentifierAction(R.id.nav_about, 0);
        assertEquals(acerca.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Confirming exit first returns the in-flight row from "4" to "2", then kills the process.
        menu.performIdentifierAction(R.id.nav_exit, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", stored(1, "estado"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        Home home = startWithARowInFlight();
        // The first back only shows the exit_hint snackbar, and the process lives on.
        home.onBackPressed();
        assertEquals(app().getString(R.string.exit_hint), ScreensTest.snackbar(home));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // A second back with no clock time passed exits, resetting the in-flight row to "2" on the
        // way.
        home.onBackPressed();
        assertEquals("2", stored(1, "estado"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void firstRunLaunchesTheEmailScreenAndCancelRaisesThePendingNotice() {
        // Nothing is registered in preferences, so Home starts PrimerIngreso for a result.
        Home home = start();
        Intent first = next(home, PrimerIngreso.class);
        // Cancelling the email screen sets pendingNotice and shows the no_email_alert toast.
        shadowOf(home).receiveResult(first, Activity.RESULT_CANCELED, null);
        assertTrue(home.pendingNotice);
        assertEquals(app().getString(R.string.no_email_alert), ShadowToast.getTextOfLatestToast());
    }
}
