/*
 * Robolectric tests drive the rented-machinery and palangana-trip screens the way a user would,
 * checking the database, dialog messages and list row counts. Each test logs in through
 * TestSupport first. It then either seeds rows straight into LaboresDbHelper or fills the entry
 * forms through the helpers. The helpers share the `db` and `today` fields. Catalogs must be
 * downloaded with `download` before `pick` can find a code in them. TestSupport.settle follows
 * each click so that queued work and dialogs finish before anything is asserted.
 */
package com.ralviria.laboresagricolas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Haul;
import com.ralviria.laboresagricolas.model.RentedMachinery;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rented machinery and palangana trips: list by date, record and edit, delete, send. */
@RunWith(RobolectricTestRunner.class)
public class RentalAndTripTest {

    /**
     * Message expected whenever the stored password is set to a wrong value before a send or a row
     * transfer.
     */
    private static final String BAD_USER = "El numero de empleado o la contraseña no son correctos, favor de verificar";
    private final AppUtils utils = new AppUtils();
    /**
     * The date the seeding helpers write into new rows and that the by-date queries read back, so
     * seeded rows land in today's list.
     */
    private final String today = utils.toIsoDate(utils.getCurrentDate());
    private LaboresDbHelper db;

    @Before
    public void setUp() throws Exception {
        // Shared setup runs before the login, and the login runs before the helper is built, so
        // each test starts from a logged-in session.
        TestSupport.setUp();
        TestSupport.logIn("1001", "1234");
        // A helper on the Robolectric application lets tests seed rows and read back what the
        // screens saved, bypassing the UI.
        db = new LaboresDbHelper(RuntimeEnvironment.getApplication(), null, null, 1);
    }

    @Test
    public void rentalsListByDate() throws Exception {
        // The lambda ignores `rental()`'s returned id; listByDate only counts rows.
        listByDate(MactyMaquinariaRentada.class, () -> rental());
    }

    @Test
    public void tripsListByDate() throws Exception {
        // A one-element array lets the lambda raise the shipment number on each call, so the three
        // trips listByDate adds get 912001, 912002 and 912003.
        int[] shipment = {912000};
        listByDate(MactyViajePalangana.class, () -> trip(++shipment[0]));
    }

    @Test
    public void recordAndEditRental() throws Exception {
        Activity form = next(open(MactyMaquinariaRentada.class), R.id.fabAgregar);
        // Each number is passed to CatalogManager as a catalog type string; the pickers below can
        // only offer rows these downloads stored.
        download(form, 2, 3, 6, 15, 16, 17, 18);
        pick(form, R.id.txtTipoDeFacturacion, "H");
        pick(form, R.id.txtTipoDeServicio, "1");
        // A supplier has nothing to offer before a machine is chosen, so the picker must come up
        // empty with the "no records" message.
        pick(form, R.id.txtProveedor, null); // no machine yet: nothing to choose
        // Typing codes bypasses the pickers; "MAQ99" is not in the downloaded catalog, so the
        // first save must be refused.
        fill(form, R.id.txtMaquinaria, "MAQ99", R.id.txtProveedor, "PRV01", R.id.txtCentroDeCosto, "F010101", R.id.txtClaveDeLabor, "101",
                R.id.txtHorometroInicial, "100", R.id.txtHorometroFinal, "108", R.id.txtCantidad, "8", R.id.txtArea, "2.5");
        form.findViewById(R.id.btnGrabar).performClick();
        // The refused save marks the machine field with an error and writes no row.
        assertEquals("Codigo no Encontrado", ((EditText) form.findViewById(R.id.txtMaquinaria)).getError());
        assertEquals(0, db.getMaquinariaRentadaByFecha(today).size());
        // Choosing through the pickers replaces the typed values; the cost center F010102 picked
        // here, not the typed F010101, is what gets stored.
        pick(form, R.id.txtMaquinaria, "MAQ01");
        pick(form, R.id.txtProveedor, "PRV01");
        pick(form, R.id.txtOrigenDestino, "1");
        pick(form, R.id.txtClaveDeLabor, "102");
        pick(form, R.id.txtCentroDeCosto, "F010102");
        ((Switch) form.findViewById(R.id.swPagoHrs)).setChecked(true);
        save(form);
        // Only one rental exists today, so row 0 is the one just saved.
        RentedMachinery r = (RentedMachinery) db.getMaquinariaRentadaByFecha(today).get(0);
        assertEquals("MAQ01 PRV01 F010102 1 8 2.5", r.getMachinery() + " " + r.getSupplier() + " " + r.getCostCenter() + " "
                + r.getHourlyRate() + " " + r.getUnits() + " " + r.getHectares());

        // Saving closed the form, and `next(form, 0)` opens the list screen the form started;
        // `edit` then reopens the newest row.
        form = edit(next(form, 0));
        fill(form, R.id.txtCantidad, "9", R.id.txtArea, "3");
        save(form);
        // The row is read back by id to show that the edit updated it in place rather than adding
        // a second one.
        r = db.getMaquinariaRentadaById(r.getId());
        assertEquals("9 3", r.getUnits() + " " + r.getHectares());
    }

