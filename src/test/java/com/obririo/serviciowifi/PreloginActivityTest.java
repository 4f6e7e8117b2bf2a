/*
 * Drives PreloginActivity's continue button through an empty field and then a filled one, checking
 * the stored "domain", the toast and the started activity.
 */
package com.obririo.serviciowifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreloginActivityTest {

    @Test
    public void storesTheAddressEndingWithSlashAndOpensTheDashboard() {
        PreloginActivity activity = Robolectric.buildActivity(PreloginActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("obririo", Context.MODE_PRIVATE);

        // With the field empty, nothing is stored, a toast asks for the address and no activity
        // starts.
        activity.continuar.performClick();
        assertFalse(prefs.contains("domain"));
        assertEquals("Ingresa la dirección de tu proveedor", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.domain.setText("https://mi-isp.example");
        activity.continuar.performClick();
        assertEquals("https://mi-isp.example/", prefs.getString("domain", null));
        assertEquals(DrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
