/*
 * Tests four smaller screens under Robolectric: the fine entry screen IngresoMulta, the first-run
 * screen PrimerIngreso, the about screen acerca and TipTimeApplication. Each test launches the
 * activity with the extras it reads, acts on its views, and checks the result code, the result
 * intent or the intents it starts. The snackbar helper is shared with ServerTest, and the multa
 * helper seeds one database row that the fine screen loads by id.
 */
package com.raltalia.antflash3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.db.RecordDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Idles the main looper first so a snackbar shown from posted work is in the view tree, then
     * reads the Material snackbar text view. Returns null when no snackbar is attached to this
     * activity.
     */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Assumes the database starts empty, so the inserted row gets id 1, which both updateRecord
     * and the "idi" extra use. The fifth insert argument, "5", is the fine choice the screen
     * should preselect.
     */
    static IngresoMulta multa(String state) {
        RecordDatabase db = new RecordDatabase(HomeTest.app(), null);
        db.insertRecord("multa", "1.5", "2.5", "ABC123", "5", "en la esquina", "Calle 1");
        db.updateRecord(1, null, state, null, null, null);
        Intent intent = new Intent(HomeTest.app(), IngresoMulta.class).putExtra("idi", "1").putExtra("patente", "ABC123");
        return Robolectric.buildActivity(IngresoMulta.class, intent).setup().get();
    }

    @Test
    public void fineScreenLoadsTheRecordAndReturnsTheChoice() {
        IngresoMulta screen = multa("2");
        RadioGroup group = screen.findViewById(R.id.simpleRadioGroup);
        // Child 5 is checked because the stored fine is "5".
        assertTrue(((RadioButton) group.getChildAt(5)).isChecked());
        assertEquals("en la esquina", ((EditText) screen.findViewById(R.id.descripcioN)).getText().toString());
        assertTrue(group.getChildAt(0).isEnabled());

        ((RadioButton) group.getChildAt(2)).setChecked(true);
        ((EditText) screen.findViewById(R.id.descripcioN)).setText("  sobre la rampa ");
        screen.miBT.performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The returned fine is the index of the checked child, 2 here.
        assertEquals("2", result.getStringExtra("multa"));
        assertEquals("sobre la rampa", result.getStringExtra("descripcion"));
        assertEquals("1", result.getStringExtra("idi"));
    }

    @Test
    public void fineScreenLocksAboveStateThreeAndBackReturnsOnlyTheRecord() {
        IngresoMulta screen = multa("4");
        RadioGroup group = screen.findViewById(R.id.simpleRadioGroup);
        // In state "4", the choices and the description are disabled; the test name places the
        // limit above state three.
        assertFalse(group.getChildAt(3).isEnabled());
        assertFalse(screen.findViewById(R.id.descripcioN).isEnabled());

        // Going back is expected to cancel, while still returning the record id and plate so the
        // caller can identify the row, but no fine.
        screen.onBackPressed();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("1", result.getStringExtra("idi"));
        assertEquals("ABC123", result.getStringExtra("patente"));
        assertNull(result.getStringExtra("multa"));
    }

    @Test
    public void firstRunAsksForPermissionThenReturnsTheEmail() {
        PrimerIngreso screen = Robolectric.buildActivity(PrimerIngreso.class,
                new Intent(HomeTest.app(), PrimerIngreso.class).putExtra("id", "9")).setup().get();
        assertEquals(screen.getString(R.string.aceptar_permisos), screen.mPermissionMessageTextView.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.primer_ingreso).getVisibility());
        screen.findViewById(R.id.nuevo_boton).performClick();
        // Without location permissions, the button requests them with code 123 and the screen
        // stays open.
        assertEquals(123, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertFalse(screen.isFinishing());

        // Once both location permissions are granted, the same button returns the trimmed email,
        // with the "id" extra echoed back as "idi".
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.etCorreo.setText("  ana@correo.com ");
        screen.findViewById(R.id.nuevo_boton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("ana@correo.com", shadowOf(screen).getResultIntent().getStringExtra("correo"));
        assertEquals("9", shadowOf(screen).getResultIntent().getStringExtra("idi"));
    }

    @Test
    public void aboutShowsVersionAndSendsItsThreeIntents() {
        acerca about = Robolectric.setupActivity(acerca.class);
        assertEquals("V6.36", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.applicense).performClick();
        // The license link carries a version code as its query, and the click also shows the
        // applicense text in a snackbar.
        assertEquals("https://appsite.example/applicense.php?v=241302106", shadowOf(about).getNextStartedActivity().getDataString());
        assertEquals(about.getString(R.string.applicense), snackbar(about));

        about.findViewById(R.id.share).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent it wraps is in
        // EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(about.getString(R.string.sahre_body)));

        about.findViewById(R.id.google_play).performClick();
        assertEquals("http://short.example/app", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void tipTimeApplicationStarts() {
        // A launch check only: it passes if the activity sets up and has a window.
        assertNotNull(Robolectric.setupActivity(TipTimeApplication.class).getWindow());
    }
}
