/*
 * Checks under Robolectric that the beacon screen swaps its background between yellow and red each
 * second, and that system back or its own back button opens the main screen and finishes. Beacon
 * time moves only when a test idles the main looper.
 */
package com.galrotia.ticoluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BalizaActivityTest {

    /**
     * Reads the colour painted on the beacon's root layout; the cast fails if that background is
     * not a plain ColorDrawable.
     */
    private static int background(BalizaActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.layout_baliza).getBackground()).getColor();
    }

    /**
     * Leaving must both queue an intent for MainActivity and mark the beacon as finishing.
     */
    private static void assertBackToMain(BalizaActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundAlternatesEverySecond() {
        BalizaActivity activity = Robolectric.buildActivity(BalizaActivity.class).setup().get();
        assertEquals(Color.YELLOW, background(activity));

        // Each one-second idle flips the colour once, starting from yellow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.RED, background(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.YELLOW, background(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.RED, background(activity));
    }

    @Test
    public void systemBackAndBackButtonReturnToMainAndStopTheBeacon() {
        ActivityController<BalizaActivity> controller =
                Robolectric.buildActivity(BalizaActivity.class).setup();
        BalizaActivity byBack = controller.get();
        byBack.onBackPressed();
        assertBackToMain(byBack);
        // After destroy no timer may still run, so another idled second must leave the colour
        // unchanged.
        controller.pause().stop().destroy();
        int shown = background(byBack);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, background(byBack));

        BalizaActivity byButton = Robolectric.buildActivity(BalizaActivity.class).setup().get();
        // The on-screen back button must behave like system back.
        byButton.findViewById(R.id.botonAtras).performClick();
        assertBackToMain(byButton);
    }
}
