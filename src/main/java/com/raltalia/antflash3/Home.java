/*
 * Main screen that lists the locally stored capture records (photo, plate, location, fine, upload
 * state) from the SQLite table yaverax, runs the capture flow and sends queued rows to a server
 * one at a time. A capture starts in takePhoto, which launches the camera. onActivityResult then
 * chains IngresoPatente and, when userInfractionFlag is nonzero, IngresoMulta, before inserting
 * the row. photoStamp and lastPhotoPath, set in takePhoto, are read by those later results, and
 * this is what ties the photo file to its database row. The subida column holds the upload state:
 * '2' is queued, '4' is being sent and '0' is left out of uploads. uploadPending, onBackPressed
 * and refreshList read or write that column, and the uploadLevel preference caps which network
 * types may upload. On first launch registerUser posts the user's email with a derived hash.
 */
package com.raltalia.antflash3;

import com.google.android.material.snackbar.Snackbar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import helpers.ConfirmDialogListener;
import helpers.DrawerToggleHelper;
import helpers.HomeClickListener;
import helpers.InfractionAdapter;
import helpers.LocationActivity;
import helpers.ServerResponseHandler;

import app.db.RecordDatabase;

import D1.FirstRunResultCallback;

import setup.ActivityHelper;

import i.ItemClickListener;

import location.LocationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The activity itself serves as the drawer's navigation listener. Its onClick is an empty
 * implementation; the buttons use HomeClickListener instead.
 */
