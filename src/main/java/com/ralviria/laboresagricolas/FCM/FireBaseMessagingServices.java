/*
 * Receives Firebase Cloud Messaging messages and, for those that carry a notification payload,
 * posts a system notification whose tap opens MactyLogin with the message's IdUsuario data value
 * as an extra. onMessageReceived logs the sender and then hands the title, body and IdUsuario to
 * showNotification. showNotification builds the PendingIntent and the notification and posts it
 * under a fixed ID of 0. Any exception thrown while building or posting is caught and logged, not
 * passed on. onDeletedMessages and onNewToken only defer to the superclass.
 */
package com.ralviria.laboresagricolas.FCM;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralviria.laboresagricolas.MactyLogin;
import com.ralviria.laboresagricolas.R;

public class FireBaseMessagingServices extends FirebaseMessagingService {

    /**
     * The log tag is the simple name of FirebaseInstanceIdService, not of this class, so these
     * entries appear under that name.
     */
    private static final String tag = FirebaseInstanceIdService.class.getSimpleName();
    Context context;

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    private void showNotification(String title, String body, String usuario){

        try{

            Intent resultIntent = new Intent(getBaseContext(), MactyLogin.class);

            // With CLEAR_TOP and SINGLE_TOP, if a MactyLogin is already in the task, the
            // activities above it are closed and that instance receives the intent in onNewIntent;
            // no new instance is created.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // usuario is null when the message's data has no IdUsuario key, and the extra is then
            // stored as null.
            resultIntent.putExtra("IdUsuario",usuario);

            // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT puts this
            // message's IdUsuario into one still pending from an earlier notification; Android 12 and
            // later refuse a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

            Notification notification = notificationBuilder.build();

            // A fixed ID with no tag makes each new notification replace the one this service
            // posted before, so only the latest message stays visible.
            int NOTIFICATION_ID = 0;

            notificationManager.notify(NOTIFICATION_ID, notification);

        }
        catch (Exception e){
            e.printStackTrace();

            Log.e(tag,"mostrar Noti: "+e.getMessage());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        String from = message.getFrom();

        Log.e(tag,"Mensaje recibido: "+from);

        // Only messages whose getNotification() is non-null produce a notification. Others are only logged.
        if (message.getNotification() != null){
            Log.d(tag,"Notificaci\u00f3n: "+message.getNotification().getBody());

            // The title and body come from the notification part of the message, while IdUsuario
            // comes from the separate data map.
            showNotification(message.getNotification().getTitle(), message.getNotification().getBody(), message.getData().get("IdUsuario"));
        }
    }
}
