/*
 * Shows the about screen with a fixed version label and three buttons: one opens a license page,
 * one shares a text message through a chooser, and one opens a store link. Each tap first plays
 * the escala animation on the tapped view, then dispatches by view id and shows a Snackbar
 * alongside the started intent.
 */
package com.raltalia.antflash3;

import com.google.android.material.snackbar.Snackbar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class acerca extends AppCompatActivity implements View.OnClickListener {
    @Override
    public final void onCreate(Bundle coordenadaActual) {
        super.onCreate(coordenadaActual);
        setContentView(R.layout.about);
        findViewById(R.id.google_play).setOnClickListener(this);
        findViewById(R.id.applicense).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        ((TextView) findViewById(R.id.version)).setText("V6.36");
    }

    @Override 
    public final void onStart() {
        super.onStart();
    }

    @Override 
    public void onClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.escala));
        int id = v.getId();
        if (id == R.id.applicense) {
            // The license page URL carries a fixed value as its v parameter.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("https://appsite.example/applicense.php?v=%s", "241302106")));
            startActivity(intent);
            
            Snackbar snackbar = Snackbar.make(v, v.getResources().getText(R.string.applicense), 0);
            snackbar.show();
        } else if (id == R.id.share) {
            // Any exception in this block is caught and ignored, so a failed share gives no
            // message.
            try {
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                intent2.putExtra("android.intent.extra.SUBJECT", getString(R.string.share_subject));
                // The same message is both the shared text and the Snackbar's content.
                String shareMessage = "\n" + getString(R.string.sahre_body) + "\n\n http://short.example/app \n\n";
                intent2.putExtra("android.intent.extra.TEXT", shareMessage);
                
                Snackbar snackbar = Snackbar.make(v, shareMessage, 0);
                snackbar.show();
                startActivity(Intent.createChooser(intent2, getString(R.string.share)));
            } catch (Exception e) {
                
            }
        } else if (id == R.id.google_play) {
            Intent intent3 = new Intent("android.intent.action.VIEW", Uri.parse("http://short.example/app"));
            
            // The Snackbar is shown before the link is opened.
            Snackbar snackbar = Snackbar.make(v, "\n Google Play \n\n", 0);
            snackbar.show();
            startActivity(intent3);
        }
    }
}
