/*
 * Handles text replies to Home's HTTP requests; activityType 0 handles upload replies, and other
 * types read the body as a user id. On an upload reply the body is split on "/". "NO USER" only
 * raises a notice, and "NO MATCH" marks the pending record "2". A two-part reply whose second part
 * equals requestHash marks it "8", stores a changed first part as userInfractionFlag, resets
 * requestHash and calls uploadPending. An upload failure sets rows at '4' back to '2'.
 */
package helpers;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.raltalia.antflash3.Home;

import cz.msebera.android.httpclient.Header;

import app.db.RecordDatabase;

import java.util.Objects;

import com.google.android.material.snackbar.Snackbar;

public final class ServerResponseHandler extends TextHttpResponseHandler {
    public final int activityType;
    public final Home home;

    public ServerResponseHandler(Home activity, int activityType2) {
        super();
        this.activityType = activityType2;
        this.home = activity;
    }

    @Override // com.loopj.android.http.TextHttpResponseHandler
    public final void onFailure(int statusCode, Header[] headers, String str, Throwable th) {
        int i = this.activityType;
        Home home2 = this.home;
        switch (i) {
            case 0:
                Objects.toString(th);
                Toast.makeText(home2, "ERROR ERROR ERROR", 1).show();
                RecordDatabase database = new RecordDatabase(home2, home2.photoDir);
                SQLiteDatabase writableDatabase = database.getWritableDatabase();
                // Same rollback as ConfirmDialogListener's exit action, so failed uploads are not
                // left at '4'.
                writableDatabase.execSQL("UPDATE  yaverax SET subida = '2' WHERE subida ='4'; ");
                writableDatabase.close();
                return;
            default:
                Objects.toString(th);
                Toast.makeText(home2, "ERROR ERROR ERROR", 1).show();
                return;
        }
    }

    @Override // com.loopj.android.http.TextHttpResponseHandler
    public final void onSuccess(int statusCode, Header[] headers, String str) {
        int i = this.activityType;
        Home home2 = this.home;
        switch (i) {
            case 0:
                // "12/abc" splits into ["12", "abc"], while "NO MATCH" gives the single part ["NO
                // MATCH"].
                String[] split = str.split("/");
                if (split[0].equals("NO USER")) {
                    home2.pendingNotice = true;
                    Snackbar snackbar = Snackbar.make(home2.findViewById(2131296407), 2131886296, Snackbar.LENGTH_LONG);
                    snackbar.setAnchorView(2131296364);
                    snackbar.show();
                } else {
                    RecordDatabase database = new RecordDatabase(home2, home2.photoDir);
                    if (split[0].equals("NO MATCH")) {
                        // Unboxing the result of findPendingId throws NullPointerException if it
                        // returns null.
                        int intValue = ((Integer) database.findPendingId()).intValue();
                        database.updateRecord(Integer.valueOf(intValue), null, "2", null, null, null);
                        Toast.makeText(home2, 2131886164, 1).show();
                        Snackbar snackbar = Snackbar.make(home2.findViewById(2131296407), 2131886133, Snackbar.LENGTH_LONG);
                        snackbar.setAnchorView(2131296364);
                        snackbar.show();
                        home2.pendingNotice = true;
                        home2.updateStatus(intValue, 2);
                        Integer.toString(intValue);
                    }
                    // A "NO MATCH" reply has one part, so it never reaches this branch; only a
                    // reply carrying the current requestHash counts.
                    if (split.length == 2 && split[1].equals(home2.requestHash)) {
                        int intValue2 = ((Integer) database.findPendingId()).intValue();
                        database.updateRecord(Integer.valueOf(intValue2), null, "8", null, null, null);
                        home2.updateStatus(intValue2, 8);
                        Snackbar.make(home2.findViewById(2131296407), "Se ha subido al servidor", 0).show();
                        // Resetting the hash makes a repeated copy of the same reply fail the
                        // match.
                        home2.requestHash = "nada";
                        // The first part must be numeric, or parseInt throws NumberFormatException
                        // after the record was already marked "8".
                        int parseInt = Integer.parseInt(split[0]);
                        // Preferences are written only when the value changes, for example from 0
                        // to 3.
                        if (home2.userInfractionFlag != parseInt) {
                            Snackbar snackbar = Snackbar.make(home2.findViewById(2131296407), 2131886128, Snackbar.LENGTH_LONG);
                            snackbar.show();
                            SharedPreferences.Editor edit = home2.prefs.edit();
                            home2.userInfractionFlag = parseInt;
                            edit.putInt("usuarioInfraccion", parseInt);
                            edit.apply();
                        }
                        Integer.toString(intValue2);
                        Integer.toString(intValue2);
                        // uploadPending is called only after a confirmed hash match.
                        home2.uploadPending();
                    }
                }
                return;
            default:
                // The notice shows before parsing, so it appears even when the body is not a valid
                // id.
                Snackbar notice = Snackbar.make(home2.findViewById(2131296407), "Registered", -1);
                notice.setAnchorView(2131296364);
                notice.show();
                // A non-numeric body throws NumberFormatException here.
                home2.userId = Long.parseLong(str);
                // Ids of zero or less stay in userId but are not saved, and the hash and email are
                // saved only together with a positive id.
                if (home2.userId > 0) {
                    SharedPreferences.Editor edit2 = home2.prefs.edit();
                    edit2.putLong("usuarioid", home2.userId);
                    edit2.putString("usuariohash", home2.userHash);
                    edit2.putString("usuariocorreo", home2.userEmail);
                    edit2.apply();
                    return;
                }
                return;
        }
    }
}
