package com.raltalia.antflash3;

import R1.c_2;

import Y1.o_2;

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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.k_2;

import com.google.android.material.navigation.NavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import d.L_2;
import d.Z_2;
import d.e0_2;
import d.r_2;

import e.j_2;

import helpers.ConfirmDialogListener;
import helpers.DrawerToggleHelper;
import helpers.HomeClickListener;
import helpers.InfractionAdapter;
import helpers.LocationActivity;
import helpers.ServerResponseHandler;

import app.db.RecordDatabase;

import D1.HomeNavigationListener;

import b.b_2;

import G0.ActivityHelper;

import i.ItemClickListener;

import r1.LocationUtils;

import y.d_2;

import z.e_2;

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

public class Home extends r_2 implements View.OnClickListener, c_2 {
    // Permission arrays
    public final String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION

    };

    /**
     * This fragment is appended to the list query. The status values written in this class ('0',
     * '2', '4') all compare below 'z', so every such row is listed.
     */
    public String uploadFilter = " < 'z'";
    public long userId = 0L;
    public String userHash = "nada";
    public String userEmail = "nada";
    public String requestHash = "nada";
    public SharedPreferences prefs;

    public final Home self = this;
    public Animation slideAnimation;
    public LocationActivity syncHelper;

    public String lastPhotoPath;
    public int uploadLevel;
    public int userInfractionFlag;
    public long lastBackPressTime;
    public String photoStamp;

    public boolean pendingNotice = false;

    public ArrayList records;
    public File photoDir;
    public GridView gridView;

    // Constants
    private static final int PERMISSION_FINE_LOCATION = 123;
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_NEW_PATENT = 404;
    private static final int REQUEST_NEW_COMMENT = 867;
    private static final int REQUEST_NEW_INFRACTION = 678;
    private static final int REQUEST_NEW_RECORD = 747;
    private static final int REQUEST_INIT_EMAIL = 77;
    public ImageButton addButton;

    @Override
    public final void onBackPressed() {
        // A second back press within 3000 ms exits. Otherwise a hint is shown. The time is
        // recorded in both cases, so each press starts a new window.
        if (lastBackPressTime + 3000L > System.currentTimeMillis()) {
            super.onBackPressed();
            RecordDatabase rd = new RecordDatabase(self, photoDir);
            SQLiteDatabase database = rd.getWritableDatabase();
            // Rows left at '4' by an interrupted upload go back to '2' on exit, so uploadPending
            // picks them up again on the next launch instead of skipping them forever.
            database.execSQL("UPDATE  yaverax SET subida = '2' WHERE subida ='4'; ");
            database.close();
            finish();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            ConstraintLayout layoutInflater = self.findViewById(R.id.page);
            o_2 snackbar = o_2.h(self.findViewById(R.id.page), R.string.exit_hint);
            snackbar.e(R.id.add_fab);
            snackbar.k();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ActivityHelper.register(self);
        // region Definiciones predeterminadas
        this.slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left_ltr);
        String androidReleaseVersion = Build.VERSION.RELEASE;
        String androidLocale = Locale.getDefault().getDisplayCountry();
        String androidLanguage = Locale.getDefault().getDisplayLanguage();
        photoDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "", "img");
        // endregion

        this.syncHelper = new LocationActivity(this);
        syncHelper.requestFineLocation();

        // region configuración de el panel colgando personalizado.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Install the toolbar as the support action bar
        L_2 delegate = (L_2) j();
        // Installs the toolbar as the action bar. It fails when the theme already supplies one
        // from the window decor, as the exception says.
        if (delegate.j instanceof Activity) {
            delegate.B();
            com.facebook.imagepipeline.nativecode.b_2 actionBar = delegate.o;
            if (actionBar instanceof e0_2) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            delegate.p = null;
            if (actionBar != null) {
                actionBar.z();
            }
            delegate.o = null;
            if (toolbar != null) {
                Object host = delegate.j;
                Z_2 toolbarActionBar = new Z_2(toolbar,
                        host instanceof Activity ? ((Activity) host).getTitle() : delegate.q, delegate.m);
                delegate.o = toolbarActionBar;
                delegate.m.b = toolbarActionBar.j;
                toolbar.setBackInvokedCallbackEnabled(true);
            } else {
                delegate.m.b = null;
            }
            delegate.b();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        DrawerToggleHelper toggle = new DrawerToggleHelper(
                this, drawer, toolbar);
        drawer.a(toggle);
        // Sync the toggle indicator with the current drawer state
        DrawerLayout toggleDrawer = toggle.b;
        View startDrawer = toggleDrawer.f(Gravity.START);
        toggle.d(startDrawer != null && DrawerLayout.o(startDrawer) ? 1.0F : 0.0F);
        if (toggle.e) {
            j_2 arrowDrawable = toggle.c;
            View openDrawer = toggleDrawer.f(Gravity.START);
            int descriptionRes = openDrawer != null && DrawerLayout.o(openDrawer) ? toggle.g : toggle.f;
            boolean warned = toggle.h;
            d.c_2 toggleDelegate = toggle.a;
            if (!warned && !toggleDelegate.j()) {
                toggle.h = true;
            }
            toggleDelegate.c(arrowDrawable, descriptionRes);
        }
        NavigationView navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);
        // endregion

        this.prefs = getSharedPreferences("com.raltalia.antflash3", MODE_PRIVATE);
        // Defaults to level 1 when nothing is stored. setUploadLevel then writes it back and shows
        // it.
        this.uploadLevel = prefs.getInt("subimosRed", 1);
        setUploadLevel(uploadLevel);

        this.userInfractionFlag = prefs.getInt("usuarioInfraccion", 0);
        this.userId = prefs.getLong("usuarioid", 0L);
        this.userHash = prefs.getString("usuariohash", "nada");
        this.userEmail = prefs.getString("usuariocorreo", "nada");

        refreshList();

        addButton = this.findViewById(R.id.add_fab);
        addButton.setOnClickListener(new HomeClickListener(this, 0));

        // userId 0 means no registered user. With no stored email the first-run screen is
        // launched, and the email is set to the placeholder that registerUser and onActivityResult
        // treat as unusable.
        if (this.userId == 0L) {
            if (this.userEmail.equals("nada")) {
                this.userEmail = "Marcelo";
                b_2 contract = new b_2();
                HomeNavigationListener listener = new HomeNavigationListener(this);
                String requestKey = "activity_rq#" + j.getAndIncrement();

                // Register the launcher and start the first-run activity
                k.d(requestKey, this, contract, listener)
                        .r(new Intent(getApplicationContext(), PrimerIngreso.class));
            } else if (this.userHash.equals("nada")) {
                registerUser();
            }
        }
    }

    public final void refreshList() {
        gridView = findViewById(R.id.main_list);
        gridView.setAdapter(null);
        RecordDatabase recordDatabase = new RecordDatabase(this, photoDir);
        String filter = this.uploadFilter;
        File directory = recordDatabase.directory;
        // The path is read only when a directory is set. The photo paths below are built with that
        // directory as prefix.
        if (directory != null) {
            directory.getAbsolutePath();
        }
        SQLiteDatabase database = recordDatabase.getReadableDatabase();
        String query = "SELECT * FROM yaverax WHERE subida" + filter;
        ArrayList list = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap map = new HashMap<>();
                map.put("id", cursor.getString(cursor.getColumnIndex("id")));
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
        // With no rows the grid keeps no adapter. Callers that notify the adapter check for null
        // first.
        if (this.records.size() != 0) {
            InfractionAdapter adapter = new InfractionAdapter(self, this.records,
                    new String[]{"noInfluye"}, new int[]{R.id.accept});
            gridView.setAdapter(adapter);
            gridView.invalidate();
            gridView.setOnItemClickListener(new ItemClickListener(this, 2));
            findViewById(R.id.empty).setVisibility(View.GONE);
        } else {
            o_2 snackbar = o_2.h(self.findViewById(R.id.page), R.string.empty_hint);
            snackbar.e(R.id.add_fab);
            snackbar.k();
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_add).setOnClickListener(new HomeClickListener(this, 1));
        }

        if (pendingNotice) {
            findViewById(R.id.pending_notice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pending_notice).setVisibility(View.GONE);
        }
    }

    /**
     * Returns 32 lowercase hex digits, each byte padded to two, so 0x0A becomes "0a". Returns ""
     * after a toast when MD5 is unavailable. Bytes come from the platform default charset.
     */
    public final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aByte : messageDigest) {
                String h = Integer.toHexString(0xFF & aByte);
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
        syncHelper.requestFineLocation();
        // Without location permission a request is made instead. A grant in
        // onRequestPermissionsResult calls takePhoto again.
        if (!PrimerIngreso.hasPermissions(this, locationPermissions)) {
            d_2.d0(this, locationPermissions,
                    PERMISSION_FINE_LOCATION);
        } else {
            final String dir = photoDir.getAbsolutePath();
            if (!new File(dir).exists())
                new File(dir).mkdirs();

            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dt = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS", Locale.US);
            // photoStamp is later stored as the record name. Both format calls use the same date,
            // so it matches the file name without ".jpg". Milliseconds in the pattern keep names
            // distinct for photos taken within the same second.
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
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                photoUri = Uri.fromFile(photoFile);
            } else {
                // Build the content URI from the provider root that contains the file
                e_2 pathStrategy = FileProvider.c(0, this, "com.raltalia.antflash3.corcha");
                String canonicalPath;
                try {
                    canonicalPath = photoFile.getCanonicalPath();
                } catch (IOException e) {
                    throw new IllegalArgumentException("Failed to resolve canonical path for " + photoFile);
                }
                Map.Entry root = null;
                // Picks the longest configured root that contains the file. With roots "/a" and
                // "/a/img" and file "/a/img/x.jpg", "/a/img" wins.
                for (Map.Entry candidate : (Set<Map.Entry>) pathStrategy.b.entrySet()) {
                    String candidatePath = ((File) candidate.getValue()).getPath();
                    if (e_2.a(canonicalPath, candidatePath)
                            && (root == null || candidatePath.length() > ((File) root.getValue()).getPath().length())) {
                        root = candidate;
                    }
                }
                if (root == null) {
                    throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
                }
                String rootPath = ((File) root.getValue()).getPath();
                boolean endsWithSlash = rootPath.endsWith("/");
                int rootLength = rootPath.length();
                // Skips the root plus its separator unless the root already ends in "/". For root
                // "/a/img" and file "/a/img/x.jpg" this leaves "x.jpg".
                String relativePath = canonicalPath.substring(!endsWithSlash ? rootLength + 1 : rootLength);
                // The root's key forms the first path segment. The relative part is encoded with
                // "/" kept, so subfolders stay as path segments.
                String encodedPath = Uri.encode((String) root.getKey()) + "/" + Uri.encode(relativePath, "/");
                photoUri = new Uri.Builder().scheme("content").authority(pathStrategy.a).encodedPath(encodedPath).build();
            }
            this.lastPhotoPath = photoFile.getPath();
            photoUri.toString();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(Intent.EXTRA_MIME_TYPES, MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"));
            // The camera app needs both grants to write the picture through the content URI.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    photoUri);
            // The flow continues in onActivityResult. REQUEST_TAKE_PHOTO opens IngresoPatente,
            // then REQUEST_NEW_RECORD either stores the record or opens IngresoMulta, and
            // REQUEST_NEW_INFRACTION stores it after that.
            startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * filter indexes R.array.upload_level, so it must lie within that array. The value is
     * persisted under "subimosRed", the key read in onCreate.
     */
    public final void setUploadLevel(Integer filter) {
        NavigationView navigation = findViewById(R.id.navigation);
        this.uploadLevel = filter;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("subimosRed", uploadLevel);
        editor.apply();
        String[] levels = getResources().getStringArray(R.array.upload_level);
        o_2 snackbar = o_2.i(self.findViewById(R.id.page), getText(R.string.upload_level) + ": " + levels[filter], 0);
        snackbar.e(R.id.add_fab);
        snackbar.k();
        findViewById(R.id.level_notice).setVisibility(View.GONE);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PERMISSION_FINE_LOCATION == requestCode) {
            // Only the first result is checked, which is fine location, the first entry of
            // locationPermissions.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, R.string.permission_denied_message, Toast.LENGTH_LONG).show();
                k_2 builder = new k_2(this);
                d.k_2 params = (d.k_2) builder.b;
                params.c = android.R.drawable.ic_dialog_alert;
                params.e = params.a.getText(android.R.string.dialog_alert_title);
                String restartMessage = this.getResources().getString(R.string.give_permission);
                params.g = restartMessage;
                ConfirmDialogListener listenerDialog = new ConfirmDialogListener(this, 1);
                params.h = params.a.getText(android.R.string.yes);
                params.i = listenerDialog;
                params.j = params.a.getText(android.R.string.no);
                params.k = null;
                builder.c().show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Objects.toString(data);
        // This request is handled completely here and returns early.
        if (requestCode == REQUEST_INIT_EMAIL) {
            if (resultCode == RESULT_OK) {
                this.userEmail = data.getStringExtra("correo");
                registerUser();
            }
            // Cancelling, or still holding the placeholder email, sets pendingNotice. That shows
            // the notice and stops onResume from attempting uploads.
            if (resultCode == RESULT_CANCELED || this.userEmail.equals("Marcelo")) {
                this.pendingNotice = true;
                Toast.makeText(self, R.string.later_load_alert, Toast.LENGTH_SHORT).show();
                Toast.makeText(self, R.string.no_email_alert, Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (requestCode == REQUEST_NEW_PATENT) {
            if (resultCode == RESULT_OK) {
                String tpatente = data.getStringExtra("patente");
                // filaDelAdaptador indexes records directly, so the list must still be the one the
                // row was chosen from.
                Integer filaDelAdaptador = Integer.valueOf(data.getStringExtra("filaDelAdaptador"));
                Integer idi = Integer.valueOf(data.getStringExtra("idi"));
                String tdireccion = data.getStringExtra("direccion");
                RecordDatabase recordDatabase = new RecordDatabase(self, photoDir);
                recordDatabase.updateRecord(idi, tpatente, null, null, null, tdireccion);
                ((HashMap) this.records.get(filaDelAdaptador)).put("patente", tpatente);
                ((HashMap) this.records.get(filaDelAdaptador)).put("direccion", tdireccion);
                // A plate shorter than 4 characters keeps the row at status "0". Otherwise it
                // becomes "2", which is the status uploadPending picks up.
                if (tpatente.length() < 4)
                    ((HashMap) this.records.get(filaDelAdaptador)).put("estado", "0");
                else
                    ((HashMap) this.records.get(filaDelAdaptador)).put("estado", "2");
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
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
            // Result code 1 reloads the whole list from the database.
            if (resultCode == 1) {
                refreshList();
            }
            return;
        }
        if (requestCode == REQUEST_NEW_COMMENT) {
            if (resultCode == RESULT_OK) {
                RecordDatabase recordDatabase = new RecordDatabase(self, photoDir);
                recordDatabase.updateRecord(Integer.valueOf(data.getStringExtra("idi")), null, null, data.getStringExtra("multa"), data.getStringExtra("descripcion"), data.getStringExtra("direccion"));
            }
        }
        if (requestCode == REQUEST_NEW_INFRACTION) {
            RecordDatabase recordDatabase = new RecordDatabase(self, photoDir);
            final String tpatente = data.getStringExtra("patente");
            // A cancelled infraction screen still stores the record, with fine "0" and an empty
            // description.
            String tmulta = "0", tdescripcion = "", tdireccion;
            if (resultCode == RESULT_OK) {
                tmulta = data.getStringExtra("multa");
                tdescripcion = data.getStringExtra("descripcion");
            }
            tdireccion = data.getStringExtra("direccion");
            recordDatabase.insertRecord(
                    this.photoStamp,
                    String.valueOf(LocationUtils.latitude),
                    String.valueOf(LocationUtils.longitude),
                    tpatente, tmulta, tdescripcion, tdireccion);
            if (gridView.getAdapter() != null) {
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
        if (requestCode == REQUEST_NEW_RECORD) {
            String tpatente, tdireccion;
            if (resultCode == RESULT_OK) {
                tpatente = data.getStringExtra("patente");
                tdireccion = data.getStringExtra("direccion");
            } else {
                // A cancelled plate screen still produces a record, with plate "x" and no address.
                tpatente = "x";
                tdireccion = "";
            }

            // With userInfractionFlag 0 the record is stored and an upload attempted at once.
            // Otherwise IngresoMulta collects more data before storing.
            if (userInfractionFlag == 0) {
                RecordDatabase recordDatabase = new RecordDatabase(self, photoDir);
                recordDatabase.insertRecord(this.photoStamp, String.valueOf(LocationUtils.latitude), String.valueOf(LocationUtils.longitude), tpatente, "0", "", tdireccion);
                uploadPending();
                refreshList();
            } else {
                Intent intent = new Intent(self, IngresoMulta.class);
                intent.putExtra("carajas", this.lastPhotoPath);
                intent.putExtra("patente", tpatente);
                startActivityForResult(intent, REQUEST_NEW_INFRACTION);
            }
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(self, IngresoPatente.class);
                intent.putExtra("carajas", this.lastPhotoPath);
                intent.putExtra("ubicacion", LocationUtils.latitude + "," + LocationUtils.longitude);
                intent.putExtra("direccion", "");
                startActivityForResult(intent, REQUEST_NEW_RECORD);
            }
        }
    }

    public final void uploadPending() {
        ConnectivityManager manager;
        manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;
        int networkLevel;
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
        // Network levels are 0 for no connection or another type, 1 for Wi-Fi, 2 for mobile and 3
        // for roaming. Uploading goes ahead only when this level does not exceed the chosen
        // uploadLevel. For example, uploadLevel 2 allows Wi-Fi and mobile but skips roaming.
        if (networkLevel > this.uploadLevel) return;
        // "nada" is the default stored when no email was saved. Uploading waits and the pending
        // notice is raised.
        if (this.userEmail.equals("nada")) {
            Toast.makeText(self, R.string.no_email_alert, Toast.LENGTH_LONG).show();
            this.pendingNotice = true;
            return;
        }
        // Without a registered userId nothing is uploaded.
        if (userId != 0) {
            RecordDatabase recordDatabase = new RecordDatabase(this, photoDir);
            final SQLiteDatabase sqLiteDatabase = recordDatabase.getReadableDatabase();
            // Status '4' marks a row whose upload is in flight. While any such row exists nothing
            // new is sent, so at most one upload runs at a time. Otherwise the first row with
            // status '2' is picked, and sendid stays 0 when none exists.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM yaverax where subida = '4'", null);
            Integer sendid = 0;
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM yaverax where subida = '2'", null);
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    sendid = cursor.getInt(cursor.getColumnIndex("id"));
                }
            }
            cursor.close();
            sqLiteDatabase.close();
            if (sendid != 0) {
                // The row is marked '4' before the request is built, so a second call during this
                // upload finds it and sends nothing.
                recordDatabase.updateRecord(sendid, null, "4", null, null, null);
                ArrayList record = recordDatabase.findRecordById(sendid);
                // The stored hash must equal md5 of longi, foti and lati followed by the fixed
                // suffix, concatenated in exactly that order. A row that fails this check is not
                // uploaded and only shows a toast.
                if (((HashMap) record.get(0)).get("hash").equals(md5((String) ((HashMap) record.get(0)).get("longi") + ((HashMap) record.get(0)).get("foti") + ((HashMap) record.get(0)).get("lati") + "OLGA"))) {
                    updateStatus(sendid, 4);
                    String path = photoDir.getPath() + '/';
                    String filePath = path + ((HashMap) record.get(0)).get("foti") + ".jpg";
                    final File photoFile = new File(filePath);
                    final String ftoker = (String) ((HashMap) record.get(0)).get("lati");
                    final String ftokerx = (String) ((HashMap) record.get(0)).get("longi");
                    final String ftokery = (String) ((HashMap) record.get(0)).get("direccion");
                    // Every part and its order feed the request hash, including the nested md5 of
                    // the email and sha256 of the longitude. Reordering or changing any part gives
                    // a different value.
                    this.requestHash = sha256(ftoker + userId + md5(userEmail) + ftokerx + userHash + "<upload-salt>" + ((HashMap) record.get(0)).get("foti") + sha256(ftokerx));

                    // Arguments are fixNoHttpResponseException off, HTTP port 80 and HTTPS port
                    // 443.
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
                        requestParams.put("foto", photoFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Timeout in milliseconds: 20000 is 20 seconds.
                    client.setTimeout(20000);
                    client.post("https://upload-service.example/subite.php", requestParams,
                            new ServerResponseHandler(this, 0));
                } else {
                    Toast.makeText(self, "CORRUPTO", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns 64 lowercase hex digits. Signum 1 keeps the number positive, and %064x restores the
     * leading zeros BigInteger drops. A digest starting with byte 0x00 would otherwise print only
     * 62 digits.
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
        BigInteger bigInt = new BigInteger(1, messageDigest);
        return String.format("%064x", bigInt);
    }

    public final void registerUser() {
        // An empty or malformed email is replaced by the placeholder, which blocks the
        // registration below.
        if (TextUtils.isEmpty(this.userEmail) || !Patterns.EMAIL_ADDRESS.matcher(this.userEmail).matches())
            this.userEmail = "Marcelo";

        // Registration is skipped while userHash holds "enviando" or the email is the placeholder.
        if (!this.userHash.equals("enviando") && !this.userEmail.equals("Marcelo")) {
            this.userHash = "enviando";
            String vlat = String.valueOf(LocationUtils.latitude);
            String vlon = String.valueOf(LocationUtils.longitude);
            String lengua = getString(R.string.lengua);
            // The hash mixes both coordinates and the email in this exact order, and the result is
            // kept as the new userHash.
            this.userHash = sha256(sha256(vlat) + "<registration-salt>" + vlon + this.userEmail);
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams requestParams = new RequestParams();
            requestParams.put("appversion", String.valueOf(241302106));
            requestParams.put("correo", this.userEmail);
            requestParams.put("lat", vlat);
            requestParams.put("api", Build.VERSION.SDK_INT + " * " + Build.VERSION.RELEASE + Locale.getDefault().getDisplayCountry() + " * " + Locale.getDefault().getDisplayLanguage());
            requestParams.put("lon", vlon);
            requestParams.put("lengua", lengua);
            requestParams.put("hash", this.userHash);
            client.post("https://upload-service.example/mailprimeravez.php", requestParams,
                    new ServerResponseHandler(this, 1)
            );
        }
    }

    /**
     * Ids are stored as strings and parsed for each row. Every row with a matching id gets the new
     * status before the grid redraws.
     */
    public final void updateStatus(final int recorid, final int estado) {
        for (int i = 0; i < this.records.size(); i++) {
            String.valueOf(((HashMap) this.records.get(i)).get("id"));
            if (Integer.valueOf((String) ((HashMap) this.records.get(i)).get("id")).intValue() == recorid)
                ((HashMap) this.records.get(i)).put("estado", String.valueOf(estado));
        }

        if (gridView.getAdapter() != null) {
            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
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
        System.exit(0);
    }

    @Override
    public final void onResume() {
        super.onResume();
        syncHelper.requestFineLocation();
        // Uploads are attempted on resume only when no pending notice is showing.
        if (pendingNotice) findViewById(R.id.pending_notice).setVisibility(View.VISIBLE);
        else {
            findViewById(R.id.pending_notice).setVisibility(View.GONE);
            uploadPending();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        syncHelper.requestFineLocation();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

}
