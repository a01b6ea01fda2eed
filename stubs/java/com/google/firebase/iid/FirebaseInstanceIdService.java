/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (no served version
 * has it): a plain Service whose onTokenRefresh() a subclass overrides; a test calls it directly.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
