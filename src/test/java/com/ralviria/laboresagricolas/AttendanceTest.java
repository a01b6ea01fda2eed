/*
 * Robolectric tests of the daily attendance screen, MactyAsistenciaPesonal, checked against the
 * rows it keeps through LaboresDbHelper. Each test seeds rows with store() before open() builds
 * the screen, so they show on first load, then drives it like a user: scan() feeds a scanner
 * answer, menu items start a send, and row buttons delete. Results are read back from the database
 * with badges(), from the list through adapter() and holder(), and from dialogs through dialog(),
 * message() and click(), which also answers them. TestSupport.settle() after each step lets the
 * screen's pending work finish before anything is asserted.
 */
package com.ralviria.laboresagricolas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;

import com.google.zxing.client.android.Intents;
import com.ralviria.laboresagricolas.adapters.AsistenciaAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Labor;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Computed once per test; store(), badges() and every row assertion must use the same date the
     * screen filters on.
     */
    private final String today = new AppUtils().getCurrentDate();
    /**
     * A second helper over the same rows the screen shows, used to seed them and to check what the
     * screen wrote.
     */
    private LaboresDbHelper db;

    @Before
    public void setUp() throws Exception {
        // Runs before logIn so the session those credentials set up starts from a fresh state.
        TestSupport.setUp();
        // The send tests use these credentials; the refusal test later swaps the password to make
        // the service reject them.
        TestSupport.logIn("1001", "1234");
        db = new LaboresDbHelper(RuntimeEnvironment.getApplication(), null, null, 1);
    }

    @Test
    public void listsTodaysAttendancePendingRedSentGreenAndRefreshes() throws Exception {
        store("9101");
        // Runs between the two inserts, so only 9101 exists yet and ends up sent, while 9102 stays
        // pending.
        db.setAsistenciaFinalizar("1", today);
        store("9102");
        // Opening the screen from the home drawer checks that the menu item really starts it; its
        // started intent then builds the screen.
        MactyLaboresManoDeObra home = Robolectric.buildActivity(MactyLaboresManoDeObra.class).setup().get();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_asistencia_personal));
        MactyAsistenciaPesonal activity = Robolectric.buildActivity(MactyAsistenciaPesonal.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        // The adapter always counts one more item than stored rows, and rows sit newest first from
        // position 0: two rows give 3 items, with 9102 at 0.
        assertEquals(3, adapter(activity).getItemCount());
        assertRow(activity, 0, "9102", R.string.asistencia_pendiente, android.R.color.holo_red_light);
        assertRow(activity, 1, "9101", R.string.asistencia_enviada, android.R.color.holo_green_light);

        store("9103");
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it
        // directly runs the screen's refresh handler as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
        TestSupport.settle();
        // 9103 was stored after the screen loaded, so it only appears through the refresh, as the
        // newest row at position 0.
        assertEquals(4, adapter(activity).getItemCount());
        assertEquals("9103", holder(activity, 0).numeroEmpleado.getText().toString());
    }

    @Test
    public void scanningABadgeRegistersTheEmployeeForTodayWhereTheFixIs() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabled before the screen opens so its location request has a provider to use.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MactyAsistenciaPesonal activity = open();
        // Grants exactly what the screen asked for, then replays the answer with request code 1 as
        // the system would.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.8);
        fix.setLongitude(-108.9);
        shadowOf(locations).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix before the badge is scanned.
        shadowOf(Looper.getMainLooper()).idle();
        // The text after the hyphen is dropped: "9201-JUAN PEREZ" is stored as badge 9201.
        assertEquals(MactyScanner.class.getName(), scan(activity, "9201-JUAN PEREZ").getComponent().getClassName());
        assertEquals("[9201]", badges());
        Labor row = (Labor) db.getAsistenciaPersonalByFecha(today).get(0);
        assertEquals(today, row.getDate());
        assertEquals("25.8", row.getLatitude());
        assertEquals("-108.9", row.getLongitude());
        // One stored row plus the extra item gives 2.
        assertEquals(2, adapter(activity).getItemCount());
    }

    @Test
    public void aDeniedLocationIsNotAskedForAgainOnResumeAndScansStillRegister() throws Exception {
        ActivityController<MactyAsistenciaPesonal> screen = Robolectric.buildActivity(MactyAsistenciaPesonal.class).setup();
        TestSupport.settle();
        // Denying and resuming must not ask again, and a scan must still be stored without a fix.
        TestSupport.denyLocationAndResume(screen);
        scan(screen.get(), "9202");
        assertEquals("[9202]", badges());
    }

    @Test
    public void scannerShowsTheCameraAndItsTorchButtonFollowsTheTorch() {
        // The torch button depends on the device reporting a camera flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MactyScanner scanner = Robolectric.buildActivity(MactyScanner.class).setup().get();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.zxing_barcode_scanner).getVisibility());
        Button torch = scanner.findViewById(R.id.switch_flashlight);
        assertEquals(scanner.getString(R.string.turn_on_flashlight), torch.getText().toString());
        torch.performClick();
        assertEquals(scanner.getString(R.string.turn_off_flashlight), torch.getText().toString());
        torch.performClick();
        assertEquals(scanner.getString(R.string.turn_on_flashlight), torch.getText().toString());
    }

    @Test
    public void searchFiltersTheListAndClosingItRestoresIt() throws Exception {
        store("9301");
        store("9302");
        store("9311");
        MactyAsistenciaPesonal activity = open();
        View lupa = activity.findViewById(R.id.imgvwbuscador);
        SearchView buscador = activity.findViewById(R.id.txtBuscador);
        lupa.performClick();
        assertEquals(View.VISIBLE, buscador.getVisibility());
        buscador.setQuery("9302", false);
        // The filter result arrives later, so the count is polled: of 9301, 9302 and 9311 only
        // 9302 matches, giving 2 items.
        waitForCount(activity, 2);
        assertEquals("9302", holder(activity, 0).numeroEmpleado.getText().toString());
        lupa.performClick();
        assertEquals(View.GONE, buscador.getVisibility());
        // Closing the search restores all three rows plus the extra item.
        waitForCount(activity, 4);
    }

    @Test
    public void deleteRemovesTheTappedRow() throws Exception {
        store("9401");
        store("9402");
        store("9403");
        MactyAsistenciaPesonal activity = open();
        // Position 2 holds the oldest row, 9401; the confirmation names the badge it will delete.
        holder(activity, 2).eliminarButton.performClick();
        assertTrue(click(DialogInterface.BUTTON_POSITIVE).contains("9401"));
        assertEquals("[9403, 9402]", badges());
        assertEquals(3, adapter(activity).getItemCount());
    }

    @Test
    public void sendMarksTodaysRowsSent() throws Exception {
        store("9501");
        store("9502");
        MactyAsistenciaPesonal activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_enviar));
        click(DialogInterface.BUTTON_POSITIVE);
        // The message counts the rows the service accepted, here 2.
        assertEquals("Se recibieron 2 registros de asistencia correctamente", message());
        for (Object row : db.getAsistenciaPersonalByFecha(today))
            assertEquals(1, ((Labor) row).getFinished());
        assertRow(activity, 0, "9502", R.string.asistencia_enviada, android.R.color.holo_green_light);
    }

    @Test
    public void scansThatAreRepeatedTooLongOrEmptyAreRefused() throws Exception {
        MactyAsistenciaPesonal activity = open();
        scan(activity, "9601-ANA");
        scan(activity, "9601-ANA");
        // The same badge twice on one day is refused.
        assertTrue(message().contains("ya existe en la asistencia del dia"));
        scan(activity, "96012345-ANA");
        // An 8-digit number before the hyphen is refused as a bad read.
        assertTrue(message().contains("no es correcto o la lectura fue incorrecta"));
        // A null scan is handed back as RESULT_CANCELED with no result text.
        scan(activity, null);
        assertTrue(message().startsWith("No se leyo ningun codigo de barras"));
        // Only the first read of 9601 was kept.
        assertEquals("[9601]", badges());
    }

    @Test
    public void sendRefusedOrWithNothingToSendLeavesRowsPending() throws Exception {
        MactyAsistenciaPesonal activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_enviar));
        click(DialogInterface.BUTTON_POSITIVE);
        // With no rows for today, the send stops at this message and names the date.
        assertTrue(message().startsWith("Para la fecha(" + today + "), no se encontraron registro."));

        scan(activity, "9701");
        // A wrong password makes the service refuse the send, so the row keeps finished 0 and
        // stays red.
        AppConfig.getInstance().setPassword("mala");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_enviar));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message().startsWith("El numero de empleado o la contraseña no son correctos"));
        assertEquals(0, ((Labor) db.getAsistenciaPersonalByFecha(today).get(0)).getFinished());
        assertRow(activity, 0, "9701", R.string.asistencia_pendiente, android.R.color.holo_red_light);
    }

    @Test
    public void deleteStillWorksAfterASendIsCancelled() throws Exception {
        store("9801");
        store("9802");
        MactyAsistenciaPesonal activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.nav_enviar));
        // Cancelling the send question must leave the list's delete button working.
        click(DialogInterface.BUTTON_NEGATIVE);
        holder(activity, 0).eliminarButton.performClick();
        assertTrue(click(DialogInterface.BUTTON_POSITIVE).contains("9802"));
        assertEquals("[9801]", badges());
    }

    // region [Helpers]

    private void store(String badge) {
        Labor labor = new Labor();
        labor.setEmployeeNumber(badge);
        labor.setDate(today);
        // Coordinates are fixed at "0" because these tests only check badges and state.
        labor.setLatitude("0");
        labor.setLongitude("0");
        db.insertAsistencia(labor);
    }

    private MactyAsistenciaPesonal open() throws Exception {
        MactyAsistenciaPesonal activity = Robolectric.buildActivity(MactyAsistenciaPesonal.class).setup().get();
        // Lets the screen's first load of rows finish before tests read the list.
        TestSupport.settle();
        return activity;
    }

    /** Taps fabAgregar and hands the scanner's answer back; returns the scan request. */
    private Intent scan(MactyAsistenciaPesonal activity, String contents) throws Exception {
        activity.findViewById(R.id.fabAgregar).performClick();
        // Taking the started intent both returns the scan request and clears it, so the next scan
        // reads its own request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent();
        if (contents != null)
            result.putExtra(Intents.Scan.RESULT, contents);
        // Cancelled when there is no content, OK otherwise, matching what the scanner activity
        // returns.
        shadowOf(activity).receiveResult(request, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        TestSupport.settle();
        return request;
    }

    private String badges() {
        List<String> names = new ArrayList<>();
        for (Object row : db.getAsistenciaPersonalByFecha(today))
            names.add(((Labor) row).getEmployeeNumber());
        // Listed in the database's order for today, newest first, as "[9403, 9402]".
        return names.toString();
    }

    private static AsistenciaAdapter adapter(Activity activity) {
        return (AsistenciaAdapter) ((RecyclerView) activity.findViewById(R.id.grdDatos)).getAdapter();
    }

    private static AsistenciaAdapter.AsistenciaHolder holder(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.grdDatos);
        // Robolectric does not lay the list out by itself; a 480x2000 pass binds the rows so
        // holders exist for the positions the tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return (AsistenciaAdapter.AsistenciaHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static void assertRow(Activity activity, int position, String badge, int state, int color) {
        AsistenciaAdapter.AsistenciaHolder row = holder(activity, position);
        assertEquals(badge, row.numeroEmpleado.getText().toString());
        assertEquals(activity.getString(state), row.estado.getText().toString());
        // State is shown both by text and by the background colour, red for pending and green for
        // sent.
        assertEquals(activity.getResources().getColor(color), ((ColorDrawable) row.estado.getBackground()).getColor());
    }

    /**
     * The app's newest message or question still on screen: progress dialogs aside, and the
     * notice that this device has no Google Play services (the location client's).
     */
    private static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched newest first and only among dialogs still showing; progress dialogs and any
        // dialog whose title does not start with "Mensaje" are skipped.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)
                    && shadowOf((AlertDialog) shown.get(i)).getTitle().toString().startsWith("Mensaje"))
                return (AlertDialog) shown.get(i);
        // Fails the test when the screen shows no message at all.
        throw new AssertionError("no dialog on screen");
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Answers the question on screen; returns its text. */
    private static String click(int button) throws Exception {
        AlertDialog question = dialog();
        // The text is read before the click, since answering may dismiss or replace the dialog.
        String text = shadowOf(question).getMessage().toString();
        question.getButton(button).performClick();
        // Lets the work started by the answer, such as a send or delete, finish before the caller
        // asserts.
        TestSupport.settle();
        return text;
    }

    private static void waitForCount(Activity activity, int count) throws InterruptedException {
        // Polls at most 500 times 10 ms, about five seconds, idling the main looper so results
        // posted from other threads reach the adapter.
        for (int i = 0; i < 500 && adapter(activity).getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reports the last count seen if the wait ran out.
        assertEquals(count, adapter(activity).getItemCount());
    }

    // endregion
}