    @Test
    public void rentalFormAsksForLocationOnceAndNotAgainOnResumeAfterADenial() throws Exception {
        // The form is built from the intent the list's add button started, so it runs exactly as
        // when a user opens it.
        Activity list = open(MactyMaquinariaRentada.class);
        list.findViewById(R.id.fabAgregar).performClick();
        ActivityController<MactyMaquinariaRentadaTecleo> form = Robolectric.buildActivity(MactyMaquinariaRentadaTecleo.class,
                shadowOf(list).getNextStartedActivity()).setup();
        TestSupport.settle();
        // Denying location and resuming the form must not bring the request back;
        // TestSupport.denyLocationAndResume asserts this.
        TestSupport.denyLocationAndResume(form);
    }

    @Test
    public void recordAndEditTrip() throws Exception {
        // A trip with shipment 912010 already exists, so typing that number must trip the
        // duplicate-shipment check.
        trip(912010);
        Activity form = next(open(MactyViajePalangana.class), R.id.fabAgregar);
        download(form, 2, 3, 4, 6, 11, 12, 13, 14);
        // Destinations depend on the origin, so with no origin chosen the picker must be empty.
        pick(form, R.id.txtDestino, null); // no origin yet: nothing to choose
        pick(form, R.id.txtVehiculo, "CAM01");
        pick(form, R.id.txtPiloto, "1002");
        pick(form, R.id.txtTipoDePago, "2");
        pick(form, R.id.txtMaterial, "1");
        pick(form, R.id.txtOrigen, "O1");
        pick(form, R.id.txtDestino, "D2");
        pick(form, R.id.txtClaveDeLabor, "103");
        pick(form, R.id.txtCentroDeCosto, "F020201");
        fill(form, R.id.txtEnvio, "912010", R.id.txtHubodometroInicial, "1200", R.id.txtHubodometroFinal, "1250.5");
        // Moving focus onto and then off the final odometer makes the form compute the distance:
        // 1250.5 − 1200 = 50.5, shown as "50.50".
        form.findViewById(R.id.txtHubodometroFinal).requestFocus();
        form.findViewById(R.id.txtObservaciones).requestFocus();
        assertEquals("50.50", ((EditText) form.findViewById(R.id.txtDistancia)).getText().toString());
        form.findViewById(R.id.btnGrabar).performClick();
        // The form refuses the save because shipment 912010 is already stored.
        assertMessage("El envio que esta ingresando ya existe, verifique");
        // A fresh shipment number lets the same form save.
        fill(form, R.id.txtEnvio, "912011");
        save(form);
        Haul h = (Haul) db.getViajePalanganaByFecha(today).get(0);
        assertEquals("912011 CAM01 1002 D2 F020201 50.50", h.getShipment() + " " + h.getVehicle() + " " + h.getPilot() + " "
                + h.getDestination() + " " + h.getCostCenter() + " " + h.getDistance());

        form = edit(next(form, 0));
        fill(form, R.id.txtObservaciones, "segunda vuelta");
        save(form);
        // The observations text is stored as the trip's labor description.
        assertEquals("segunda vuelta", db.getViajeById(h.getId()).getLaborDescription());
    }

