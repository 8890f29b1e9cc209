/*
 * Shows a captured photo with its plate number for editing, and builds a printable report page for
 * it. The photo path, plate, record id, status, coordinates and address arrive as intent extras.
 * When the address is an empty string, it is reverse-geocoded from coordinates held in
 * LocationUtils, shown in a Snackbar and saved to the record. Buttons open the coordinates in a
 * maps app, open the photo in a viewer, show a help dialog, or render the report HTML into an
 * off-screen WebView with the photo embedded as base64 WebP. Confirming returns the upper-cased
 * plate, id, address and adapter row to the caller as an OK result.
 */
package com.raltalia.antflash3;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.google.android.material.snackbar.Snackbar;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import androidx.appcompat.app.AppCompatActivity;

import app.db.RecordDatabase;

import helpers.LocationActivity;
import helpers.ConfirmDialogListener;
import helpers.PrintWebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import location.LocationUtils;

import setup.ActivityHelper;

public class IngresoPatente extends AppCompatActivity implements View.OnClickListener {


    public IngresoPatente self;
    public ImageButton botonInfo;
    public ImageButton botonReporteParte;
    public Button miBT;
    public String matricula;
    public String idi;
    public String ubicacion;
    public String filaDelAdaptador;
    public String direccion;
    public ImageView fotoFoto;
    public EditText etPatente;
    public String fotoporfa;
    public String fotoUri;
    public ImageButton mapa;
    /**
     * Base64 text of the rotated, compressed photo, set by loadReportPage and embedded in the
     * report.
     */
    public String base64data;
    public LocationActivity mLocationTracker;

