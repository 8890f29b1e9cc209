/*
 * An Activity whose single override only forwards pointer-capture changes to the superclass.
 */
package com.raltalia.antflash3;

import android.app.Activity;

public class TipTimeApplication extends Activity {
    @Override
    public final void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