    @Test
    public void deleteAnUnsentEntry() throws Exception {
        // Two rentals and two trips are seeded, so each list starts with two rows.
        rental(); rental(); trip(912020); trip(912021);
        for (Class<? extends Activity> screen : List.of(MactyMaquinariaRentada.class, MactyViajePalangana.class)) {
            Activity list = open(screen);
            // Row 1 is the older entry, so deleting it leaves rental id 2 and shipment 912021, as
            // asserted after the loop.
            clickRow(list, 1, R.id.btnCVEliminar);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle();
            assertEquals(1, rows(list));
        }
        assertEquals(2, ((RentedMachinery) db.getMaquinariaRentadaByFecha(today).get(0)).getId());
        assertEquals(912021, ((Haul) db.getViajePalanganaByFecha(today).get(0)).getShipment());
    }

    @Test
    public void sendRentals() throws Exception {
        // Three unsent rentals whose transferred flags are checked one by one.
        int first = rental(), second = rental(), third = rental();
        Activity list = open(MactyMaquinariaRentada.class);
        // A row's transfer button sends only that row; row 2 is `first`, hence the single-record
        // message and the later "1 0 0".
        clickRow(list, 2, R.id.btnCVTransferir);
        assertMessage("Se recibieron 1 registros de maquinaria rentada correctamente");
        // A wrong password makes the batch send fail, so the two rows still unsent stay unsent.
        AppConfig.getInstance().setPassword("wrong");
        send(list, BAD_USER);
        assertEquals("1 0 0", sent(first) + " " + sent(second) + " " + sent(third));
        AppConfig.getInstance().setPassword("1234");
        // After the password is restored, the batch sends only the two rows still unsent, and all
        // three flags read 1.
        send(list, "Se recibieron 2 registros de maquinaria rentada correctamente");
        assertEquals("1 1 1", sent(first) + " " + sent(second) + " " + sent(third));
        // A sent row no longer shows its delete button.
        assertEquals(View.GONE, rowView(list, 0, R.id.btnCVEliminar).getVisibility());
    }

    @Test
    public void sendTrips() throws Exception {
        int first = trip(912030), second = trip(912031);
        Activity list = open(MactyViajePalangana.class);
        AppConfig.getInstance().setPassword("wrong");
        // Row 0 is the newer trip, `second`, which stays unsent while the password is wrong.
        clickRow(list, 0, R.id.btnCVTransferir);
        assertMessage(BAD_USER);
        assertEquals(0, db.getViajeById(second).getTransferred());
        AppConfig.getInstance().setPassword("1234");
        clickRow(list, 0, R.id.btnCVTransferir);
        assertMessage("Se recibieron 1 registros de viajes de palangana correctamente");
        // After row 0 was sent alone, the batch picks up only `first`, hence "1 registros".
        send(list, "Se recibieron 1 registros de viajes de palangana correctamente");
        assertEquals("1 1", db.getViajeById(first).getTransferred() + " " + db.getViajeById(second).getTransferred());
    }

    @Test
    public void rentalHourMeterRules() throws Exception {
        Activity form = open(MactyMaquinariaRentadaTecleo.class);
        // The form is opened directly; the supplier, machine, cost center and labor fields are
        // typed instead of picked.
        download(form, 2, 3, 6, 15, 16, 17);
        // A final hour-meter reading of 99 below the initial 100 must be refused.
        fill(form, R.id.txtTipoDeFacturacion, "H", R.id.txtTipoDeServicio, "1", R.id.txtProveedor, "PRV01", R.id.txtMaquinaria, "MAQ01",
                R.id.txtCentroDeCosto, "F010101", R.id.txtClaveDeLabor, "101", R.id.txtHorometroInicial, "100",
                R.id.txtHorometroFinal, "99", R.id.txtCantidad, "1", R.id.txtArea, "1");
        form.findViewById(R.id.btnGrabar).performClick();
        assertMessage("H.Inicial no puede ser Mayor a la H.Final, verifique");
        // 124.5 − 100 = 24.5 hours, which exceeds the 24-hour limit only while hourly pay is on.
        fill(form, R.id.txtHorometroFinal, "124.5");
        ((Switch) form.findViewById(R.id.swPagoHrs)).setChecked(true);
        form.findViewById(R.id.btnGrabar).performClick();
        assertMessage("La diferencia de lectura inicial y final no puede ser mayor a 24 Hrs. verifique.");
        assertEquals(0, db.getMaquinariaRentadaByFecha(today).size());
        ((Switch) form.findViewById(R.id.swPagoHrs)).setChecked(false);
        save(form);
        assertEquals(1, db.getMaquinariaRentadaByFecha(today).size());
    }