public class Home extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    // Permission arrays
    public final String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION

    };

    /**
     * Appended directly after "WHERE subida", so the query becomes "subida < 'z'". This is a
     * string comparison that keeps every row whose state sorts before 'z', including the digit
     * states '0', '2' and '4'.
     */
    public String uploadFilter = " < 'z'";
    /**
     * A value of 0 means the user is not registered yet. uploadPending does nothing while it stays
     * 0, and onCreate uses it to decide whether to run first-run registration.
     */
    public long userId = 0L;
    /**
     * "nada" marks an unset value. registerUser briefly stores "enviando" here before replacing it
     * with the computed hash.
     */
    public String userHash = "nada";
    public String userEmail = "nada";
    /**
     * Holds the last per-upload hash built in uploadPending and sent as the "hash" parameter.
     */
    public String requestHash = "nada";
    public SharedPreferences prefs;

    /**
     * An alias for this, so calls can pass the activity as a context without ambiguity.
     */
    public final Home self = this;
    public Animation slideAnimation;
    public LocationActivity syncHelper;

    /**
     * The path of the file the camera was asked to write. It is forwarded as the "carajas" extra
     * to IngresoPatente and IngresoMulta.
     */
    public String lastPhotoPath;
    /**
     * Used both as the index into R.array.upload_level and as the highest network level
     * uploadPending accepts: 1 is Wi-Fi, 2 is mobile and 3 is roaming. For example, a value of 2
     * allows Wi-Fi and non-roaming mobile, but not roaming.
     */
    public int uploadLevel;
    /**
     * When nonzero, every new record also passes through the fine screen IngresoMulta before or
     * after it is stored.
     */
    public int userInfractionFlag;
    public long lastBackPressTime;
    /**
     * A millisecond timestamp set in takePhoto. It is both the photo file name without ".jpg" and
     * the name stored with the row on insert.
     */
    public String photoStamp;

    /**
     * Set when no usable email is known. It shows the pending_notice view and stops onResume from
     * starting uploads.
     */
    public boolean pendingNotice = false;

    /**
     * One HashMap per database row, in grid order, so an adapter position indexes this list
     * directly. updateStatus and the plate-edit result change entries in place.
     */
    public ArrayList records;
    public File photoDir;
    public GridView gridView;

    // Constants
    private static final int PERMISSION_FINE_LOCATION = 123;
    /**
     * The request codes tell apart the results arriving in onActivityResult, each of which starts
     * a different step of the capture chain.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_NEW_PATENT = 404;
    private static final int REQUEST_NEW_COMMENT = 867;
    private static final int REQUEST_NEW_INFRACTION = 678;
    private static final int REQUEST_NEW_RECORD = 747;
    private static final int REQUEST_INIT_EMAIL = 77;
    public ImageButton addButton;

    @Override
    public final void onBackPressed() {
        // Two presses within 3000 ms exit. For example, a first press at t=10000 stores that time,
        // and a second press at t=12500 passes because 10000+3000 is greater than 12500.
        if (lastBackPressTime + 3000L > System.currentTimeMillis()) {
            super.onBackPressed();
            RecordDatabase rd = new RecordDatabase(self, photoDir);
            SQLiteDatabase database = rd.getWritableDatabase();
            // Before the process is killed, any row still marked '4' (mid-upload) goes back to
            // '2', so the interrupted upload is queued again instead of staying in flight.
            database.execSQL("UPDATE  yaverax SET subida = '2' WHERE subida ='4'; ");
            database.close();
            finish();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            ConstraintLayout layoutInflater = self.findViewById(R.id.page);
            Snackbar snackbar = Snackbar.make(self.findViewById(R.id.page), R.string.exit_hint, Snackbar.LENGTH_LONG);
            snackbar.setAnchorView(R.id.add_fab);
            snackbar.show();
        }
        // The time is updated in both branches, so each press restarts the 3-second window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_home);
        ActivityHelper.init(self);
        // region Definiciones predeterminadas
        this.slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left_ltr);
        String androidReleaseVersion = Build.VERSION.RELEASE;
        String androidLocale = Locale.getDefault().getDisplayCountry();
        String androidLanguage = Locale.getDefault().getDisplayLanguage();
        // The "img" folder under the app's external Pictures directory. takePhoto writes photos
        // here, uploadPending reads them from here, and RecordDatabase receives it as well.
        photoDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "", "img");
        // endregion

        this.syncHelper = new LocationActivity(this);
        syncHelper.requestFineLocation();

        // region configuración de el panel colgando personalizado.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Install the toolbar as the support action bar
        // Installs the toolbar as the action bar. It fails when the theme already supplies one
        // from the window decor, as the exception says.
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        DrawerToggleHelper toggle = new DrawerToggleHelper(
                this, drawer, toolbar);
        drawer.addDrawerListener(toggle);
        // Sync the toggle indicator with the current drawer state
        DrawerLayout toggleDrawer = toggle.drawerLayout;
        // Starts the indicator at the state that matches the drawer: the arrow (1.0) when it is
        // open and the hamburger (0.0) when it is closed.
        toggle.setIndicatorProgress(toggleDrawer.isDrawerOpen(Gravity.START) ? 1.0F : 0.0F);
        if (toggle.animateEnabled) {
            DrawerArrowDrawable arrowDrawable = toggle.drawerArrow;
            int descriptionRes = toggleDrawer.isDrawerOpen(Gravity.START) ? toggle.closeContentDesc : toggle.openContentDesc;
            boolean warned = toggle.slidOpen;
            ActionBarDrawerToggle.Delegate toggleDelegate = toggle.toggleDelegate;
            // The flag is set only when it is still false and the delegate reports no visible
            // navigation, so it changes at most once.
            if (!warned && !toggleDelegate.isNavigationVisible()) {
                toggle.slidOpen = true;
            }
            toggleDelegate.setActionBarUpIndicator(arrowDrawable, descriptionRes);
        }
        NavigationView navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);
        // endregion

        this.prefs = getSharedPreferences("com.raltalia.antflash3", MODE_PRIVATE);
        // With no stored value the level defaults to 1, which allows Wi-Fi only. setUploadLevel
        // then writes the value back and shows it in a snackbar.
        this.uploadLevel = prefs.getInt("subimosRed", 1);
        setUploadLevel(uploadLevel);

        this.userInfractionFlag = prefs.getInt("usuarioInfraccion", 0);
        this.userId = prefs.getLong("usuarioid", 0L);
        this.userHash = prefs.getString("usuariohash", "nada");
        this.userEmail = prefs.getString("usuariocorreo", "nada");

        // Fills the grid before the add button is wired, so the empty-state view is already
        // correct at first draw.
        refreshList();

        addButton = this.findViewById(R.id.add_fab);
        addButton.setOnClickListener(new HomeClickListener(this, 0));

        // On a first launch with no stored email, a sentinel email is set and PrimerIngreso is
        // launched, with its result handled by FirstRunResultCallback. If an email exists but no
        // hash was ever stored, registration is retried directly.
        if (this.userId == 0L) {
            if (this.userEmail.equals("nada")) {
                // This fixed sentinel string is what registerUser and onActivityResult treat as
                // "no real email".
                this.userEmail = "Marcelo";
                ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
                FirstRunResultCallback listener = new FirstRunResultCallback(this);

                // Register the launcher and start the first-run activity
                registerForActivityResult(contract, listener)
                        .launch(new Intent(getApplicationContext(), PrimerIngreso.class));
            } else if (this.userHash.equals("nada")) {
                registerUser();
            }
        }
    }

    /**
     * Rebuilds records from the database on every call. The adapter is detached first so the grid
     * never shows stale rows while the query runs.
     */
    public final void refreshList() {
        gridView = findViewById(R.id.main_list);
        gridView.setAdapter(null);
        RecordDatabase recordDatabase = new RecordDatabase(this, photoDir);
        String filter = this.uploadFilter;
        File directory = recordDatabase.databaseFile;
        if (directory != null) {
            directory.getAbsolutePath();
        }
        SQLiteDatabase database = recordDatabase.getReadableDatabase();
        // The filter is concatenated, not bound as an argument, so uploadFilter must be a complete
        // SQL comparison that starts with a space.
        String query = "SELECT * FROM yaverax WHERE subida" + filter;
        ArrayList list = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap map = new HashMap<>();
                map.put("id", cursor.getString(cursor.getColumnIndex("id")));
                // The thumbnail path is the database file location plus the row's nombre with
                // ".jpg" added.
                map.put("foti", directory + "/" + cursor.getString(cursor.getColumnIndex("nombre")) + ".jpg");
                map.put("patente", cursor.getString(cursor.getColumnIndex("matricula")));
                map.put("ubicacion",
                        cursor.getString(cursor.getColumnIndex("latitud")) + ","
                        + cursor.getString(cursor.getColumnIndex("longitud")));
                map.put("email", cursor.getString(cursor.getColumnIndex("matricula")));
                map.put("falta", cursor.getString(cursor.getColumnIndex("multa")));
                map.put("direccion", cursor.getString(cursor.getColumnIndex("direccion")));
                map.put("estado", cursor.getString(cursor.getColumnIndex("subida")));
                list.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        this.records = list;
        // With rows, the grid gets an InfractionAdapter and item clicks go to ItemClickListener
        // mode 2. With none, an empty-state view is shown whose own add button uses
        // HomeClickListener mode 1.
        if (this.records.size() != 0) {
            InfractionAdapter adapter = new InfractionAdapter(self, this.records,
                    new String[]{"noInfluye"}, new int[]{R.id.accept});
            gridView.setAdapter(adapter);
            gridView.invalidate();
            gridView.setOnItemClickListener(new ItemClickListener(this, 2));
            findViewById(R.id.empty).setVisibility(View.GONE);
        } else {
            Snackbar snackbar = Snackbar.make(self.findViewById(R.id.page), R.string.empty_hint, Snackbar.LENGTH_LONG);
            snackbar.setAnchorView(R.id.add_fab);
            snackbar.show();
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_add).setOnClickListener(new HomeClickListener(this, 1));
        }

        // The notice is re-evaluated on every refresh, so it reflects pendingNotice at the time of
        // the last reload.
        if (pendingNotice) {
            findViewById(R.id.pending_notice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pending_notice).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes. When MD5 is unavailable
     * it shows a toast and returns "".
     */
    public final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aByte : messageDigest) {
                String h = Integer.toHexString(0xFF & aByte);
                // Pads each byte to two digits. For example, 0x0A gives "a" from toHexString,
                // which becomes "0a", keeping the result at 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Toast.makeText(self, "Error", Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    public final void takePhoto() {
        // Location is requested first because the new row stores the current LocationUtils
        // coordinates. Without the permission, the request's result comes back to
        // onRequestPermissionsResult, which calls takePhoto again once it is granted.
        syncHelper.requestFineLocation();
        if (!PrimerIngreso.hasPermissions(this, locationPermissions)) {
            ActivityCompat.requestPermissions(this, locationPermissions,
                    PERMISSION_FINE_LOCATION);
        } else {
            final String dir = photoDir.getAbsolutePath();
            if (!new File(dir).exists())
                new File(dir).mkdirs();

            // A single Date is formatted twice with the same pattern, so the file name always
            // equals photoStamp plus ".jpg", with millisecond precision.
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dt = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS", Locale.US);
            this.photoStamp = dt.format(date);
            File photoFile = new File(photoDir, dt.format(date) + ".jpg");
            if (!photoFile.exists()) {
                try {
                    photoFile.createNewFile();
                    photoFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Uri photoUri;
            // Before Android N a plain file URI is passed. From N onward the camera app needs a
            // content URI from this FileProvider authority, together with the read/write grant
            // flags added below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                photoUri = Uri.fromFile(photoFile);
            } else {
                // Build the content URI from the provider root that contains the file
                photoUri = FileProvider.getUriForFile(this, "com.raltalia.antflash3.corcha", photoFile);
            }
            this.lastPhotoPath = photoFile.getPath();
            photoUri.toString();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(Intent.EXTRA_MIME_TYPES, MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"));
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    photoUri);
            // The result arrives in onActivityResult as REQUEST_TAKE_PHOTO, which opens the plate
            // entry screen.
            startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * Persists the level at once with apply and shows its label. filter must be a valid index into
     * R.array.upload_level, or the array lookup throws.
     */
    public final void setUploadLevel(Integer filter) {
        NavigationView navigation = findViewById(R.id.navigation);
        this.uploadLevel = filter;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("subimosRed", uploadLevel);
        editor.apply();
        String[] levels = getResources().getStringArray(R.array.upload_level);
        Snackbar snackbar = Snackbar.make(self.findViewById(R.id.page), getText(R.string.upload_level) + ": " + levels[filter], 0);
        snackbar.setAnchorView(R.id.add_fab);
        snackbar.show();
        findViewById(R.id.level_notice).setVisibility(View.GONE);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which is fine location since it comes first in
        // locationPermissions. On denial, a dialog is shown whose yes button goes to
        // ConfirmDialogListener mode 1.
        if (PERMISSION_FINE_LOCATION == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, R.string.permission_denied_message, Toast.LENGTH_LONG).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(android.R.string.dialog_alert_title);
                String restartMessage = this.getResources().getString(R.string.give_permission);
                builder.setMessage(restartMessage);
                ConfirmDialogListener listenerDialog = new ConfirmDialogListener(this, 1);
                builder.setPositiveButton(android.R.string.yes, listenerDialog);
                builder.setNegativeButton(android.R.string.no, null);
                builder.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Objects.toString(data);
        // When the email screen returns OK, registerUser may still replace an invalid address with
        // the sentinel, so the second check runs after it. For example, entering "abc" becomes the
        // sentinel, and both the notice and the toasts fire.
        if (requestCode == REQUEST_INIT_EMAIL) {
            if (resultCode == RESULT_OK) {
                this.userEmail = data.getStringExtra("correo");
                registerUser();
            }
            if (resultCode == RESULT_CANCELED || this.userEmail.equals("Marcelo")) {
                this.pendingNotice = true;
                Toast.makeText(self, R.string.later_load_alert, Toast.LENGTH_SHORT).show();
                Toast.makeText(self, R.string.no_email_alert, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The edited plate and address are written to the database and to the in-memory row at
        // index filaDelAdaptador. Both extras arrive as strings and must parse as integers.
        if (requestCode == REQUEST_NEW_PATENT) {
            if (resultCode == RESULT_OK) {
                String tpatente = data.getStringExtra("patente");
                Integer filaDelAdaptador = Integer.valueOf(data.getStringExtra("filaDelAdaptador"));
                Integer idi = Integer.valueOf(data.getStringExtra("idi"));
                String tdireccion = data.getStringExtra("direccion");
                RecordDatabase recordDatabase = new RecordDatabase(self, photoDir);
                recordDatabase.updateRecord(idi, tpatente, null, null, null, tdireccion);
                ((HashMap) this.records.get(filaDelAdaptador)).put("patente", tpatente);
                ((HashMap) this.records.get(filaDelAdaptador)).put("direccion", tdireccion);
                // Sets the shown state from the plate length. For example, "AB1" (3 characters)
                // shows "0", and "ABC1234" shows "2".
                if (tpatente.length() < 4)
                    ((HashMap) this.records.get(filaDelAdaptador)).put("estado", "0");
                else
                    ((HashMap) this.records.get(filaDelAdaptador)).put("estado", "2");
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                // Users with the infraction flag go on to edit the fine for this record. That
                // result comes back as REQUEST_NEW_COMMENT.
                if (this.userInfractionFlag != 0) {
                    Intent intent = new Intent(self, IngresoMulta.class);
                    intent.putExtra("carajas", this.lastPhotoPath);
                    intent.putExtra("idi", data.getStringExtra("idi"));
                    intent.putExtra("descripcion", data.getStringExtra("descripcion"));
                    intent.putExtra("direccion", data.getStringExtra("direccion"));
                    intent.putExtra("multa", data.getStringExtra("multa"));
                    intent.putExtra("estado", data.getStringExtra("estado"));
                    startActivityForResult(intent, REQUEST_NEW_COMMENT);
                }
            }
            // A result code of 1 from the plate screen only reloads the list from the database.
            if (resultCode == 1) {
                refreshList();
            }
            return;
        }
        if (requestCode == REQUEST_NEW_COMMENT) {
            if (resultCode == RESULT_OK) {
                RecordDatabase recordDatabase = new RecordDatabase(self, photoDir);
                // Passes null for plate and state, so only the fine, description and address
                // columns are meant to change.
                recordDatabase.updateRecord(Integer.valueOf(data.getStringExtra("idi")), null, null, data.getStringExtra("multa"), data.getStringExtra("descripcion"), data.getStringExtra("direccion"));
            }
        }
        // The row is inserted whatever the result code is. On a cancel it gets fine "0" and an
        // empty description, but the plate and address are still read from data.
        if (requestCode == REQUEST_NEW_INFRACTION) {
            RecordDatabase recordDatabase = new RecordDatabase(self, photoDir);
            final String tpatente = data.getStringExtra("patente");
            String tmulta = "0", tdescripcion = "", tdireccion;
            if (resultCode == RESULT_OK) {
                tmulta = data.getStringExtra("multa");
                tdescripcion = data.getStringExtra("descripcion");
            }
            tdireccion = data.getStringExtra("direccion");
            // photoStamp from takePhoto links the row to its photo file. The coordinates are
            // whatever LocationUtils holds at this moment.
            recordDatabase.insertRecord(
                    this.photoStamp,
                    String.valueOf(LocationUtils.latitude),
                    String.valueOf(LocationUtils.longitude),
                    tpatente, tmulta, tdescripcion, tdireccion);
            refreshList();
        }
        if (requestCode == REQUEST_NEW_RECORD) {
            String tpatente, tdireccion;
            // When plate entry is cancelled, the record is still kept, with plate "x" and an empty
            // address.
            if (resultCode == RESULT_OK) {
                tpatente = data.getStringExtra("patente");
                tdireccion = data.getStringExtra("direccion");
            } else {
                tpatente = "x";
                tdireccion = "";
            }

            // Without the infraction flag the row is stored right away and an upload is attempted.
            // With it, the fine screen runs first and the insert happens under
            // REQUEST_NEW_INFRACTION.
            if (userInfractionFlag == 0) {
                RecordDatabase recordDatabase = new RecordDatabase(self, photoDir);
                recordDatabase.insertRecord(this.photoStamp, String.valueOf(LocationUtils.latitude), String.valueOf(LocationUtils.longitude), tpatente, "0", "", tdireccion);
                uploadPending();
                refreshList();
            } else {
                Intent intent = new Intent(self, IngresoMulta.class);
                intent.putExtra("carajas", this.lastPhotoPath);
                intent.putExtra("patente", tpatente);
                intent.putExtra("direccion", tdireccion);
                startActivityForResult(intent, REQUEST_NEW_INFRACTION);
            }
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // A successful photo opens plate entry with the image path and current
                // coordinates, and its result returns as REQUEST_NEW_RECORD.
                Intent intent = new Intent(self, IngresoPatente.class);
                intent.putExtra("carajas", this.lastPhotoPath);
                intent.putExtra("ubicacion", LocationUtils.latitude + "," + LocationUtils.longitude);
                intent.putExtra("direccion", "");
                startActivityForResult(intent, REQUEST_NEW_RECORD);
            }
        }
    }

    /**
     * Sends at most one record per call. The next one is sent only when this method is called
     * again, from onResume or after a new record.
     */
    public final void uploadPending() {
        ConnectivityManager manager;
        manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;
        int networkLevel;
        // Maps the active connection to a level: Wi-Fi is 1, roaming on a non-Wi-Fi network is 3,
        // non-roaming mobile is 2, and anything else or no connection is 0.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                networkLevel = 1;
            } else {
                if (activeNetwork.isRoaming()) {
                    networkLevel = 3;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkLevel = 2;
                } else {
                    networkLevel = 0;
                }
            }
        } else {
            networkLevel = 0;
        }
        // A level above the chosen uploadLevel skips the upload. For example, roaming (3) with
        // uploadLevel 2 returns here, while Wi-Fi (1) continues.
        if (networkLevel > this.uploadLevel) return;
        if (this.userEmail.equals("nada")) {
            Toast.makeText(self, R.string.no_email_alert, Toast.LENGTH_LONG).show();
            this.pendingNotice = true;
            return;
        }
        if (userId != 0) {
            RecordDatabase recordDatabase = new RecordDatabase(this, photoDir);
            final SQLiteDatabase sqLiteDatabase = recordDatabase.getReadableDatabase();
            // While any row is in state '4', sendid stays 0 and nothing is sent, so only one
            // upload is in flight at a time. Otherwise the first '2' row is chosen.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM yaverax where subida = '4'", null);
            Integer sendid = 0;
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM yaverax where subida = '2'", null);
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    sendid = cursor.getInt(cursor.getColumnIndex("id"));
                }
            }
            cursor.close();
            sqLiteDatabase.close();
            if (sendid != 0) {
                // The row is marked '4' in the database before it is checked and sent. If the
                // process dies mid-send, onBackPressed's reset or the '4' check above decides what
                // happens next.
                recordDatabase.updateRecord(sendid, null, "4", null, null, null);
                ArrayList record = recordDatabase.findRecordById(sendid);
                // The stored hash must equal md5 of longi, foti and lati followed by the fixed
                // suffix, concatenated in exactly that order. A row that fails this check is not
                // uploaded: it shows a toast and goes to state 0, out of the upload queue.
                if (((HashMap) record.get(0)).get("hash").equals(md5((String) ((HashMap) record.get(0)).get("longi") + ((HashMap) record.get(0)).get("foti") + ((HashMap) record.get(0)).get("lati") + "HASH_SALT_PLACEHOLDER"))) {
                    // Mirrors the '4' state into the in-memory list so the grid shows it as
                    // sending.
                    updateStatus(sendid, 4);
                    String path = photoDir.getPath() + '/';
                    String filePath = path + ((HashMap) record.get(0)).get("foti") + ".jpg";
                    final File photoFile = new File(filePath);
                    final String ftoker = (String) ((HashMap) record.get(0)).get("lati");
                    final String ftokerx = (String) ((HashMap) record.get(0)).get("longi");
                    final String ftokery = (String) ((HashMap) record.get(0)).get("direccion");
                    // Concatenates latitude, userId, md5 of the email, longitude, userHash, a
                    // fixed literal, foti and sha256 of the longitude, in that order. Changing the
                    // order or any part gives a different hash.
                    this.requestHash = sha256(ftoker + userId + md5(userEmail) + ftokerx + userHash + "<upload-salt>" + ((HashMap) record.get(0)).get("foti") + sha256(ftokerx));

                    // For this library's constructor: false leaves the no-response workaround off,
                    // and 80 and 443 are the HTTP and HTTPS ports.
                    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                    RequestParams requestParams = new RequestParams();

                    requestParams.put("appversion", String.valueOf(241302106));
                    requestParams.put("cuando", (String) ((HashMap) record.get(0)).get("foti"));
                    requestParams.put("lat", ftoker);
                    requestParams.put("lon", ftokerx);
                    requestParams.put("patente", (String) ((HashMap) record.get(0)).get("patente"));
                    requestParams.put("multa", (String) ((HashMap) record.get(0)).get("multa"));
                    requestParams.put("direccion", ftokery);
                    requestParams.put("descripcion", (String) ((HashMap) record.get(0)).get("descripcion"));
                    requestParams.put("usuarioid", String.valueOf(userId));
                    requestParams.put("hash", this.requestHash);

                    try {
                        // If the photo file is gone, the exception is only logged and the request
                        // is still posted without the "foto" part.
                        requestParams.put("foto", photoFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    client.setTimeout(20000);
                    // A 20-second timeout applies. The response, and any state change that follows
                    // it, is handled by ServerResponseHandler mode 0.
                    client.post(serverBase() + "subite.php", requestParams,
                            new ServerResponseHandler(this, 0));
                } else {
                    recordDatabase.updateRecord(sendid, null, "0", null, null, null);
                    updateStatus(sendid, 0);
                    Toast.makeText(self, "CORRUPTO", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of the string's default-charset bytes.
     */
    public final String sha256(final String base) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Toast.makeText(self, "Error", Toast.LENGTH_SHORT).show();
        }
        digest.update(base.getBytes());
        byte messageDigest[] = digest.digest();
        // The signum 1 keeps the number positive, and %064x pads it back to 64 digits. Without the
        // padding, a digest that starts with a zero byte would give a shorter string.
        BigInteger bigInt = new BigInteger(1, messageDigest);
        return String.format("%064x", bigInt);
    }

    public final void registerUser() {
        // An empty or malformed address is replaced by the sentinel, which the next check then
        // refuses to register.
        if (TextUtils.isEmpty(this.userEmail) || !Patterns.EMAIL_ADDRESS.matcher(this.userEmail).matches())
            this.userEmail = "Marcelo";

        if (!this.userHash.equals("enviando") && !this.userEmail.equals("Marcelo")) {
            this.userHash = "enviando";
            String vlat = String.valueOf(LocationUtils.latitude);
            String vlon = String.valueOf(LocationUtils.longitude);
            String lengua = getString(R.string.lengua);
            // The hash is built from sha256 of the latitude, a fixed literal, the longitude and
            // the email, and stored as userHash. uploadPending later mixes it into every upload
            // hash.
            this.userHash = sha256(sha256(vlat) + "<registration-salt>" + vlon + this.userEmail);
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams requestParams = new RequestParams();
            requestParams.put("appversion", String.valueOf(241302106));
            requestParams.put("correo", this.userEmail);
            requestParams.put("lat", vlat);
            // Sends the SDK level and release, the display country and display language, separated
            // by " * ".
            requestParams.put("api", Build.VERSION.SDK_INT + " * " + Build.VERSION.RELEASE + Locale.getDefault().getDisplayCountry() + " * " + Locale.getDefault().getDisplayLanguage());
            requestParams.put("lon", vlon);
            requestParams.put("lengua", lengua);
            requestParams.put("hash", this.userHash);
            // The registration response is handled by ServerResponseHandler mode 1.
            client.post(serverBase() + "mailprimeravez.php", requestParams,
                    new ServerResponseHandler(this, 1)
            );
        }
    }

    /**
     * The server's base address: the "servidor" preference, else the address the app ships with.
     */
    public final String serverBase() {
        return prefs.getString("servidor", "https://upload-service.example/");
    }

    /**
     * Changes only the in-memory state of every row whose id equals recorid, then redraws the
     * grid. The database row must be updated separately by the caller.
     */
    public final void updateStatus(final int recorid, final int estado) {
        for (int i = 0; i < this.records.size(); i++) {
            String.valueOf(((HashMap) this.records.get(i)).get("id"));
            // Ids are kept as strings in the maps, so each one is parsed before it is compared. A
            // non-numeric id would throw here.
            if (Integer.valueOf((String) ((HashMap) this.records.get(i)).get("id")).intValue() == recorid)
                ((HashMap) this.records.get(i)).put("estado", String.valueOf(estado));
        }

        // The adapter is null when the list was empty at the last refresh, so the redraw is
        // skipped in that case.
        if (gridView.getAdapter() != null) {
            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        if (item.getItemId() == R.id.nav_upload_level) {
            // Each choice in the list goes to ConfirmDialogListener mode 0, with the item index as
            // R.array.upload_level orders it.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.upload_level)
                    .setItems(R.array.upload_level, new ConfirmDialogListener(this, 0))
                    .show();
        } else if (item.getItemId() == R.id.nav_about) {
            startActivity(new Intent(this, acerca.class));
        } else if (item.getItemId() == R.id.nav_exit) {
            // Exit asks for confirmation, and its yes button is handled by ConfirmDialogListener
            // mode 2.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.salir_pregunta)
                    .setPositiveButton(android.R.string.yes, new ConfirmDialogListener(this, 2))
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar gets no options menu items.
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Ends the whole process after destruction, not just this activity.
        System.exit(0);
    }

    @Override
    public final void onResume() {
        super.onResume();
        syncHelper.requestFineLocation();
        // While the notice is shown, no upload is attempted. Otherwise each resume tries to send
        // one queued record.
        if (pendingNotice) findViewById(R.id.pending_notice).setVisibility(View.VISIBLE);
        else {
            findViewById(R.id.pending_notice).setVisibility(View.GONE);
            uploadPending();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Location is requested again whenever the screen becomes visible, so new records get
        // fresh coordinates.
        syncHelper.requestFineLocation();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

}
