/*
 * Holds the child views of one infraction row, so InfractionAdapter looks them up once and reuses
 * them through the view tag.
 */
package helpers;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public final class ListItemViewHolder {
    public SimpleDraweeView photo;
    public TextView plateText;
    public TextView locationText;
    public TextView idText;
    public TextView faultText;
    public TextView addressText;
    public TextView statusText;
    public ImageView statusIcon;

    public ListItemViewHolder() {
    }
}
