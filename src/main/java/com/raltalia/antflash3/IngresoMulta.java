/*
 * Shows a form for one record's fine: seven radio buttons pick the fine type and a text field
 * holds its description, both prefilled from the database when an idi extra names an existing
 * record. A status value that sorts after "3" makes the form read-only. The activity never writes
 * to the database itself. The confirm button returns idi, the chosen index, patente, estado, the
 * description and the incoming direccion to the caller as an OK result, while Back returns a
 * canceled result. Fine location is requested on create, start and resume through the
 * LocationActivity helper.
 */
package com.raltalia.antflash3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import helpers.LocationActivity;

import app.db.RecordDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class IngresoMulta extends AppCompatActivity implements View.OnClickListener {
    public String descripcion;
    public String estado;
    public EditText etDescripcion;
    public LocationActivity mLocationTracker;
    public String patente;
    public Button miBT;
    public String idi;

    @Override
    public final void onCreate(Bundle coordenadaActual) {
        super.onCreate(coordenadaActual);
        setContentView(R.layout.reprogramar_tarea);
        this.mLocationTracker = new LocationActivity(this);
        this.mLocationTracker.requestFineLocation();
        RadioButton[] rb = new RadioButton[7];
        Intent trasportar = getIntent();
        this.patente = trasportar.getStringExtra("patente");
        this.estado = trasportar.getStringExtra("estado");
        this.idi = trasportar.getStringExtra("idi");
        Integer item_seleccionado = 0;
        RecordDatabase bd = new RecordDatabase(this, null);
        // With an idi, the first row found for that numeric id replaces the description and the
        // estado from the intent; idi must parse as an integer and the lookup must return at least
        // one row.
        if (this.idi != null) {
            ArrayList<HashMap<String, String>> search = bd.findRecordById(Integer.valueOf(this.idi));
            this.descripcion = search.get(0).get("descripcion");
            // multa is stored as the button index, so it must be 0 to 6; without idi the first
            // button, index 0, is checked.
            item_seleccionado = Integer.valueOf(search.get(0).get("multa"));
            this.estado = search.get(0).get("estado");
        }
        rb[0] = (RadioButton) findViewById(R.id.radioButton1);
        rb[1] = (RadioButton) findViewById(R.id.radioButton2);
        rb[2] = (RadioButton) findViewById(R.id.radioButton3);
        rb[3] = (RadioButton) findViewById(R.id.radioButton4);
        rb[4] = (RadioButton) findViewById(R.id.radioButton5);
        rb[5] = (RadioButton) findViewById(R.id.radioButton6);
        rb[6] = (RadioButton) findViewById(R.id.radioButton7);
        rb[item_seleccionado].setChecked(true);
        this.etDescripcion = (EditText) findViewById(R.id.descripcioN);
        this.etDescripcion.setText(this.descripcion);
        RadioGroup simpleRadioGroup = (RadioGroup) findViewById(R.id.simpleRadioGroup);
        String item_nuevo = this.estado;
        // The check compares strings character by character: "4" locks the form and "3" does not,
        // and "10" does not either, because '1' sorts before '3'.
        if (item_nuevo != null && item_nuevo.compareTo("3") > 0) {
            // Each child is disabled one by one because disabling the RadioGroup alone leaves its
            // buttons clickable.
            for (int i = 0; i < simpleRadioGroup.getChildCount(); i++) {
                simpleRadioGroup.getChildAt(i).setEnabled(false);
            }
            this.etDescripcion.setEnabled(false);
            simpleRadioGroup.setEnabled(false);
            Toast.makeText(this, R.string.acceso, Toast.LENGTH_LONG).show();
        }
        this.miBT = (Button) findViewById(R.id.nuevo_boton);
        this.miBT.setOnClickListener(this);
    }

    @Override 
    public final void onBackPressed() {
        // Back returns idi, patente and the address it was given, so the caller can identify and
        // store the record. No edited values are sent.
        Intent intent = new Intent();
        intent.putExtra("idi", this.idi);
        intent.putExtra("patente", this.patente);
        intent.putExtra("direccion", getIntent().getStringExtra("direccion"));
        setResult(RESULT_CANCELED, intent);
        finish();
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
        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.escala));
        if (v == this.miBT) {
            this.descripcion = this.etDescripcion.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("idi", this.idi);
            RadioGroup radioPhonesGroup = (RadioGroup) findViewById(R.id.simpleRadioGroup);
            int selectedId = radioPhonesGroup.getCheckedRadioButtonId();
            // The value sent as multa is the checked button's position among the group's children,
            // the number onCreate later reads back as an index into rb, so both agree only while
            // the group's children are radioButton1 to radioButton7 in that order.
            String item = String.valueOf(radioPhonesGroup.indexOfChild(radioPhonesGroup.findViewById(selectedId)));
            intent.putExtra("multa", item);
            intent.putExtra("patente", this.patente);
            // estado is passed back as loaded, since this screen never changes it.
            intent.putExtra("estado", this.estado);
            intent.putExtra("descripcion", this.descripcion);
            intent.putExtra("direccion", getIntent().getStringExtra("direccion"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
