package com.ralviria.laboresagricolas;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import webservice.WebService;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: starts the replacement web service and runs the app's AsyncTasks one at a
 * time on a real background thread, as AsyncTask.execute does on the phone (callers such as
 * MasterDataSync start several tasks that share fields), so that a test can wait for them to finish.
 */
public final class TestSupport {

    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService pool = Executors.newSingleThreadExecutor();

    private TestSupport() {
    }

    /** Call from each test's @Before. */
    public static void setUp() throws Exception {
        WebService.start();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Types the credentials on a new login screen and presses Ingresar, as a user logs in. */
    public static MactyLogin logIn(String employee, String password) throws InterruptedException {
        MactyLogin login = Robolectric.buildActivity(MactyLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.txtEmpleado)).setText(employee);
        ((EditText) login.findViewById(R.id.txtContraseña)).setText(password);
        login.findViewById(R.id.btnIngreso).performClick();
        settle();
        return login;
    }

    /** Runs the main looper until no AsyncTask is left running (and none that it started). */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (running.get() == 0)
                    return;
            }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("background tasks still running");
            Thread.sleep(5);
        }
    }

    /**
     * Denies the location request that the screen made; once denied the system has a rationale to
     * show, and the screen must not ask again when it resumes.
     */
    public static void denyLocationAndResume(ActivityController<? extends Activity> screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        screen.pause();
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        screen.resume();
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
    }
}
