/*
 * Drives the torch screen under Robolectric: each test chooses whether the device reports a camera
 * flash, starts the activity, then taps the switch, picks menu items or answers the permission
 * request, and checks camera, sound, shown image, toasts and started screens. With a flash the
 * screen starts switched off and asks for the camera; without one it moves to the beacon. The
 * camera sits in a static field of MainActivity, so it is cleared after every test.
 */
package com.galrotia.ticoluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Length in milliseconds of the fake switch-on clip; the sound test idles for exactly this
     * long to reach the end of playback.
     */
    private static final int SOUND_MS = 150;

    @Before
    public void knownSound() {
        // The host's setting: the player knows the switch-on sound, as a device's player would.
        String uri = "android.resource://com.galrotia.ticoluz/" + R.raw.sonido_encender;
        // Registers the clip under the resource URI with a 150 ms duration and no preparation
        // delay, so the shadow player can prepare and finish it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri),
                new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
    }

    @After
    public void noCamera() {
        // Otherwise a camera, possibly already released, would carry into the next test.
        MainActivity.cam = null;
    }

    private static MainActivity start(boolean flash) {
        // The flash feature must be set before setup, because the activity picks torch or beacon
        // while it is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int shownImage(MainActivity activity) {
        // Resource id the switch image was built from: btn_encender_on while the torch is off,
        // btn_encender_off while it is lit.
        return shadowOf(activity.btnencender.getDrawable()).getCreatedFromResId();
    }

    private static void select(MainActivity activity, int itemId) {
        // The PopupMenu only supplies an empty Menu to inflate the activity's options into, so a
        // real item reaches the handler, which must return true.
        Menu menu = new PopupMenu(activity, activity.btnencender).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(itemId)));
    }

    private static Intent assertStarted(MainActivity activity, Class<?> started) {
        // Takes the next started intent off the queue, so a second call sees the one after it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void startWithFlashShowsSwitchAndAsksForCamera() {
        MainActivity activity = start(true);

        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(R.drawable.btn_encender_on, shownImage(activity));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals("Requiriendo Permiso", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWithoutFlashOpensBeacon() {
        MainActivity activity = start(false);

        assertEquals("pasa a Baliza, sin led", ShadowToast.getTextOfLatestToast());
        assertStarted(activity, BalizaActivity.class);
        assertEquals(R.drawable.btn_encender_off, shownImage(activity));
    }

    @Test
    public void tapsSwitchTorchOnAndOff() {
        MainActivity activity = start(true);

        // The first tap opens the camera in torch mode with preview running; the second stops
        // preview, releases it and clears the static field; the third must open a camera again.
        activity.btnencender.performClick();
        Camera camera = MainActivity.cam;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(R.drawable.btn_encender_off, shownImage(activity));

        activity.btnencender.performClick();
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(MainActivity.cam);
        assertEquals(R.drawable.btn_encender_on, shownImage(activity));

        activity.btnencender.performClick();
        assertTrue(shadowOf(MainActivity.cam).isPreviewing());
        assertEquals(R.drawable.btn_encender_off, shownImage(activity));
    }

    @Test
    public void switchingOnPlaysSoundUntilItEnds() {
        MainActivity activity = start(true);

        activity.btnencender.performClick();
        ShadowMediaPlayer player = shadowOf(activity.mp);
        assertEquals(R.raw.sonido_encender, player.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(shadowOf(MainActivity.cam).isPreviewing());

        // Idling for the clip's length lets completion fire, and the player ends in END, meaning
        // it was released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SOUND_MS));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void permissionAnswerIsReported() {
        MainActivity activity = start(true);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Both answers reuse the request code and permissions the activity sent; only the grant
        // result differs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("OK Permiso otorgado ! 35", ShadowToast.getTextOfLatestToast());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permiso denegado ! 35", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity activity = start(true);

        select(activity, R.id.item1);
        Intent next = assertStarted(activity, AboutActivity.class);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        TextView version = about.findViewById(R.id.version);
        // The name is taken as the first child of the version view's parent, so this depends on
        // the about layout's order.
        TextView name = (TextView) ((ViewGroup) version.getParent()).getChildAt(0);
        assertEquals("TicoLuz", name.getText().toString());
        assertEquals("Versión 4.0", version.getText().toString());
    }

    @Test
    public void beaconMenuOpensBeacon() {
        MainActivity activity = start(true);

        select(activity, R.id.item2);
        assertStarted(activity, BalizaActivity.class);
    }

    @Test
    public void exitMenuSwitchesTorchOffAndCloses() {
        MainActivity activity = start(true);
        activity.btnencender.performClick();
        Camera camera = MainActivity.cam;

        // Exit with the torch lit must switch it off and release the camera as well as finish.
        select(activity, R.id.item3);
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(MainActivity.cam);
    }
}
