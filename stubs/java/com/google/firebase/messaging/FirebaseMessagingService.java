/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (no served
 * version fits the app): a plain Service with the callbacks a subclass overrides; a message is
 * handed to it by calling onMessageReceived(RemoteMessage) directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
