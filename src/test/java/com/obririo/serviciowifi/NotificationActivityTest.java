/*
 * Checks that NotificationActivity shows the "title" and "message" extras of its starting intent
 * in its title and message views.
 */
package com.obririo.serviciowifi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void showsTheTitleAndMessageItWasGiven() {
        Intent intent = new Intent().putExtra("title", "Aviso").putExtra("message", "Mantenimiento a las 22 h");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals("Aviso", activity.title.getText().toString());
        assertEquals("Mantenimiento a las 22 h", activity.message.getText().toString());
    }
}
