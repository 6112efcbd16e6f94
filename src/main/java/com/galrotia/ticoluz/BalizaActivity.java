/*
 * Flashes a layout's background between yellow and red once a second, as a beacon. onCreate paints
 * it yellow and posts a Runnable on a Handler. Each run calls cambiaFondo, which uses numero to
 * pick the next colour, and then posts itself again. onDestroy removes the pending posts so the
 * loop ends with the activity.
 */
package com.galrotia.ticoluz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

@SuppressWarnings("deprecation")
public class BalizaActivity extends Activity {

    RelativeLayout layoutBaliza;
    /**
     * 0 means the next tick paints red and 1 means it paints yellow. It starts at 0 to match the
     * yellow set in onCreate.
     */
    public int numero = 0;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baliza);
        layoutBaliza = findViewById(R.id.layout_baliza);
        layoutBaliza.setBackgroundColor(Color.YELLOW);

        ejecutarEnTiempo();
    }

    private void ejecutarEnTiempo() {
        // The Runnable reposts itself through this, so one post keeps a 1000 ms cycle going until
        // onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                layoutBaliza = findViewById(R.id.layout_baliza);
                cambiaFondo(layoutBaliza);
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    public void cambiaFondo(RelativeLayout layoutBaliza){

        if (numero == 0){
            layoutBaliza.setBackgroundColor(Color.RED);
            layoutBaliza.invalidate();
            numero = 1;
        }else {
            layoutBaliza.setBackgroundColor(Color.YELLOW);
            layoutBaliza.invalidate();
            numero = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, which breaks
        // the repost chain.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back brings the MainActivity below to the front, rather than a new one, and finishes this
     * one instead of just closing.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(BalizaActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * Takes a View so it can serve as a click handler, and runs the same path as the Back key.
     */
    public void atras(View v){
        onBackPressed();
    }
}