    @Test
    public void tripOdometerAndDateRules() throws Exception {
        Activity form = open(MactyViajePalanganaTecleo.class);
        download(form, 2, 3, 4, 6);
        fill(form, R.id.txtEnvio, "912040", R.id.txtVehiculo, "CAM01", R.id.txtTipoDePago, "1", R.id.txtMaterial, "1",
                R.id.txtOrigen, "O1", R.id.txtPiloto, "1001", R.id.txtCentroDeCosto, "F010101", R.id.txtClaveDeLabor, "101",
                R.id.txtHubodometroInicial, "1200", R.id.txtHubodometroFinal, "1199", R.id.txtDistancia, "1");
        form.findViewById(R.id.btnGrabar).performClick();
        assertMessage("H.Inicial no puede ser Mayor a la H.Final, verifique");
        fill(form, R.id.txtHubodometroFinal, "1201");
        // A date one day ahead is refused as later than today.
        pickDate(form, 1);
        form.findViewById(R.id.btnGrabar).performClick();
        assertMessage("La fecha ingresada no puede ser mayor a la fecha actual, favor de verificar");
        // Six days back is outside the allowed window; five days back, below, is the oldest date
        // accepted.
        pickDate(form, -6);
        form.findViewById(R.id.btnGrabar).performClick();
        assertMessage("La fecha ingresada esta fuera del limite permitido.\nLimite permitido 5 dias o menos, favor de verificar");
        assertEquals(0, db.getViajePalanganaByFecha("").size());
        pickDate(form, -5);
        save(form);
        assertEquals(1, db.getViajePalanganaByFecha("").size());
    }

    // region helpers

    private interface Entry {
        /**
         * Lets listByDate add a row of either kind without knowing which.
         */
        void add() throws Exception;
    }

    /** Today's two entries show; another date shows none; pulling refreshes today's list. */
    private void listByDate(Class<? extends Activity> screen, Entry entry) throws Exception {
        // Two entries for today are seeded before the list opens.
        entry.add(); entry.add();
        Activity list = open(screen);
        assertEquals(2, rows(list));
        // Searching yesterday must show no rows.
        pickDate(list, -1);
        list.findViewById(R.id.btnBuscar).performClick();
        TestSupport.settle();
        assertEquals(0, rows(list));
        // Back on today's date, a third entry is added after the list was loaded, so only a
        // refresh can show it.
        pickDate(list, 0);
        entry.add();
        // The refresh listener is read from SwipeRefreshLayout's private field by reflection,
        // because the test has no swipe gesture to trigger it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipeRefresh))).onRefresh();
        TestSupport.settle();
        assertEquals(3, rows(list));
    }

    /**
     * Seeds a rental with only today's date and a machine code and returns the int the insert
     * gives back, which the tests use as the row id.
     */
    private int rental() {
        RentedMachinery r = new RentedMachinery();
        r.setDate(today);
        r.setMachinery("MAQ01");
        return db.insertMaquinariaRentada(r);
    }

    /**
     * Seeds a trip for today with the given shipment number and returns the inserted id.
     */
    private int trip(int shipment) {
        Haul h = new Haul();
        h.setDate(today);
        h.setShipment(shipment);
        return db.insertViajePalangana(h);
    }

    /**
     * Returns the rental's transferred flag: 1 once sent and 0 before, as the send tests assert.
     */
    private int sent(int rentalId) {
        return db.getMaquinariaRentadaById(rentalId).getTransferred();
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        return open(screen, new Intent());
    }