    @Override
    public final void onCreate(Bundle coordenadaActual) {
        super.onCreate(coordenadaActual);
        ActivityHelper.init(this);
        setContentView(R.layout.captura_patente);
        self = this;
        // Installs a VmPolicy built with no detect or penalty options, replacing whatever policy
        // the process had.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
        this.mLocationTracker = new LocationActivity(this);
        this.mLocationTracker.requestFineLocation();
        Intent trasportar = getIntent();
        this.fotoporfa = trasportar.getStringExtra("carajas");
        this.fotoUri = "file://" + this.fotoporfa;
        this.matricula = trasportar.getStringExtra("matricula");
        this.idi = trasportar.getStringExtra("id");
        String estado = trasportar.getStringExtra("estado");
        this.ubicacion = trasportar.getStringExtra("ubicacion");
        this.filaDelAdaptador = trasportar.getStringExtra("filaDelAdaptador");
        // indexOf is called on ubicacion here, so the ubicacion extra must be present or onCreate
        // throws.
        int posicionComa = this.ubicacion.indexOf(",");
        this.direccion = trasportar.getStringExtra("direccion");
        // Only an empty string triggers geocoding; a missing direccion extra stays null and skips
        // this block.
        if (Objects.equals(this.direccion, "")) {
            String cityName = "";
            double LATITUDE = LocationUtils.latitude;
            double LONGITUDE = LocationUtils.longitude;

            Geocoder geocoder;
            List<Address> addresses;


            geocoder = new Geocoder(self, Locale.getDefault());

            try {
                // Asks for at most one address at the latitude and longitude read from static
                // fields of LocationUtils.
                addresses = geocoder.getFromLocation(LATITUDE,
                        LONGITUDE, 1);


                if (addresses != null) {
                    Address returnedAddress = addresses.get(0);
                    // The first address line loses ", country", and then ", postal code" is
                    // replaced by a single comma: for a line "A, P, B, C" with postal code P and
                    // country C, the steps give "A, P, B" and then "A,, B".
                    cityName = addresses.get(0).getAddressLine(0);
                    cityName = cityName.replace(", " + addresses.get(0).getCountryName(), "");
                    cityName = cityName.replace(", " + addresses.get(0).getPostalCode(), ",");
                    returnedAddress.setPostalCode("*");
                    returnedAddress.setCountryName("*");

                    for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                        returnedAddress.getAddressLine(i);
                    }

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), cityName, 0);
                    snackbar.setAnchorView(R.id.boton_imprimir);
                    snackbar.show();
                    final RecordDatabase baseDatos = new RecordDatabase(this, null);
                    // Only the last argument is given, so the geocoded text is stored for this id
                    // with the other fields passed as null; idi must parse as an integer.
                    baseDatos.updateRecord(Integer.valueOf(this.idi), null , null, null, null, cityName);
                }

            } catch (Exception e) {
                // Any failure, including an empty address list, is only logged; direccion then
                // takes whatever cityName held, which is "" if nothing was read.
                e.printStackTrace();
            }
            direccion = cityName;
        }
        this.etPatente = (EditText) findViewById(R.id.patente);
        this.etPatente.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        this.miBT = (Button) findViewById(R.id.nuevo_boton);
        this.botonInfo = (ImageButton) findViewById(R.id.boton_ayuda);
        this.mapa = (ImageButton) findViewById(R.id.boton_maps);
        this.mapa.setOnClickListener(this);
        this.fotoFoto = (ImageView) findViewById(R.id.fotoFoto);
        this.botonInfo.setOnClickListener(this);
        this.fotoFoto.setOnClickListener(this);
        this.etPatente.setText(this.matricula);
        this.botonReporteParte = (ImageButton) findViewById(R.id.boton_imprimir);
        this.botonReporteParte.setOnClickListener(this);
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.fotoFoto);
        draweeView.setImageURI(Uri.parse(this.fotoUri));

        GenericDraweeHierarchy rectangler_rotated = draweeView.getHierarchy();
        rectangler_rotated.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        // rounded corners: all eight radii set to 61
        float[] radii = new float[8];
        Arrays.fill(radii, 61.0F);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setRoundingParams(new RoundingParams().setCornersRadii(radii));
        // setHierarchy swaps in a newly built hierarchy that carries the rounding.
        draweeView.setHierarchy(builder.build());

        Uri uri = Uri.parse(this.fotoUri);

        // Same string comparison as IngresoMulta: a status sorting after "3", such as "4",
        // disables the plate field, while the buttons stay active.
        if (estado != null && estado.compareTo("3") > 0) {
            this.etPatente.setEnabled(false);
            Toast.makeText(this, R.string.acceso, Toast.LENGTH_LONG).show();
        }
        this.miBT.setOnClickListener(this);
    }






    @Override
    public final void onStart() {
        super.onStart();
        this.mLocationTracker.requestFineLocation();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.mLocationTracker.requestFineLocation();
    }


    @Override
    public void onClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.escala));
        if (v == this.miBT) {
            // The plate is trimmed and upper-cased before it is returned, whatever the field
            // holds.
            String patente = this.etPatente.getText().toString().trim().toUpperCase();
            Intent intent = new Intent();
            intent.putExtra("patente", patente);
            intent.putExtra("idi", this.idi);
            // direccion is either the incoming address or the one geocoded in onCreate.
            intent.putExtra("direccion", this.direccion);
            intent.putExtra("filaDelAdaptador", this.filaDelAdaptador);
            setResult(RESULT_OK, intent);
            finish();
        }
        if (v == this.mapa) {
            // The same ubicacion text fills both the coordinate part and the q query of the geo
            // URI.
            Uri gmmIntentUri = Uri.parse("geo:" + this.ubicacion + "?q=" + this.ubicacion);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // The maps intent is limited to one package; if no installed activity resolves it, the
            // click does nothing.
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        }
        if (v == this.botonReporteParte) {
            Toast.makeText(self, R.string.pinta_la_hoja, Toast.LENGTH_SHORT).show();
            Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), R.string.imprimir_parte, Snackbar.LENGTH_LONG);
            snackbar.setAnchorView(R.id.boton_imprimir);
            snackbar.show();
            try {
                loadReportPage();
            } catch (IOException e) {
                // An IOException from reading the photo or its EXIF data is rethrown unchecked and
                // leaves the click handler.
                throw new RuntimeException(e);
            }

        }
        if (v == this.fotoFoto) {
            Intent intentWithDataRead = new Intent("android.intent.action.VIEW");
            // The viewer gets the raw path, not fotoUri, as its data.
            intentWithDataRead.setDataAndType(Uri.parse(this.fotoporfa), "image/*");
            intentWithDataRead.addFlags(1);
            intentWithDataRead.addFlags(268435456);
            startActivity(intentWithDataRead);
        }
        if (v == this.botonInfo) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.how_to_use)
                    .setMessage(R.string.tuto_gotear)
                    .setPositiveButton(R.string.ok, new ConfirmDialogListener(this, 3))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Renders the report. It refreshes matricula from the plate field, turns the photo upright by
     * its EXIF orientation, compresses it to WebP at quality 90 and base64-encodes it into
     * base64data. It then loads an HTML page with the address, the plate, the photo file's
     * last-modified time and remote images into a new WebView whose client is PrintWebViewClient.
     */
    public final void loadReportPage() throws IOException {
        String patente = String.valueOf(etPatente.getText());
        // matricula is overwritten here with the current field text, so the page shows edits not
        // yet confirmed.
        this.matricula = patente.toUpperCase();
        Bitmap myBitmap = BitmapFactory.decodeFile(fotoporfa);
        final ExifInterface exif = new ExifInterface(fotoporfa);
        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 21);
        final File file = new File(this.fotoporfa);
        // The date printed as Fecha is the photo file's last-modified time, not the current time.
        final Date lastModDate = new Date(file.lastModified());
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final Matrix matrix = new Matrix();
        // Only 90, 180 and 270 degree rotations are applied; any other orientation value,
        // including mirrored ones and the default used when the tag is missing, leaves the bitmap
        // as decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                myBitmap = Bitmap.createBitmap(myBitmap , 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                myBitmap = Bitmap.createBitmap(myBitmap , 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                myBitmap = Bitmap.createBitmap(myBitmap , 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                break;
        }

        myBitmap.compress(Bitmap.CompressFormat.WEBP, 90, stream);
        byte[] byteFormat = stream.toByteArray();
        base64data = Base64.encodeToString(byteFormat, Base64.DEFAULT);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new PrintWebViewClient(this));
        // The address is URL-encoded only for the remote image query and its alt text; the table
        // cell inserts direccion as it is.
        String result = URLEncoder.encode(direccion, "UTF8");
        String htmlDocument = "<html>" +
                "<head>" +
                "<style>td {\n" +
                "  vertical-align: top;\n" +
                "}</style>" +
                "</head>" +
                "<body>" +
                "<img src=\"http://appsite.example/img/api/aaaa.php?q=" + result + "\" alt=\"" + result + "\" width=\"100%\"  onerror=\"this.onerror=null;this.src='http://appsite.example/img/api/loremipsum.webp'\">" +
                "<h1>INFRACCIÓN (DEMO)</h1>" +
                "<h3>MAL ESTACIONADO</h3>" +
                "<img src=\"data:image/webp;base64," + base64data + "\" alt=\"" + fotoUri + "\" width=\"98%\">" +
                "<br><br>" +
                "<table>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>Direccion:</b></td>\n" +
                "\t\t\t<td><b>" + direccion +" <br> <br>  </b></td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>Dominio: </b> </td>\n" +
                "\t\t\t<td><b>" + matricula + "<br> <br> </b></td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t\t\t<td><b>Fecha:</b></td>\n" +
                "\t\t\t<td><b>" + lastModDate +" <br> <br>  </b></td>\n" +
                "\t\t</tr>\n" +
                "\t\t<tr>\n" +
                "\t</table>" +
                "<div>" +
                " <img width=\"90%\" src=\"http://appsite.example/qrimagen.php?plate=" + matricula + "\" alt=\"APPSITE.EXAMPLE\"> <br> " +
                "<img width=\"20%\"  src=\"file:///android_asset/./antflash.png\" alt=\"APPSITE.EXAMPLE\"> <b><small>APPSITE.EXAMPLE</small></b> " +
                "</div></body></html>";
        // The page loads with a null base URL into a WebView that is never added to a layout; what
        // follows the load is left to PrintWebViewClient.
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
    }
}
