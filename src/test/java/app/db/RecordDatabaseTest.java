/*
 * Runs RecordDatabase against Robolectric's application context to check how a row's estado
 * follows from its plate and its updates. Inserted rows start with an estado chosen by the plate.
 * findPendingId reports a row marked "4", and 0 when there is none. A row at "8" keeps its values
 * through later updates.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordDatabaseTest {
    static String state(RecordDatabase db, int id) {
        return (String) ((HashMap) db.findRecordById(id).get(0)).get("estado");
    }

    @Test
    public void statesFollowThePlateAndUploadedRowsStay() {
        RecordDatabase db = new RecordDatabase(RuntimeEnvironment.getApplication(), null);
        db.insertRecord("a", "1.5", "2.5", "AB1", "0", "", "Calle 1");
        db.insertRecord("b", "1.5", "2.5", "ABC1", "0", "", "Calle 2");
        // Plate "AB1" yields estado "0" and "ABC1" yields "2"; neither row is pending, so
        // findPendingId returns 0.
        assertEquals("0", state(db, 1));
        assertEquals("2", state(db, 2));
        assertEquals(0, db.findPendingId().intValue());

        db.updateRecord(2, null, "4", null, null, null);
        assertEquals(2, db.findPendingId().intValue());
        // A new plate overrides the "4" passed with it: the short plate "XY" brings the row back
        // to "0".
        db.updateRecord(2, "XY", "4", null, null, null);
        assertEquals("0", state(db, 2));

        db.updateRecord(1, null, "8", "3", null, null);
        // Row 1 is at "8", so this update changes neither its estado nor its multa.
        db.updateRecord(1, "LONGER1", null, "5", "otra", "Calle 9");
        assertEquals("8", state(db, 1));
        assertEquals("3", ((HashMap) db.findRecordById(1).get(0)).get("multa"));
        // Updating an id with no row inserts nothing, so the lookup stays empty.
        db.updateRecord(0, "ZZZZ", null, null, null, null);
        assertTrue(db.findRecordById(0).isEmpty());
    }
}