    private Activity open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // `setup()` takes the activity through create, start and resume, then settle lets its
        // loading finish.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** Clicks the view (none: 0) and opens the screen that the activity started. */
    @SuppressWarnings("unchecked")
    private Activity next(Activity from, int viewId) throws Exception {
        // A view id of 0 skips the click, for cases where the activity has already started the
        // next screen on its own.
        if (viewId != 0)
            from.findViewById(viewId).performClick();
        // Robolectric hands back and removes the oldest started intent not yet read, so each call
        // sees a new one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The screen class is loaded by name from the intent's component, and the same intent is
        // passed on so its extras reach the new screen.
        return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Opens the list's newest entry and edits it with "Modificar". */
    private Activity edit(Activity list) throws Exception {
        // Tapping a row's card shows a dialog whose positive button starts the edit form.
        clickRow(list, 0, R.id.cv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        return next(list, 0);
    }

    /** Downloads catalogs through the app's catalog manager, as the catalog screen does. */
    private void download(Activity a, int... types) throws Exception {
        // Each type gets its own CatalogManager, built with throwaway views and an empty adapter,
        // and is settled before the next download starts.
        for (int type : types) {
            new CatalogManager(a, new RecyclerView(a), new SwipeRefreshLayout(a), new DatosAdapter(new ArrayList<>(), a, null))
                    .startDownload(String.valueOf(type));
            TestSupport.settle();
        }
    }

    /** Taps a catalog field and picks the row with the code; a null code expects an empty list. */
    private void pick(Activity a, int field, String code) throws Exception {
        View view = a.findViewById(field);
        // A down and then an up touch event reach the field's touch handling, which is how these
        // fields open their picker.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.settle();
        AlertDialog picker = null;
        // The last AlertDialog among the shown dialogs is taken as the picker that just opened.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog) picker = (AlertDialog) d;
        // The grid must be measured and laid out, or no view holders exist for the rows to be
        // clicked.
        RecyclerView list = laidOut((RecyclerView) picker.findViewById(R.id.grdDatos));
        List<?> items = ((DatosAdapter) list.getAdapter()).items;
        if (code == null) {
            assertEquals(0, items.size());
            assertMessage("No se encontraron registros, favor de descargar o ingresar la infromacion");
            picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestSupport.settle();
            return;
        }
        // Every row whose code matches gets its card clicked, which puts the code into the field
        // checked below.
        for (int i = 0; i < items.size(); i++)
            if (((DatosAdapter) list.getAdapter()).items.get(i).getCode().equals(code))
                ((DatosAdapter.DatosHolder) list.findViewHolderForAdapterPosition(i)).cardView.performClick();
        assertEquals(code, ((TextView) view).getText().toString());
    }

    /**
     * Arguments alternate between a view id and its text, for example (txtCantidad, "9", txtArea,
     * "3").
     */
    private void fill(Activity a, Object... fieldsAndTexts) {
        for (int i = 0; i < fieldsAndTexts.length; i += 2)
            ((EditText) a.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
    }

    /** Saves the form and closes it with "Cerrar" on the follow-up question. */
    private void save(Activity form) throws Exception {
        form.findViewById(R.id.btnGrabar).performClick();
        // After a save, the form asks whether to add another entry; the negative button declines,
        // and the form must then be finishing.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Desea agregar un nuevo registro?.", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertEquals(true, form.isFinishing());
    }

    private void send(Activity list, String message) throws Exception {
        list.findViewById(R.id.btnEnviar).performClick();
        TestSupport.settle();
        assertMessage(message);
    }

    /**
     * 0 keeps today's date, −1 gives yesterday and 1 tomorrow; Calendar rolls the month or year
     * over as needed.
     */
    private void pickDate(Activity a, int daysFromToday) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        a.findViewById(R.id.lblFecha).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    /**
     * The shown row count is one less than the adapter's item count, and 0 when the adapter is
     * empty; three items count as 2 rows.
     */
    private int rows(Activity a) {
        int count = ((RecyclerView) a.findViewById(R.id.grdDatos)).getAdapter().getItemCount();
        return count == 0 ? 0 : count - 1;
    }

    /**
     * A fixed 1080 by 20000 size gives the grid room to bind view holders for all the rows these
     * tests use.
     */
    private RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private View rowView(Activity a, int position, int viewId) {
        // Returns the child view with the given id inside the row at that adapter position, after
        // laying out the grid.
        return laidOut((RecyclerView) a.findViewById(R.id.grdDatos)).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private void clickRow(Activity a, int position, int viewId) throws Exception {
        rowView(a, position, viewId).performClick();
        TestSupport.settle();
    }

    /**
     * Compares against the message of the newest AlertDialog, so the dialog under test must be the
     * last one shown.
     */
    private void assertMessage(String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // endregion
}
