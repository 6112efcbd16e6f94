/*
 * Main screen of a flashlight that switches the camera flash between torch mode and off, using
 * android.hardware.Camera. onCreate asks for the camera permission on Android 6.0 and later. It
 * then checks for a flash feature and opens BalizaActivity when none exists. The open Camera lives
 * in the static cam, which encender sets and apagar clears. encendido records whether this
 * instance has the light on, and onClickLED and finish both read it. The button's icons are
 * swapped on each toggle: btn_encender_on while the light is off, btn_encender_off while it is
 * lit.
 */
package com.galrotia.ticoluz;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class MainActivity extends AppCompatActivity {
    // Static, so it is shared by every MainActivity instance. It holds the camera opened in
    // encender until apagar releases it and sets it back to null.
    public static Camera cam;
    Boolean TieneLed;
    public LinearLayout LayoutMain;
    MediaPlayer mp;
    ImageButton btnencender;
    public LinearLayout LinearLayout01;
    // onClickLED reads this to choose between encender and apagar, and finish reads it to decide
    // whether to turn the light off.
    Boolean encendido = false;

    public int numero = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The request is asynchronous, so onCreate carries on before the user answers. The answer
        // arrives later in onRequestPermissionsResult.
        revisarPermiso();
        LinearLayout layoutMain = findViewById(R.id.LayoutMain);

        btnencender = findViewById(R.id.botonEncender);
        // When there is no flash, comprobarLed also starts BalizaActivity as a side effect.
        TieneLed = comprobarLed();

        if (TieneLed) {
            btnencender.setImageResource(R.drawable.btn_encender_on);
        }else{
            btnencender.setImageResource(R.drawable.btn_encender_off);
        }
    }

    private void sinLed() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, BalizaActivity.class);
        startActivity(intent);
    }

    public void onClickLED(View v){
            try {
                // encender and apagar catch their own exceptions. A failed encender leaves cam null,
                // and then the torch, its icon and encendido stay off.
                if (!encendido) {
                    encender();
                    // cam is also null when the flash feature is absent, because encender then
                    // skips Camera.open.
                    if (cam == null)
                        return;

                    btnencender.setImageResource(R.drawable.btn_encender_off);

                    encendido = true;
                    // The sound plays only when the light is switched on.
                    iniciaSonido();
                } else {// si ya lo tengo encendido y voy a apagarlo
                    apagar();
                    btnencender.setImageResource(R.drawable.btn_encender_on);

                    encendido = false;
                }
            }catch(Exception e){
            }
    }

    private void iniciaSonido() {
        // A new player is made for each switch-on. The completion listener releases each one after
        // it has played.
        mp = MediaPlayer.create(MainActivity.this,R.raw.sonido_encender);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }

        });
        mp.start();
    }

    @Override
    public void finish() {
        // Frees the camera before closing, whether finish comes from the menu item or from
        // elsewhere.
        if (encendido)
            apagar();
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainint, menu);
        return true;
    }

    public void encender() {
        try {
            boolean hasCameraFlash = getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            // Without a flash feature nothing is opened, and cam keeps its current value.
            if (hasCameraFlash)
            {
                cam = Camera.open();
                // getParameters, setFlashMode and setParameters run in this order, so the torch
                // mode is written back to the camera before the preview starts.
                Camera.Parameters p = cam.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);
                cam.startPreview();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "Exception flashLightOn()",
                    Toast.LENGTH_SHORT).show();

        }
    }

    public void apagar() {
        try {
            // Uses the same feature check as encender, so on devices without a flash this does
            // nothing.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                // If another instance already released cam, it is null here. The resulting
                // exception is caught and shown as a toast.
                cam.stopPreview();
                cam.release();
                // Clearing cam lets the next encender open the camera again.
                cam = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "Exception flashLightOff",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public Boolean comprobarLed() {
        Boolean tieneLed = false;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            tieneLed = true;
        } else {
            // The user is told, and the beacon screen opens instead. The false result still
            // reaches onCreate, which then shows the off icon.
            Toast.makeText(this, "pasa a Baliza, sin led", Toast.LENGTH_SHORT).show();
            sinLed();
        }
        return tieneLed;
    }

    // Marks this activity's camera request, so onRequestPermissionsResult can pick it out and pass
    // other codes to the superclass.
    private final static int REQUIERE_PERMISO=123;
    private void revisarPermiso() {
        // Runtime permission checks exist only from API 23. Below that, no request is made.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M ){
            if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA},REQUIERE_PERMISO);
                Toast.makeText(this, "Requiriendo Permiso", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (REQUIERE_PERMISO==requestCode) {
            // Only the first result is read because only one permission was requested. An empty
            // array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "OK Permiso otorgado ! "+ Build.VERSION.SDK_INT, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Permiso denegado ! "+ Build.VERSION.SDK_INT, Toast.LENGTH_LONG).show();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent = new Intent();
        // item1 opens AboutActivity, and item2 opens the beacon even when a flash exists. item3
        // closes through finish, so the torch is switched off first. Unknown ids return false so
        // the framework can handle them.
        switch (item.getItemId()) {
            case R.id.item1:
                intent.setClass(MainActivity.this,AboutActivity.class);
                startActivity(intent);
                return true;
            case R.id.item2:
                intent.setClass(MainActivity.this,BalizaActivity.class);
                startActivity(intent);
                return true;
            case R.id.item3:
                finish();
                return true;
        }
        return false;
    }

}
