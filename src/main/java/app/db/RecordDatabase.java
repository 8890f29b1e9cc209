/*
 * Stores records in one SQLite table, yaverax, in recd.db at schema version 2, and every method
 * opens its own database handle and closes it before returning. Each row holds a photo name,
 * coordinates, a hash, a matricula, amount and text fields, and a subida status. The status
 * written on insert, or on update with a hash, comes from the matricula length. findPendingId
 * looks for status '4', and updateRecord changes only rows whose subida compares below 8.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltalia.antflash3.Home;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RecordDatabase extends SQLiteOpenHelper {
    public final File databaseFile;

    public RecordDatabase(Context context, File databaseFile) {
        super(context, "recd.db", null, 2);
        this.databaseFile = databaseFile;
    }

    /**
     * Returns at most one map, because id is the primary key and only the first row is read. A
     * missing id gives an empty list, and so does a null one, since id=null matches nothing.
     * Several keys differ from the column names: for example, nombre is stored under foti and
     * subida under estado.
     */
    public final ArrayList findRecordById(Integer codigo) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM yaverax WHERE id=" + codigo, null);
        ArrayList<Map<String, String>> resultados = new ArrayList<>();
        Map<String, String> resultado;
        if (cursor.moveToFirst()) {
            resultado = new HashMap();
            resultado.put("id", cursor.getString(cursor.getColumnIndex("id")));
            resultado.put("foti", cursor.getString(cursor.getColumnIndex("nombre")));
            resultado.put("hash", cursor.getString(cursor.getColumnIndex("hash")));
            resultado.put("lati", cursor.getString(cursor.getColumnIndex("latitud")));
            resultado.put("longi", cursor.getString(cursor.getColumnIndex("longitud")));
            resultado.put("multa", cursor.getString(cursor.getColumnIndex("multa")));
            resultado.put("descripcion", cursor.getString(cursor.getColumnIndex("descripcion")));
            resultado.put("direccion", cursor.getString(cursor.getColumnIndex("direccion")));
            resultado.put("estado", cursor.getString(cursor.getColumnIndex("subida")));
            resultado.put("patente", cursor.getString(cursor.getColumnIndex("matricula")));
            resultados.add(resultado);
        }
        cursor.close();
        db.close();
        return resultados;
    }

    public final void insertRecord(String foto, String lati, String longi, String match, String money, String description, String direccion) {
        SQLiteDatabase db = this.getWritableDatabase();
        Home home = new Home();
        // The hash covers longitude, photo name and latitude in that order, followed by a fixed
        // suffix.
        String strhash = home.md5(longi + foto + lati + "HASH_SALT_PLACEHOLDER");
        String subida = "2";
        // A matricula of four or more characters gives status "2" and a shorter one gives "0", so
        // "AB12" gives "2" and "AB1" gives "0".
        if (match.length() < 4) {
            subida = "0";
        }
        ContentValues values = new ContentValues();
        values.put("nombre", foto);
        values.put("latitud", lati);
        values.put("longitud", longi);
        values.put("hash", strhash);
        values.put("matricula", match);
        values.put("multa", money);
        values.put("descripcion", description);
        values.put("direccion", direccion);
        values.put("subida", subida);
        db.insert("yaverax", null, values);
        db.close();
    }

    /**
     * Returns 0 when no row has subida '4'. Because updateRecord returns early on 0, passing this
     * result straight to it does nothing when no row is pending.
     */
    public final Integer findPendingId() {
        Integer docid = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM yaverax where subida = '4'", null);
        if (cursor.moveToFirst()) {
            docid = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        db.close();
        return docid;
    }

    /**
     * Only the non-null arguments are written. If all of them are null, the value set is empty and
     * SQLiteDatabase.update throws IllegalArgumentException.
     */
    public final void updateRecord(Integer id_patente, String hash, String estado, String monto, String descripcion, String direccion) {
        if (id_patente == 0) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (monto != null) {
            values.put("multa", monto);
        }
        if (descripcion != null) {
            values.put("descripcion", descripcion);
        }
        if (direccion != null) {
            values.put("direccion", direccion);
        }
        // A non-null hash is stored as the matricula, and its length sets the status by the same
        // rule as insertRecord, replacing any estado that was passed in.
        if (hash != null) {
            String subida = "2";
            if (hash.length() < 4) {
                subida = "0";
            }
            values.put("matricula", hash);
            estado = subida;
        }
        if (estado != null) {
            values.put("subida", estado);
        }
        db.update("yaverax", values, "id = ? AND subida<8", new String[]{Integer.toString(id_patente)});
        db.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String yaverax = "CREATE TABLE IF NOT EXISTS yaverax(id integer primary key, nombre text, latitud text, longitud text, hash text, matricula text, multa text, descripcion text, direccion text, subida text)";
        db.execSQL(yaverax);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        // Repeats CREATE TABLE IF NOT EXISTS on every open, so the table exists even in a database
        // file that was created without it.
        String yaverax = "CREATE TABLE IF NOT EXISTS yaverax(id integer primary key, nombre text, latitud text, longitud text, hash text, matricula text, multa text, descripcion text, direccion text, subida text)";
        db.execSQL(yaverax);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 adds the direccion column, and other version pairs
        // change nothing.
        if (oldVersion == 1 && newVersion == 2) {
            String sql = "ALTER TABLE yaverax ADD COLUMN   direccion";
            db.execSQL(sql);
        }
    }
}
