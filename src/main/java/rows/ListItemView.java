package rows;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of a grid row (layout fila).
 */
public class ListItemView extends LinearLayout {
    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
