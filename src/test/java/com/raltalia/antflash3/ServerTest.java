/*
 * Tests Home's user registration and record upload against a local UploadServer, which is started
 * on a free port before each test and stopped after it. Each test writes the server URL and an
 * upload level into the app's shared preferences, seeds records with their photos, starts Home,
 * and then polls, with await, until the background work shows up in the preferences, the database
 * or a toast. Record states read back through stored follow one pattern: "2" waits for upload, "4"
 * is being sent, "8" is uploaded, and "0" is set aside. The server's user table and uploads list
 * show what reached it.
 */
package com.raltalia.antflash3;

import static com.raltalia.antflash3.HomeTest.app;
import static com.raltalia.antflash3.HomeTest.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import app.db.RecordDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    UploadServer server;

    static SharedPreferences prefs() {
        return app().getSharedPreferences("com.raltalia.antflash3", Context.MODE_PRIVATE);
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the server take any free port, and baseUrl reports it. Level 3 under
        // "subimosRed" is one that allows uploads, while the level-0 test shows a lower value
        // sends nothing. commit writes synchronously, so Home sees both values when it starts.
        this.server = UploadServer.start(0);
        prefs().edit().putString("servidor", this.server.baseUrl()).putInt("subimosRed", 3).commit();
    }

    @After
    public void stopServer() {
        this.server.stop();
    }

    /**
     * Tries up to 750 times at 20 ms, about 15 seconds, idling the main looper each round so
     * callbacks posted from network threads run. The final assert fails the test on timeout.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Moves the JPEG into Pictures/img under the record's stamp, which is where the upload test
     * expects the sent bytes to come from. The fifth insert argument is the fine code, not the
     * state.
     */
    static File record(String stamp, String plate) throws IOException {
        new RecordDatabase(app(), null).insertRecord(stamp, "-34.6", "-58.4", plate, "1", "", "Calle 1");
        File dir = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "img");
        dir.mkdirs();
        File photo = new File(dir, stamp + ".jpg");
        IngresoPatenteTest.photo(stamp).renameTo(photo);
        return photo;
    }

    /**
     * A stored email makes Home register the user at start, and a non-zero "usuarioid" marks that
     * the server's reply has been saved.
     */
    Home registered(String email) throws InterruptedException {
        prefs().edit().putString("usuariocorreo", email).commit();
        Home home = HomeTest.start();
        await(() -> prefs().getLong("usuarioid", 0L) != 0L);
        return home;
    }

    @Test
    public void firstRunEmailRegistersTheUser() throws InterruptedException {
        // With no stored email, Home opens PrimerIngreso; feeding that screen's result back
        // triggers registration, and the saved id and hash must match the server's user.
        Home home = HomeTest.start();
        Intent first = HomeTest.next(home, PrimerIngreso.class);
        shadowOf(home).receiveResult(first, Activity.RESULT_OK, new Intent().putExtra("correo", "ana@correo.com"));
        await(() -> prefs().getLong("usuarioid", 0L) != 0L);
        UploadServer.User user = this.server.user("ana@correo.com");
        assertEquals(user.id, prefs().getLong("usuarioid", 0L));
        assertEquals(user.hash, prefs().getString("usuariohash", null));
        assertEquals("ana@correo.com", prefs().getString("usuariocorreo", null));
    }

    @Test
    public void invalidEmailPostsNothing() throws InterruptedException {
        prefs().edit().putString("usuariocorreo", "no-es-un-correo").commit();
        Home home = HomeTest.start();
        // A fixed wait is used because there is no change to await when nothing should be posted;
        // "Marcelo" is the name Home keeps when the email is rejected.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Marcelo", home.userEmail);
        assertNull(this.server.user("no-es-un-correo"));
        assertEquals(0L, prefs().getLong("usuarioid", 0L));
    }

    @Test
    public void storedRecordsUploadOneAfterAnother() throws IOException, InterruptedException {
        Home home = registered("ana@correo.com");
        // The server's infraction flag is expected to be copied into the "usuarioInfraccion"
        // preference.
        this.server.user("ana@correo.com").infractionFlag = 1;
        File photo = record("2026.01.01.10.00.00.000", "ABC123");
        record("2026.01.01.10.00.01.000", "DEF456");
        home.refreshList();

        // uploadPending marks only the first row "4" synchronously and leaves the second at "2";
        // the second reaching "8" shows they are sent one after another.
        home.uploadPending();
        assertEquals("4", stored(1, "estado"));
        assertEquals("2", stored(2, "estado"));
        await(() -> "8".equals(stored(2, "estado")));
        assertEquals("8", stored(1, "estado"));
        assertEquals("8", HomeTest.row(home, 0, R.id.fila_estado));
        assertEquals(1, prefs().getInt("usuarioInfraccion", 0));
        assertEquals(2, this.server.uploads.size());
        assertEquals("ABC123", this.server.uploads.get(0).fields.get("patente"));
        // The first upload carries the first record's plate and the exact bytes of its photo file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), this.server.uploads.get(0).photo);
    }

    @Test
    public void unknownUserGetsNoUserAndThePendingNotice() throws IOException, InterruptedException {
        // User 99 was never registered with the server, so Home is expected to raise its pending
        // notice, show the sin_usuario snackbar and upload nothing.
        prefs().edit().putLong("usuarioid", 99L).putString("usuariohash", "h").putString("usuariocorreo", "ana@correo.com").commit();
        record("2026.01.01.10.00.00.000", "ABC123");
        Home home = HomeTest.start();
        await(() -> home.pendingNotice);
        assertEquals(app().getString(R.string.sin_usuario), ScreensTest.snackbar(home));
        assertTrue(this.server.uploads.isEmpty());
    }

    @Test
    public void wrongHashGetsNoMatchAndTheRecordWaitsAgain() throws IOException, InterruptedException {
        registered("ana@correo.com");
        // Replacing the hash after registration makes the server answer with no match, so the row
        // must go back to "2".
        prefs().edit().putString("usuariohash", "otro").commit();
        record("2026.01.01.10.00.00.000", "ABC123");
        Home home = HomeTest.start();
        await(() -> home.pendingNotice);
        assertEquals("2", stored(1, "estado"));
        assertEquals(app().getString(R.string.error_hash), ShadowToast.getTextOfLatestToast());
        assertTrue(this.server.uploads.isEmpty());
    }

    @Test
    public void serverDownPutsInFlightRowsBack() throws IOException, InterruptedException {
        // With the server stopped before Home starts, the failed request must show the error toast
        // and put the row back to "2".
        this.server.stop();
        prefs().edit().putLong("usuarioid", 5L).putString("usuariohash", "h").putString("usuariocorreo", "ana@correo.com").commit();
        record("2026.01.01.10.00.00.000", "ABC123");
        HomeTest.start();
        await(() -> "ERROR ERROR ERROR".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", stored(1, "estado"));
    }

    @Test
    public void uploadLevelBelowTheNetworkSendsNothing() throws IOException, InterruptedException {
        // Level 0 under "subimosRed" is below the network level, so the row stays "2" right after
        // the call.
        prefs().edit().putInt("subimosRed", 0).putLong("usuarioid", 5L).putString("usuariohash", "h")
                .putString("usuariocorreo", "ana@correo.com").commit();
        record("2026.01.01.10.00.00.000", "ABC123");
        Home home = HomeTest.start();
        home.uploadPending();
        assertEquals("2", stored(1, "estado"));
    }

    @Test
    public void aRecordInFlightHoldsTheUploadBackAndABadHashIsSetAside() throws IOException, InterruptedException {
        Home home = registered("ana@correo.com");
        record("2026.01.01.10.00.00.000", "ABC123");
        record("2026.01.01.10.00.01.000", "DEF456");
        RecordDatabase db = new RecordDatabase(app(), null);
        // While row 1 is "4", another upload must not start, so row 2 stays "2".
        db.updateRecord(1, null, "4", null, null, null);
        home.uploadPending();
        assertEquals("2", stored(2, "estado"));

        db.updateRecord(1, null, "8", null, null, null);
        // Changing the stored hash of row 2 is expected to get it marked "0" with the CORRUPTO
        // toast instead of being sent; the wait afterwards confirms that nothing was uploaded
        // later.
        db.getWritableDatabase().execSQL("UPDATE yaverax SET hash = 'otro' WHERE id = 2");
        home.uploadPending();
        assertEquals("CORRUPTO", ShadowToast.getTextOfLatestToast());
        assertEquals("0", stored(2, "estado"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(this.server.uploads.isEmpty());

        record("2026.01.01.10.00.02.000", "GHI789");
        home.uploadPending();
        // Row 3 uploads even though row 2 is set aside, and being the first upload shows that row
        // 2 was never sent.
        await(() -> "8".equals(stored(3, "estado")));
        assertEquals("GHI789", this.server.uploads.get(0).fields.get("patente"));
    }
}
