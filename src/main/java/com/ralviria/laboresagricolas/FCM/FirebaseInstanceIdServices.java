/*
 * Logs the device's Firebase registration token whenever it is refreshed. onTokenRefresh reads the
 * current token from FirebaseInstanceId and writes it twice: once at debug level and once at info
 * level through logToken.
 */
package com.ralviria.laboresagricolas.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIdServices extends FirebaseInstanceIdService {

    private static final String tag = FirebaseInstanceIdService.class.getSimpleName();

    private void logToken(String token) { Log.i(tag, "Refreshed token: " + token); }

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(tag, "Refreshed token: " + refreshedToken);

        logToken(refreshedToken);
    }
}
