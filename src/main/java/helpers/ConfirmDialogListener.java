/*
 * Handles a dialog button click according to the action code given at construction, and casts the
 * host activity to the type that action needs. Action 0 passes the clicked button index to
 * Home.setUploadLevel, and action 1 does nothing. Action 2 sets rows of "yaverax" with subida '4'
 * back to '2', finishes Home and kills the process. Any other code removes the IngresoPatente
 * record named by idi, then returns result code 1 and finishes that activity.
 */
package helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.widget.Toast;

import com.raltalia.antflash3.Home;
import com.raltalia.antflash3.IngresoPatente;

import androidx.appcompat.app.AppCompatActivity;

import app.db.RecordDatabase;

import java.io.File;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppCompatActivity host;

    public ConfirmDialogListener(AppCompatActivity host2, int i) {
        this.action = i;
        this.host = host2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        AppCompatActivity host = this.host;
        switch (action) {
            case 0:
                ((Home) host).setUploadLevel(i);
                return;
            case 1:
                return;
            // The default branch is written before case 2 but still only runs for codes other than
            // 0, 1 and 2.
            default:
                Intent result = new Intent();
                IngresoPatente patente = (IngresoPatente) host;
                if (patente.idi != null) {
                    RecordDatabase database = new RecordDatabase(patente, null);
                    SQLiteDatabase writableDatabase = database.getWritableDatabase();
                    // The condition spares rows whose subida is '4', so for such a row the delete
                    // count is 0.
                    int delete = writableDatabase.delete("yaverax", "subida <> '4' AND id = ? ", new String[]{patente.idi});
                    writableDatabase.close();
                    // Short-circuit order means the photo file at fotoporfa is deleted only when
                    // exactly one row went, and the toast needs both to succeed.
                    if (delete == 1 && new File(patente.fotoporfa).delete()) {
                        Toast.makeText(patente, 2131886114, 0).show();
                    }
                }
                // Result code 1 and finish happen even when idi is null and nothing was deleted.
                patente.setResult(1, result);
                patente.finish();
                return;
            case 2:
                Home home = (Home) host;
                RecordDatabase homeDatabase = new RecordDatabase(home, home.photoDir);
                SQLiteDatabase writableDatabase2 = homeDatabase.getWritableDatabase();
                // Rows at '4' are set back to '2' before the process dies, so no row is left at
                // '4'.
                writableDatabase2.execSQL("UPDATE  yaverax SET subida = '2' WHERE subida ='4'; ");
                writableDatabase2.close();
                home.finish();
                home.finish();
                // Killing the process ends the app at once; nothing after this call runs.
                Process.killProcess(Process.myPid());
                return;
        }
    }
}
