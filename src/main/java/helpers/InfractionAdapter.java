/*
 * Binds each entry of a list of HashMaps to a row layout, building the row itself instead of using
 * SimpleAdapter's own binding. A new row has its child views looked up once into a
 * ListItemViewHolder stored in the view tag, and recycled rows read that holder back. Each bind
 * reads the keys "foti", "patente", "id", "falta", "ubicacion", "direccion" and "estado". "falta"
 * and "estado" are parsed as integers and used as indexes into faultNames and statusIcons.
 */
package helpers;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import rows.ListItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class InfractionAdapter extends SimpleAdapter {
    public final ArrayList data;
    public final LayoutInflater inflater;
    /**
     * Fault name ids for "falta" values 0 to 6; a value outside that range throws
     * ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
     */
    public final int[] faultNames = new int[7];
    /**
     * Icon ids indexed by the "estado" value 0 to 8; slots without an icon keep 0.
     */
    public final int[] statusIcons = new int[9];

    public InfractionAdapter(Context context, ArrayList list, String[] strArr, int[] iArr) {
        super(context, list, 2131492909, strArr, iArr);
        this.data = list;
        this.inflater = LayoutInflater.from(context);
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        ListItemView listItemView;
        ListItemViewHolder listItemViewHolder;
        if (view == null) {
            // The lookup tables are filled only in this inflate branch; a list's first row never
            // has a recycled view, so they are set before any row reads them.
            listItemView = (ListItemView) this.inflater.inflate(2131492909, viewGroup, false);
            // Only the states 0, 2, 4 and 8 have an icon.
            this.statusIcons[0] = 2131230909;
            this.statusIcons[2] = 2131230855;
            this.statusIcons[4] = 2131230976;
            this.statusIcons[8] = 2131230854;
            this.faultNames[0] = 2131886173;
            this.faultNames[1] = 2131886174;
            this.faultNames[2] = 2131886175;
            this.faultNames[3] = 2131886176;
            this.faultNames[4] = 2131886177;
            this.faultNames[5] = 2131886178;
            this.faultNames[6] = 2131886179;
            // The holder saves repeating findViewById on every bind of a recycled row.
            listItemViewHolder = new ListItemViewHolder();
            listItemViewHolder.plateText = (TextView) listItemView.findViewById(2131296661);
            listItemViewHolder.addressText = (TextView) listItemView.findViewById(2131296432);
            listItemViewHolder.locationText = (TextView) listItemView.findViewById(2131296660);
            listItemViewHolder.statusText = (TextView) listItemView.findViewById(2131296465);
            listItemViewHolder.idText = (TextView) listItemView.findViewById(2131296659);
            listItemViewHolder.faultText = (TextView) listItemView.findViewById(2131296470);
            listItemViewHolder.photo = (SimpleDraweeView) listItemView.findViewById(2131296536);
            listItemViewHolder.statusIcon = (ImageView) listItemView.findViewById(2131296511);
            listItemView.setTag(listItemViewHolder);
        } else {
            listItemView = (ListItemView) view;
            listItemViewHolder = (ListItemViewHolder) listItemView.getTag();
        }
        listItemViewHolder.photo.setImageURI(Uri.parse("file://" + ((HashMap) this.data.get(i)).get("foti")));
        // The same path is reused as the photo's content description.
        listItemViewHolder.photo.setContentDescription((CharSequence) ((HashMap) this.data.get(i)).get("foti"));
        // Eight radii give the x and y radius of each of the four corners, all 22 pixels.
        float[] radii = new float[8];
        Arrays.fill(radii, 22.0f);
        RoundingParams cornersParams = new RoundingParams().setCornersRadii(radii);
        SimpleDraweeView draweeView = listItemViewHolder.photo;
        // A fresh hierarchy on each bind applies the rounded corners and centre crop to the
        // drawee.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(listItemView.getResources());
        builder.setRoundingParams(cornersParams);
        builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        draweeView.setHierarchy(builder.build());
        listItemViewHolder.plateText.setText((CharSequence) ((HashMap) this.data.get(i)).get("patente"));
        listItemViewHolder.idText.setText((CharSequence) ((HashMap) this.data.get(i)).get("id"));
        // A "falta" of "3" shows the text of faultNames[3].
        listItemViewHolder.faultText.setText(this.faultNames[Integer.valueOf((String) ((HashMap) this.data.get(i)).get("falta")).intValue()]);
        listItemViewHolder.locationText.setText((CharSequence) ((HashMap) this.data.get(i)).get("ubicacion"));
        listItemViewHolder.addressText.setText((CharSequence) ((HashMap) this.data.get(i)).get("direccion"));
        // The raw "estado" string is shown as text, and the same value picks the icon, so "8"
        // shows statusIcons[8].
        listItemViewHolder.statusText.setText((CharSequence) ((HashMap) this.data.get(i)).get("estado"));
        listItemViewHolder.statusIcon.setImageResource(this.statusIcons[Integer.valueOf((String) ((HashMap) this.data.get(i)).get("estado")).intValue()]);
        return listItemView;
    }
}
