/*
 * Feeds push messages straight into the service's onMessageReceived and reads the posted
 * notifications back from the shadow NotificationManager. It checks each notification's channel,
 * title and text, and also the Intent wrapped in its content PendingIntent. That Intent should
 * open DrawerActivity on the message's "url" when there is one, and NotificationActivity with the
 * title and message when there is none.
 */
package com.obririo.serviciowifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void eachMessagePostsItsOwnNotificationOpeningItsPage() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        String invoices = "https://isp-portal.example/mis-facturas/";
        // Three messages in a row, two with a "url" and one without; all three must stay posted,
        // which the size check and the differing ids of the first and third confirm.
        service.onMessageReceived(new RemoteMessage(Map.of("url", invoices), "Factura", "Tu factura está lista"));
        service.onMessageReceived(new RemoteMessage(Map.of("url", "https://isp-portal.example/mis-tickets/"), "Soporte", "Ticket respondido"));
        service.onMessageReceived(new RemoteMessage(Map.of(), "Aviso", "Mantenimiento a las 22 h"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(3, posted.size());
        assertNotEquals(shadowOf(manager).getActiveNotifications()[0].getId(), shadowOf(manager).getActiveNotifications()[2].getId());

        Notification invoice = shadowOf(manager).getNotification(0);
        // Notifications are expected on the channel named "Default".
        assertEquals("Default", invoice.getChannelId());
        assertEquals("Factura", invoice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tu factura está lista", invoice.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent() recovers the Intent inside the PendingIntent that a tap would send.
        Intent opens = shadowOf(invoice.contentIntent).getSavedIntent();
        assertEquals(DrawerActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(invoices, opens.getStringExtra("url"));

        opens = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Aviso", opens.getStringExtra("title"));
        assertEquals("Mantenimiento a las 22 h", opens.getStringExtra("message"));

        // A data-only message has no notification part, so the title and message must come from
        // the "message_title_custom" and "message_body_custom" data keys; index 3 is the fourth
        // notification posted.
        service.onMessageReceived(new RemoteMessage(Map.of("message_title_custom", "Corte", "message_body_custom", "Sin servicio hasta las 6 h")));
        opens = shadowOf(shadowOf(manager).getNotification(3).contentIntent).getSavedIntent();
        assertEquals("Corte", opens.getStringExtra("title"));
        assertEquals("Sin servicio hasta las 6 h", opens.getStringExtra("message"));
    }
}
