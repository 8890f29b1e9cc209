/*
 * Turns a tap on Home's grid into an edit request. The tapped position indexes Home's records
 * list, the row map's fields are copied as string extras into an IngresoPatente intent, and that
 * screen starts for a result.
 */
package i;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.raltalia.antflash3.Home;
import com.raltalia.antflash3.IngresoPatente;

import java.util.HashMap;

/**
 * A tap on a grid row opens IngresoPatente for that row under Home's REQUEST_NEW_PATENT (404).
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Home home;
    public final int activityType;

    public ItemClickListener(Home home, int activityType) {
        this.home = home;
        this.activityType = activityType;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes records directly, so records must be in the adapter's order.
        HashMap row = (HashMap) this.home.records.get(position);
        Intent intent = new Intent(this.home, IngresoPatente.class);
        intent.putExtra("carajas", (String) row.get("foti"));
        intent.putExtra("matricula", (String) row.get("patente"));
        intent.putExtra("id", (String) row.get("id"));
        intent.putExtra("estado", (String) row.get("estado"));
        intent.putExtra("ubicacion", (String) row.get("ubicacion"));
        intent.putExtra("direccion", (String) row.get("direccion"));
        // The row position travels as a string, for example "1" for the second row.
        intent.putExtra("filaDelAdaptador", String.valueOf(position));
        this.home.startActivityForResult(intent, 404);
    }
}
