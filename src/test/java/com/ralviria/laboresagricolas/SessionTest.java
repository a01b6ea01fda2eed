/*
 * Robolectric tests of the session features: log in, account creation, profile edit, log out,
 * default module, sharing, app update and push notifications, plus rule and error paths. Each test
 * starts from TestSupport.setUp and drives real screens through Robolectric. Results are checked
 * through the intent an activity started, the latest dialog message, toasts, shared preferences,
 * the database and the notification manager. Where a test changes the server's version or the
 * service host, it restores the value in a finally block so later tests see the usual one.
 */
package com.ralviria.laboresagricolas;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ralviria.laboresagricolas.FCM.FireBaseMessagingServices;
import com.ralviria.laboresagricolas.FCM.FirebaseInstanceIdServices;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Labor;
import com.ralviria.laboresagricolas.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session: log in, account, profile, log out, default module, share, update, push notification. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** The screen the activity opened last (the started activities are shared by all activities). */
    private static String opened(Activity activity) {
        // The started intent is taken from the queue and removed, so calling this twice on one
        // activity returns two different screens.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static <T extends Activity> T start(Class<T> screen) throws Exception {
        // Built through setup and then settled, so any startup dialogs or started screens are in
        // place before the test looks.
        T activity = Robolectric.buildActivity(screen).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** Opens the profile form with the screen's button, fills it and saves it. */
    private static void saveProfileForm(MactyUsuario screen, String name, String employee, String email, String password) throws Exception {
        // The screen's button opens the profile dialog, whose fields are filled and saved below.
        screen.findViewById(R.id.fabUsuario).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.txtNombreUsuario)).setText(name);
        ((EditText) form.findViewById(R.id.txtNumeroDeEmpleado)).setText(employee);
        ((EditText) form.findViewById(R.id.txtNumeroDeTelefono)).setText("55570" + employee);
        ((EditText) form.findViewById(R.id.txtCorreo)).setText(email);
        ((EditText) form.findViewById(R.id.txtContraseña)).setText(password);
        ((EditText) form.findViewById(R.id.txtConfirmaContraseña)).setText(password);
        // The password goes into both the password and confirmation fields, so the form's matching
        // rule passes.
        form.findViewById(R.id.btnGrabar).performClick();
        TestSupport.settle();
    }

    /** From the login screen's "create user" link; returns the account screen after saving. */
    private static MactyUsuario createAccount(String name, String employee, String password) throws Exception {
        // The "create user" link starts the account screen with extra "crear" = "1", which marks a
        // new account.
        MactyLogin login = Robolectric.buildActivity(MactyLogin.class).setup().get();
        login.findViewById(R.id.lblCrearUsuario).performClick();
        Intent create = shadowOf(login).getNextStartedActivity();
        assertEquals("1", create.getStringExtra("crear"));
        MactyUsuario screen = Robolectric.buildActivity(MactyUsuario.class, create).setup().get();
        saveProfileForm(screen, name, employee, "u" + employee + "@example.com", password);
        return screen;
    }

    @Test
    public void logInLandsOnTheDefaultModule() throws Exception {
        // SettingsStore's default module is "1", machinery.
        assertEquals(MactyLaboresMaquinaria.class.getName(), opened(TestSupport.logIn("1001", "1234")));
    }

    @Test
    public void firstStartAsksForStorageThenForLocationOneAtATime() throws Exception {
        MactyLogin login = start(MactyLogin.class);
        // Storage is checked first and location second: each round asserts that the pending
        // request holds only that permission, grants it, then returns a granted result.
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}) {
            // A request made while another is on screen comes back cancelled, with its refusal toast.
            assertNull(ShadowToast.getTextOfLatestToast());
            // No toast may have appeared yet, since a request made while another was still on
            // screen would have come back cancelled with a refusal toast.
            ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
            assertEquals("[" + permission + "]", java.util.Arrays.toString(asked.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            // Stands in for the system permission screen returning its result to the login
            // activity.
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        }
        // After both grants, there is still no refusal toast and no further screen has started.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldIsRefused() throws Exception {
        // The server's rejection text is shown and the login screen stays open.
        MactyLogin login = TestSupport.logIn("1001", "9999");
        assertTrue(latestMessage().contains("no son correctos"));
        assertFalse(login.isFinishing());
        // An empty employee number is refused on the field itself, and the login screen stays
        // open.
        login = TestSupport.logIn("", "1234");
        assertNotNull(((EditText) login.findViewById(R.id.txtEmpleado)).getError());
        assertFalse(login.isFinishing());
    }

    @Test
    public void secondStartLogsInWithRememberedCredentials() throws Exception {
        // A first login remembers the user; a new login screen then prefills the employee number
        // and goes on to the default module.
        TestSupport.logIn("1002", "abcd");
        MactyLogin again = start(MactyLogin.class);
        assertEquals("1002", ((EditText) again.findViewById(R.id.txtEmpleado)).getText().toString());
        assertEquals(MactyLaboresMaquinaria.class.getName(), opened(again));
    }

    @Test
    public void createAnAccountThenLogInWithIt() throws Exception {
        MactyUsuario screen = createAccount("Rosa Diaz", "7001", "pw7001");
        assertTrue(latestMessage().contains("creado correctamente"));
        // After a new account is saved, the account screen returns to the login screen, where the
        // new credentials work.
        assertEquals(MactyLogin.class.getName(), opened(screen));
        assertEquals(MactyLaboresMaquinaria.class.getName(), opened(TestSupport.logIn("7001", "pw7001")));
    }

    @Test
    public void profileShowsStoredDataAndAnEditIsReadBackAtNextLogin() throws Exception {
        createAccount("Luis Mora", "7002", "pw7002");
        TestSupport.logIn("7002", "pw7002");
        MactyLaboresMaquinaria main = start(MactyLaboresMaquinaria.class);
        // The profile menu item starts the account screen with "crear" = "0", which marks an edit
        // of the stored profile.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_usuario));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("0", edit.getStringExtra("crear"));
        MactyUsuario profile = Robolectric.buildActivity(MactyUsuario.class, edit).setup().get();
        // For the name "Luis Mora", the user label reads "MOV\LMora".
        assertEquals("MOV\\LMora", ((TextView) profile.findViewById(R.id.lblUsuario)).getText().toString());
        assertEquals("u7002@example.com", ((TextView) profile.findViewById(R.id.lblCorreo)).getText().toString());

        // A null password leaves both password fields empty, and the edit still saves.
        saveProfileForm(profile, "Luis Mora", "7002", "lmora@example.com", null);
        assertTrue(latestMessage().contains("actualizado correctamente"));
        // The login screen logs in again with the remembered password and reads the profile back.
        assertEquals(MactyLogin.class.getName(), opened(profile));
        // A fresh login screen logs in again with the remembered password, which refreshes the
        // stored profile.
        assertEquals(MactyLaboresMaquinaria.class.getName(), opened(start(MactyLogin.class)));
        // Reopening with the same edit intent shows the e-mail read back after that login.
        profile = Robolectric.buildActivity(MactyUsuario.class, edit).setup().get();
        assertEquals("lmora@example.com", ((TextView) profile.findViewById(R.id.lblCorreo)).getText().toString());
    }

    @Test
    public void logOutClearsLaborDataAndTheRememberedUser() throws Exception {
        TestSupport.logIn("1001", "1234");
        LaboresDbHelper db = new LaboresDbHelper(RuntimeEnvironment.getApplication(), null, null, 1);
        // An attendance row on a fixed date must be gone after logging out.
        Labor badge = new Labor();
        badge.setEmployeeNumber("5001");
        badge.setDate("01/02/2031");
        db.insertAsistencia(badge);
        MactyLaboresMaquinaria main = start(MactyLaboresMaquinaria.class);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_cerrar_sesion));
        // Log out asks for confirmation; the positive button performs it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(MactyLogin.class.getName(), opened(main));
        assertEquals(0, db.getAsistenciaPersonalByFecha("01/02/2031").size());
        // A default of true makes the check fail if the "recordar" key is missing, so it must be
        // stored as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Usuario", 0).getBoolean("recordar", true));
    }

    @Test
    public void defaultModuleChosenOnEitherMainScreenIsWhereTheNextLoginLands() throws Exception {
        // Choosing the default module from either main screen's menu decides where the next login
        // lands.
        start(MactyLaboresManoDeObra.class).onOptionsItemSelected(new RoboMenuItem(R.id.nav_predeterimnar));
        assertEquals(MactyLaboresManoDeObra.class.getName(), opened(TestSupport.logIn("1001", "1234")));
        start(MactyLaboresMaquinaria.class).onOptionsItemSelected(new RoboMenuItem(R.id.nav_predeterimnar));
        assertEquals(MactyLaboresMaquinaria.class.getName(), opened(TestSupport.logIn("1001", "1234")));
    }

    @Test
    public void shareCarriesTheApkLink() throws Exception {
        MactyLaboresManoDeObra main = start(MactyLaboresManoDeObra.class);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_compartir_api));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share action wraps the real intent in a chooser; its text must be the configured APK
        // link.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConfig.getInstance().getApkUrl(), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startWarnsOfANewerVersionAndUpdateDownloadsTheApkForTheInstaller() throws Exception {
        // The server reports version 9.0, so starting the main screen warns that a newer version
        // exists.
        WebService.setLatestVersion("9.0");
        try {
            MactyLaboresMaquinaria main = start(MactyLaboresMaquinaria.class);
            assertTrue(latestMessage().contains("ultima version"));
            main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_actualizacion));
            MactyActualizacionApi update = Robolectric.buildActivity(MactyActualizacionApi.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            TestSupport.settle();
            // The update screen downloads the APK into its cache directory and then starts the
            // installer with a view intent of the package-archive type.
            Intent install = shadowOf(update).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().toString().endsWith("/" + AppConfig.getInstance().getApkFileName()));
            assertTrue(new File(update.getCacheDir(), AppConfig.getInstance().getApkFileName()).length() > 0);
        } finally {
            WebService.setLatestVersion("1.0");
        }
    }

    @Test
    public void pushedNotificationOpensTheLoginAndTokenRefreshIsLogged() throws Exception {
        // The service is created through Robolectric so that it has a working context for the
        // notification manager.
        FireBaseMessagingServices service = Robolectric.buildService(FireBaseMessagingServices.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with data but no title or body posts no notification.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("IdUsuario", "1"), null, null));
        assertNull(shadowOf(manager).getNotification(0));
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("IdUsuario", "1"), "Aviso", "Nuevos maestros"));
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Aviso", shadowOf(posted).getContentTitle().toString());
        // Tapping the notification opens the login screen, carrying the pushed "IdUsuario".
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MactyLogin.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("IdUsuario"));
        // A second message replaces notification 0, and its tap intent now carries the new
        // "IdUsuario".
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("IdUsuario", "2"), "Aviso", "Nuevos maestros"));
        assertEquals("2", shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getStringExtra("IdUsuario"));

        // On a token refresh, the service logs the current token under its tag.
        Robolectric.buildService(FirebaseInstanceIdServices.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        boolean logged = false;
        // Every log line under that tag is checked: none may start with "mostrar Noti", and one
        // must be the refreshed-token line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseInstanceIdService")) {
            assertFalse(item.msg, item.msg.startsWith("mostrar Noti"));
            logged |= item.msg.equals("Refreshed token: " + token);
        }
        assertTrue(logged);
    }

    // region [Rules and error paths]

    @Test
    public void otherModulesUserAndTakenEmployeeNumberGetTheServersMessage() throws Exception {
        // A user without access to the module gets the server's message and stays on the login
        // screen.
        MactyLogin login = TestSupport.logIn("1003", "1234");
        assertTrue(latestMessage().contains("no tiene acceso al modulo LAB"));
        assertFalse(login.isFinishing());
        // Employee number 1001 is already registered, so account creation shows the server's
        // message and the screen stays open.
        MactyUsuario screen = createAccount("Otro Perez", "1001", "pw");
        assertTrue(latestMessage().contains("ya esta registrado"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unreachableServiceShowsErrorsWithoutCrashing() throws Exception {
        String host = AppConfig.getInstance().getServiceHost();
        // Nothing listens on port 1 of the local host, so every request fails and the value is
        // restored in finally.
        AppConfig.getInstance().setServiceHost("http://127.0.0.1:1/");
        try {
            TestSupport.logIn("1001", "1234");
            // The failed login, the version check and the APK download each show their own error
            // message, and the update screen stays open.
            assertTrue(latestMessage().contains("No se encontro respuesta del servidor"));
            start(MactyLaboresMaquinaria.class);
            assertTrue(latestMessage().contains("No se pudo consultar la ultima version"));
            MactyActualizacionApi update = start(MactyActualizacionApi.class);
            assertTrue(latestMessage().contains("No se pudo descargar"));
            assertFalse(update.isFinishing());
        } finally {
            AppConfig.getInstance().setServiceHost(host);
        }
    }

    // endregion
}
