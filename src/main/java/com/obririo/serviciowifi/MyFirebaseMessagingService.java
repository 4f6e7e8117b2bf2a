/*
 * Turns each incoming push message into a system notification. The "url" value in the data payload
 * picks the target: a non-empty url opens DrawerActivity with it, and otherwise
 * NotificationActivity shows the title and body. The title and body come from the notification
 * part, or from custom data keys when the message carries data only. On API 26 and later, the
 * "Default" channel is created before posting. The static count serves as both the PendingIntent
 * request code and the notification ID, then goes up by one, so each message gets its own
 * notification.
 */
package com.obririo.serviciowifi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Shared by all messages handled in this process. It starts at 0 again when the process
     * restarts.
     */
    private static int count = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String,String> data = remoteMessage.getData();

        String url = data.get("url");

        Log.d("msg", "onMessageReceived: " + url);

        // A data-only message has no notification part; its custom title and body are used.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String notificationTitle = notification != null ? notification.getTitle() : data.get("message_title_custom");
        String notificationMessage = notification != null ? notification.getBody() : data.get("message_body_custom");

        Intent i;

        // A null or empty url sends the user to NotificationActivity.
        if(url!= null && !url.equals("")){
            i = new Intent(this, DrawerActivity.class);
            i.putExtra("url",url);
        }else{
            Log.d("msg", "onMessageEmpty: ");
            i = new Intent(this, NotificationActivity.class);
            i.putExtra("title",notificationTitle);
            i.putExtra("message",notificationMessage);
        }

        // Needed because a service has no task of its own to start an activity into.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Extras are not part of PendingIntent matching, so each notification's ID is its request
        // code: otherwise notifications aimed at the same activity would share the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "Default")
                        .setSmallIcon(R.drawable.logo_servicio_wifi)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel with an ID that already exists does
        // not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("Default", "Default channel", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify( count /* ID of notification */, notificationBuilder.build());
        count++;

    }
}
