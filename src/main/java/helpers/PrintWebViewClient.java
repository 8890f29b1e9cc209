/*
 * Once a WebView page finishes loading, sends it to the system PrintManager as a print job. The
 * job is named from a string resource plus " Document" and uses default print attributes.
 * Returning false from shouldOverrideUrlLoading keeps every link loading inside the WebView.
 */
package helpers;

import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalia.antflash3.IngresoPatente;

public final class PrintWebViewClient extends WebViewClient {
    public final IngresoPatente activity;

    public PrintWebViewClient(IngresoPatente activity2) {
        this.activity = activity2;
    }

    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        return false;
    }

    public final void onPageFinished(WebView view, String url) {
        IngresoPatente patente = this.activity;
        // The print service comes from the activity's self reference, cast to PrintManager.
        PrintManager printManager = (PrintManager) patente.self.getSystemService("print");
        String jobName = patente.getString(2131886110) + " Document";
        printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
    }
}
