/*
 * Tests the plate-entry screen IngresoPatente under Robolectric, using three shadows: a geocoder
 * that returns one fixed address, a WebView that records the last HTML it was given and finishes
 * its page load at once, and a print manager that records the job name. The static helpers photo,
 * storedId and open build the inputs. photo writes a JPEG into app storage, storedId inserts a
 * database row in a chosen state, and open launches the screen with the extras it reads, then
 * drains the main looper. Each test opens the screen through open and checks the result intent,
 * the view state, the started intents or the files left behind.
 */
package com.raltalia.antflash3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;

import app.db.RecordDatabase;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registering the shadows here applies them to every test in the class, so any Geocoder, WebView
 * or PrintManager the screen creates goes through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IngresoPatenteTest.DeviceGeocoder.class, IngresoPatenteTest.LastWebView.class,
        IngresoPatenteTest.PrintSpooler.class})
public class IngresoPatenteTest {
    /** The device's geocoder: one address for any point. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Ignores the coordinates and the max argument. The new-photo test expects "Calle 1,
         * Ciudad" back from this line, so changing the postal code or country set here changes
         * what the screen has to leave out.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Calle 1, 1000 Ciudad, País");
            address.setPostalCode("1000");
            address.setCountryName("País");
            return Collections.singletonList(address);
        }
    }

    /** Keeps the last WebView that loaded data, and finishes its page load as a browser would. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Static so a test can reach the WebView the screen created internally; it is overwritten
         * on each load and is not cleared between tests.
         */
        static WebView last;
        @RealObject
        WebView real;

        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Calling super keeps ShadowWebView's record of the load, which the report test reads
            // through getLastLoadDataWithBaseURL.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            last = real;
            // Fires onPageFinished synchronously inside the load, so anything the screen does when
            // the page finishes happens before performClick returns; a WebViewClient must already
            // be set, or this line throws.
            getWebViewClient().onPageFinished(real, "about:blank");
        }
    }

    /** The print spooler: keeps the name of the job it was handed. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static and not reset, so it holds whatever job name was printed last.
         */
        static String job;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = printJobName;
            // The screen receives a null PrintJob from every print call in these tests.
            return null;
        }
    }

    // A newly created ARGB_8888 bitmap is all transparent zero pixels, and JPEG has no alpha, so
    // the saved 4x4 image decodes as black; the camera test depends on that. ServerTest reuses
    // this helper.
    static File photo(String name) throws IOException {
        File file = new File(HomeTest.app().getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    // Relies on the new row having the largest id in the yaverax table, then writes the requested
    // state through updateRecord's second argument and returns the id as text, as the intent extra
    // expects.
    static String storedId(String state) {
        RecordDatabase db = new RecordDatabase(HomeTest.app(), null);
        db.insertRecord("foto" + state, "1.5", "2.5", "AB", "0", "", "Calle 1");
        int id = (int) DatabaseUtils.longForQuery(db.getReadableDatabase(), "SELECT max(id) FROM yaverax", null);
        db.updateRecord(id, null, state, null, null, null);
        return String.valueOf(id);
    }

    // The plate extra is padded and lower-case on purpose, so the tests can check that the screen
    // trims it and upper-cases it. setup runs the create, start and resume steps, and the idle
    // afterwards runs any work the screen posted to the main thread.
    static IngresoPatente open(String id, String state, String direccion, File photo) {
        Intent intent = new Intent(HomeTest.app(), IngresoPatente.class)
                .putExtra("carajas", photo.getPath()).putExtra("matricula", " abc 123 ").putExtra("id", id)
                .putExtra("estado", state).putExtra("ubicacion", "1.5,2.5").putExtra("direccion", direccion)
                .putExtra("filaDelAdaptador", "0");
        IngresoPatente patente = Robolectric.buildActivity(IngresoPatente.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return patente;
    }

    @Test
    public void newPhotoFillsAddressAndReturnsPlate() throws IOException {
        // A null id and state with an empty address is the new-photo case, where the screen is
        // expected to fill the address from the geocoder.
        IngresoPatente patente = open(null, null, "", photo("nueva"));
        patente.miBT.performClick();
        Intent result = shadowOf(patente).getResultIntent();
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(patente).getResultCode());
        assertEquals("ABC 123", result.getStringExtra("patente"));
        assertEquals("Calle 1, Ciudad", result.getStringExtra("direccion"));
        assertEquals("0", result.getStringExtra("filaDelAdaptador"));
        assertTrue(patente.etPatente.isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraJpegShowsInThePhotoView() throws Exception {
        SimpleDraweeView view = open(null, null, "Calle 1", photo("camara")).findViewById(R.id.fotoFoto);
        // Polls for up to 100 rounds of 50 ms, about 5 seconds, and idles the main looper each
        // round so decode results posted back to the main thread are delivered.
        for (int wait = 0; wait < 100 && !view.getHierarchy().hasImage(); wait++) {
            Thread.sleep(50); // Fresco decodes on its own threads.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot)); // starts the fade-in, which the second draw completes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.draw(new Canvas(shot));
        // The centre pixel is black because the JPEG written by photo() is all black.
        assertEquals(Color.BLACK, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }

    @Test
    public void uploadedRecordLocksThePlate() throws IOException {
        // State "4" is the case in which the plate field has to be disabled.
        IngresoPatente patente = open(storedId("4"), "4", "Calle 1", photo("bloqueada"));
        assertFalse(((EditText) patente.findViewById(R.id.patente)).isEnabled());
    }

    /** Opens the record, answers OK in the help dialog and checks that the screen returns result 1. */
    static IngresoPatente confirmHelp(String id, String state, File photo) {
        IngresoPatente patente = open(id, state, "Calle 1", photo);
        patente.botonInfo.performClick();
        // The help button is expected to have shown an AlertDialog; clicking BUTTON_POSITIVE on
        // the latest dialog stands for the user pressing OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(patente).getResultCode());
        return patente;
    }

    @Test
    public void helpOkDeletesRecordAndPhotoUnlessUploading() throws IOException {
        // A record in state "2" is expected to lose both its database row and its photo file after
        // OK.
        File photo = photo("borrar");
        String id = storedId("2");
        IngresoPatente patente = confirmHelp(id, "2", photo);
        assertTrue(patente.isFinishing());
        assertTrue(new RecordDatabase(HomeTest.app(), null).findRecordById(Integer.valueOf(id)).isEmpty());
        assertFalse(photo.exists());

        // A record in state "4" is expected to keep both, even though the screen still returns
        // result 1.
        File kept = photo("subiendo");
        String uploading = storedId("4");
        confirmHelp(uploading, "4", kept);
        assertEquals(1, new RecordDatabase(HomeTest.app(), null).findRecordById(Integer.valueOf(uploading)).size());
        assertTrue(kept.exists());
    }

    @Test
    public void mapOpensOnlyWithAMapsApp() throws IOException {
        IngresoPatente patente = open(null, null, "Calle 1", photo("mapa"));
        patente.mapa.performClick();
        // With no app able to handle the map intent, the click must start nothing.
        assertNull(shadowOf(patente).getNextStartedActivity());

        // Registers a component whose filter accepts ACTION_VIEW with CATEGORY_DEFAULT and the geo
        // scheme, so the map intent now resolves.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        shadowOf(patente.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(patente.getPackageManager()).addIntentFilterForActivity(maps, filter);
        patente.mapa.performClick();
        // Both the coordinates and the query come from the "ubicacion" extra "1.5,2.5" passed by
        // open.
        assertEquals("geo:1.5,2.5?q=1.5,2.5", shadowOf(patente).getNextStartedActivity().getDataString());
    }

    @Test
    public void photoTapOpensTheViewer() throws IOException {
        File photo = photo("visor");
        IngresoPatente patente = open(null, null, "Calle 1", photo);
        patente.fotoFoto.performClick();
        Intent viewer = shadowOf(patente).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(photo.getPath(), viewer.getDataString());
        assertEquals("image/*", viewer.getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportLoadsTheHtmlAndStartsAPrintJob() throws IOException {
        File photo = new File(HomeTest.app().getFilesDir(), "parte.jpg");
        Bitmap squares = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // With x = i % 32 and y = i / 32, i / 96 equals y / 3, so the pixels form 3x3 blocks that
        // alternate black and white. For example, (0,0) is black, (3,0) is white and (0,3) is
        // white; the last column of blocks is only 2 wide.
        for (int i = 0; i < 32 * 32; i++) {
            squares.setPixel(i % 32, i / 32, (i % 32 / 3 + i / 96) % 2 == 0 ? Color.BLACK : Color.WHITE);
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            squares.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        IngresoPatente patente = open(null, null, "Calle 1", photo);
        patente.etPatente.setText("xyz987");
        patente.botonReporteParte.performClick();
        String html = shadowOf(LastWebView.last).getLastLoadDataWithBaseURL().data;
        // Takes the base64 text after the webp data-URI prefix, up to the closing quote of the
        // attribute, and decodes it back into image bytes.
        byte[] embedded = Base64.decode(html.split("data:image/webp;base64,")[1].split("\"")[0], Base64.DEFAULT);
        Bitmap shown = BitmapFactory.decodeByteArray(embedded, 0, embedded.length);
        for (int i = 0; i < 32 * 32; i++) {
            // Compares only the red channel, allowing a difference of 32 per pixel, so the lossy
            // JPEG and WebP re-encoding pass while a wrong or shifted image fails.
            assertEquals(Color.red(squares.getPixel(i % 32, i / 32)), Color.red(shown.getPixel(i % 32, i / 32)), 32);
        }
        // The plate typed in lower case must appear upper-cased in the report.
        assertTrue(html.contains("XYZ987"));
        assertTrue(html.contains("Calle 1"));
        assertTrue(html.contains("<td><b>Fecha:</b></td>"));
        // The expected job name is the app name followed by " Document", as captured by
        // PrintSpooler.
        assertEquals(patente.getString(R.string.app_name) + " Document", PrintSpooler.job);
    }
}
