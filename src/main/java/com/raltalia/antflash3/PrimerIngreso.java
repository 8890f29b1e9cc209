/*
 * Gates first use on location permission and collects one text value. If fine and coarse location
 * are not both granted, onCreate shows a message and changes the visibility of the primer_ingreso
 * view, and the button then requests the permissions instead of finishing. After a grant, the
 * app's launch intent is started again. Once both permissions are held, the button returns the
 * trimmed text as correo, with the id extra as idi, in an OK result.
 */
package com.raltalia.antflash3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import helpers.LocationActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PrimerIngreso extends AppCompatActivity implements View.OnClickListener {
    /**
     * Order matters: grantResults[0] in onRequestPermissionsResult refers to the first entry, fine
     * location.
     */
    public final String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};


    public EditText etCorreo;
    public TextView mPermissionMessageTextView;

    public String idi;
    @Override
    public final void onCreate(Bundle coordenadaActual) {
        super.onCreate(coordenadaActual);
        Intent trasportar = getIntent();
        this.idi = trasportar.getStringExtra("id");
        setContentView(R.layout.primer_ingreso);
        this.mPermissionMessageTextView = (TextView) findViewById(R.id.permission_message);
        // etCorreo is bound to the view with id patente.
        this.etCorreo = (EditText) findViewById(R.id.patente);
        ((Button) findViewById(R.id.nuevo_boton)).setOnClickListener(this);
        if (!hasPermissions(this, this.locationPermissions)) {
            this.mPermissionMessageTextView.setText(R.string.aceptar_permisos);
            findViewById(R.id.primer_ingreso).setVisibility(4);
        }
        // The tracker is only a local, so it is not kept for later lifecycle calls the way the
        // other screens keep theirs.
        LocationActivity mLocationTracker = new LocationActivity(this);
        mLocationTracker.requestFineLocation();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override 
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.escala));
        if (!hasPermissions(this, this.locationPermissions)) {
            // Request code 123 is the one onRequestPermissionsResult matches; returning here keeps
            // the screen open, so the user presses again after granting.
            ActivityCompat.requestPermissions(this, this.locationPermissions, 123);
            return;
        }

        String correo = this.etCorreo.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("correo", correo);
        intent.putExtra("idi", this.idi);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns true when context or permissions is null, or when the array is empty. Returns false
     * at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            String[] mPermissions = permissions;
            int mLength = permissions.length;
            for (int mI = 0; mI < mLength; mI++) {
                String permission = mPermissions[mI];
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (123 == requestCode) {
            // Only the first result, fine location, decides; a denied coarse permission with fine
            // granted still counts as success.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Toast.makeText(this, R.string.privilegios, Toast.LENGTH_LONG).show();
                // Restarts the app from its launch intent; this activity is not finished here.
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(67108864);
                startActivity(i);
            } else {
                // On denial the screen stays as it is, and the next button press asks again.
                Toast.makeText(this, R.string.no_sin_privilegios, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
