/*
 * Robolectric tests for the manual-labour screens, run against a local database that setUp seeds
 * with catalog codes for the logged-in user 1001. The list activity shows three levels: documents,
 * then a document's cost centres, then one centre's records. The entry, finalize and server views
 * are reached from those levels. Tests seed rows with row(), open the list with open(), and move
 * through the levels by clicking card views through click(). Results are read back with text(),
 * count() and message(). Most actions are followed by TestSupport.settle() before views or dialogs
 * are read. The asserts also compare screen state with direct database queries.
 */
package com.ralviria.laboresagricolas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Detail;
import com.ralviria.laboresagricolas.model.Labor;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manual labour (mano de obra): local documents, record entry, delete, send, server records, finalize. */
@RunWith(RobolectricTestRunner.class)
public class ManoDeObraTest {

    /**
     * Computed once for each test instance with the app's own date formatter, so seeded rows,
     * expected labels and document numbers all use the format the screens use.
     */
    private final String today = new AppUtils().getCurrentDate();
    private LaboresDbHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Rows written through this helper are the ones the screens list, as the asserts below
        // check against both the views and direct queries.
        db = new LaboresDbHelper(RuntimeEnvironment.getApplication(), null, null, 1);
        TestSupport.logIn("1001", "1234");
        // Element 0 of each inner array is the catalog type number and the rest are codes. For
        // {"8", "D", "T", "DT"} the loop inserts D, T and DT under type 8, named ND, NT and NDT.
        // These are the codes the tests later choose in the employee, caporal, labor-type and
        // trato pickers.
        String[][] catalogs = {{"4", "1001", "1002", "1003", "1004", "1005", "1009"}, {"8", "D", "T", "DT"}, {"9", "000", "T01", "T02"}};
        for (String[] catalog : catalogs)
            for (int i = 1; i < catalog.length; i++) {
                WorkRecord item = new WorkRecord();
                item.setCode(catalog[i]);
                item.setName("N" + catalog[i]);
                db.insertCatalogItem(item, Integer.parseInt(catalog[0]));
            }
    }

    // region Features

    @Test
    public void browseDocumentsCentresAndRecordsWithBackRefreshAndSearch() throws Exception {
        // Two documents: 900101 with three rows over centres F010101 and F010102, and 900102 with
        // one row.
        row(900101, "1003", "F010101", "000");
        row(900101, "1004", "F010101", "T01");
        row(900101, "1003", "F010102", "T01");
        row(900102, "1005", "F010101", "000");
        MactyLaboresManoDeObra main = open();
        assertEquals(2, count(main));
        // 900102 is the row at position 0 of the document level.
        assertEquals("900102", text(main, 0, R.id.lblCVNumeroDeDocumento));
        // Tapping the icon shows the query view, and setting a query filters the current level.
        page(main).findViewById(R.id.imgvwbuscador).performClick();
        ((SearchView) page(main).findViewById(R.id.txtBuscador)).setQuery("900101", false);
        // The filtered count is polled rather than read at once.
        waitFor(() -> count(main) == 1);
        assertEquals("900101", text(main, 0, R.id.lblCVNumeroDeDocumento));
        // Tapping the icon again clears the filter, as the count back at 2 shows.
        page(main).findViewById(R.id.imgvwbuscador).performClick();
        waitFor(() -> count(main) == 2);
        // Position 1 is 900101. Opening it moves to its centre level, which has two centres with
        // F010101 at position 1.
        click(main, 1, R.id.cv);
        assertEquals(2, count(main));
        assertEquals("F010101", text(main, 1, R.id.lblCVCentroDeCosto));
        // Opening F010101 moves to the record level, which holds that centre's two records for
        // employees 1003 and 1004.
        click(main, 1, R.id.cv);
        assertEquals(2, count(main));
        page(main).findViewById(R.id.imgvwbuscador).performClick();
        ((SearchView) page(main).findViewById(R.id.txtBuscador)).setQuery("1004", false);
        waitFor(() -> count(main) == 1);
        assertEquals("1004", text(main, 0, R.id.lblCVNumeroDeEmpleado));
        // Back from the filtered record level returns to the centre level of 900101.
        main.onBackPressed();
        TestSupport.settle();
        // A third centre is written behind the screen. It only appears after the refresh below.
        row(900101, "1005", "F020201", "000");
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling that
        // listener directly runs the same refresh a swipe gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page(main).findViewById(R.id.swipeRefresh))).onRefresh();
        TestSupport.settle();
        assertEquals(3, count(main));
        // One back returns to the document level, and the next back finishes the activity.
        main.onBackPressed();
        TestSupport.settle();
        assertEquals(2, count(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void enterARecordThroughThePickersUnderTheSelectedDocument() throws Exception {
        row(900201, "1003", "F010101", "000");
        MactyLaboresManoDeObra main = open();
        // Opening the document first makes the entry form take 900201 as its document number.
        click(main, 0, R.id.cv);
        page(main).findViewById(R.id.fabAgregar).performClick();
        // The list recorded an intent for the entry screen. Replaying it through a controller lets
        // the test resume that screen after the location refusal.
        ActivityController<MactyLaboresManoDeObraTecleo> form = Robolectric.buildActivity(MactyLaboresManoDeObraTecleo.class, shadowOf(main).getNextStartedActivity()).setup();
        TestSupport.settle();
        TestSupport.denyLocationAndResume(form);
        MactyLaboresManoDeObraTecleo tecleo = form.get();
        assertEquals("900201", ((TextView) tecleo.findViewById(R.id.lblNumeroDeDocumento)).getText().toString());
        assertEquals(today, ((TextView) tecleo.findViewById(R.id.lblFecha)).getText().toString());
        // Labor type DT with 4 hours and quantity 3 is saved as two records under F010102. The
        // first has trato 000 and the hours, and the second has trato T01 and the quantity.
        fill(tecleo, "1004", "DT", "101", "F010102", "T01", "4", "3");
        tecleo.findViewById(R.id.btnGrabar).performClick();
        TestSupport.settle();
        assertEquals("Registro grabado correctamnte", message());
        List<Detail> saved = db.getManoDeObraByDocumentoAndCentro("900201", "F010102");
        assertEquals(2, saved.size());
        // The caporal chosen in fill (1002) is stored in the observation field and also appears as
        // "caporal" in the JSON the screen builds.
        assertEquals("1002", saved.get(0).getObservation());
        assertEquals("000", saved.get(0).getDescription());
        assertEquals("4", saved.get(0).getHours());
        assertEquals("T01", saved.get(1).getDescription());
        assertEquals("3", saved.get(1).getQuantity());
        assertEquals("1002", new JSONArray(tecleo.buildLaborJson()).getJSONObject(0).getString("caporal"));
    }

    @Test
    public void deleteARecordAtLevelThree() throws Exception {
        row(900301, "1003", "F010101", "000");
        row(900301, "1004", "F010101", "000");
        MactyLaboresManoDeObra main = open();
        click(main, 0, R.id.cv);
        click(main, 0, R.id.cv);
        assertEquals(2, count(main));
        // Delete asks for confirmation, and the positive button carries it out.
        click(main, 0, R.id.btnCVEliminar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(1, count(main));
        // One record of the two remains in the database as well as on screen.
        assertEquals(1, db.getManoDeObraByDocumentoAndCentro("900301", "F010101").size());
    }

    @Test
    public void sendADocumentTurnsItTransferido() throws Exception {
        row(900401, "1003", "F010101", "000");
        MactyLaboresManoDeObra main = open();
        // The status label reads "En Proceso" before the send and "Transferido" after it.
        assertEquals("En Proceso", text(main, 0, R.id.lblCVColor));
        send(main, 0);
        assertEquals("Se recibieron 1 registros de mano de obra correctamente", message());
        assertEquals("Transferido", text(main, 0, R.id.lblCVColor));
        assertTrue(db.hasTransferidoManoDeObra("900401"));
    }

    @Test
    public void browseTheServerRecordsShowsWhatWasSent() throws Exception {
        row(900501, "1003", "F010101", "000");
        row(900501, "1004", "F010102", "T01");
        MactyLaboresManoDeObra main = open();
        send(main, 0);
        // Switching the bottom navigation to the server item lists documents from the service
        // instead of the local database.
        main.<android.support.design.widget.BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.navServer);
        TestSupport.settle();
        // The server list can hold documents from other sends, so the row is found by number. The
        // loop fails by running past the end if 900501 is missing.
        int position = 0;
        while (!text(main, position, R.id.lblCVNumeroDeDocumento).equals("900501"))
            position++;
        // Two records from two employees were sent, so the total reads 2.
        assertEquals("2", text(main, position, R.id.lblCVTotalEmpleados));
        click(main, position, R.id.cv);
        assertEquals(2, count(main));
        // On the server view F010102 is at position 0, and it holds only employee 1004's T01
        // record.
        assertEquals("F010102", text(main, 0, R.id.lblCVCentroDeCosto));
        click(main, 0, R.id.cv);
        assertEquals(1, count(main));
        assertEquals("1004", text(main, 0, R.id.lblCVNumeroDeEmpleado));
        assertEquals("T01", text(main, 0, R.id.lblCVTrato));
    }

    @Test
    public void finalizeADocumentAddsTheUsersRowsAndTransfersIt() throws Exception {
        row(900601, "1003", "F010101", "000");
        row(900601, "1004", "F010102", "T01");
        MactyLaboresManoDeObra main = open();
        click(main, 0, R.id.cv);
        // Position 1 of the centre level is F010101. Modificar on its first record starts the
        // finalize screen, not the entry form, and passes the document number as an int extra.
        click(main, 1, R.id.cv);
        click(main, 0, R.id.btnCVModificar);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MactyLaboresManoDeObraFinalizar.class.getName(), intent.getComponent().getClassName());
        assertEquals(900601, intent.getIntExtra("numeroDeDocumento", 0));
        ActivityController<MactyLaboresManoDeObraFinalizar> screen = Robolectric.buildActivity(MactyLaboresManoDeObraFinalizar.class, intent).setup();
        MactyLaboresManoDeObraFinalizar finalizar = screen.get();
        TestSupport.settle();
        // After a denied location the screen still does its job.
        TestSupport.denyLocationAndResume(screen);
        RecyclerView pending = finalizar.findViewById(R.id.grdDatos);
        // The pending grid holds three items before saving and two after.
        assertEquals(3, pending.getAdapter().getItemCount());
        // Tapping the first pending item fills the centre field with F010102.
        holder(pending, 0).itemView.performClick();
        assertEquals("F010102", ((EditText) finalizar.findViewById(R.id.txtCentroDeCosto)).getText().toString());
        pick(finalizar, R.id.txtClaveDelabor, "101");
        pick(finalizar, R.id.txtTrato, "T01");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.8);
        fix.setLongitude(-108.9);
        // The fix is passed straight to the screen's location callback. The saved row carries
        // these coordinates as the strings "25.8" and "-108.9".
        finalizar.onLocationChanged(fix);
        finalizar.findViewById(R.id.btnGrabar).performClick();
        TestSupport.settle();
        assertEquals("Registro grabado correctamnte", message());
        assertEquals(2, pending.getAdapter().getItemCount());
        // The new row is the last element of the document's JSON, and it belongs to the logged-in
        // user 1001.
        JSONArray sent = new JSONArray(db.getManoDeObraJsonByDocumento("900601"));
        JSONObject saved = sent.getJSONObject(sent.length() - 1);
        assertEquals("1001", saved.getString("numerodeempleado"));
        assertEquals("25.8", saved.getString("latitud"));
        assertEquals("-108.9", saved.getString("longitud"));
        finalizar.findViewById(R.id.btnTransferir).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // Three records are received: the two seeded rows plus the one just added.
        assertEquals("Se recibieron 3 registros de mano de obra correctamente", message());
        assertTrue(db.hasTransferidoManoDeObra("900601"));
        // After the transfer, the user's row is the first one under F010102.
        assertEquals("1001", ((Detail) db.getManoDeObraByDocumentoAndCentro("900601", "F010102").get(0)).getName());
    }

    // endregion

    // region rules and error paths

    @Test
    public void formRulesShowTheirMessageAndSaveNothing() throws Exception {
        MactyLaboresManoDeObra main = open();
        page(main).findViewById(R.id.fabAgregar).performClick();
        MactyLaboresManoDeObraTecleo tecleo = tecleo(main);
        String document = ((TextView) tecleo.findViewById(R.id.lblNumeroDeDocumento)).getText().toString();
        // With no document selected, the entry screen builds a new document number from the user
        // and today's date.
        assertEquals(new AppUtils().prefixWithDateCode("1001", today), document);
        // Type T with quantity 0 is refused, and no summary row exists anywhere.
        fill(tecleo, "1004", "T", "101", "F010101", "T01", "", "0");
        tecleo.findViewById(R.id.btnGrabar).performClick();
        assertEquals("La cantidad ingresada debe de ser mayor que 0", message());
        assertEquals(0, db.getManoDeObraResumenAll().size());
        // A day row of 8 hours for 1004 is saved. Another hour for the same employee on the same
        // day would make 9, so it is refused and one record remains.
        fill(tecleo, "1004", "D", "101", "F010101", null, "8", null);
        tecleo.findViewById(R.id.btnGrabar).performClick();
        TestSupport.settle();
        fill(tecleo, "1004", "D", "101", "F010101", null, "1", null);
        tecleo.findViewById(R.id.btnGrabar).performClick();
        assertEquals("El empleado supera las 8 horas diarias permitidas,verifique", message());
        assertEquals(1, db.getManoDeObraByDocumentoAndCentro(document, "F010101").size());
        // Key 103 with centre F010101 puts an error on both fields and adds no record. The last
        // message dialog is still the hours warning.
        pick(tecleo, R.id.txtCentroDeCosto, "F010101");
        pick(tecleo, R.id.txtClaveDelabor, "103");
        tecleo.findViewById(R.id.btnGrabar).performClick();
        TestSupport.settle();
        assertEquals("C.C. no relacionado", String.valueOf(((EditText) tecleo.findViewById(R.id.txtCentroDeCosto)).getError()));
        assertEquals("C.L. no relacionado", String.valueOf(((EditText) tecleo.findViewById(R.id.txtClaveDelabor)).getError()));
        assertEquals("El empleado supera las 8 horas diarias permitidas,verifique", message());
        assertEquals(1, db.getManoDeObraByDocumentoAndCentro(document, "F010101").size());
    }

    @Test
    public void attendancePickerFromLevelOneListsTodaysAttendance() throws Exception {
        Labor attendance = new Labor();
        attendance.setEmployeeNumber("1005");
        attendance.setDate(today);
        // An attendance entry for employee 1005 dated today.
        db.insertAsistencia(attendance);
        MactyLaboresManoDeObra main = open();
        page(main).findViewById(R.id.fabAgregar).performClick();
        MactyLaboresManoDeObraTecleo tecleo = tecleo(main);
        ((Switch) tecleo.findViewById(R.id.swAsistencia)).setChecked(true);
        assertEquals(1, pick(tecleo, R.id.txtNumeroDeEmpleado, "1005"));
        fill(tecleo, "1005", "D", "101", "F010101", null, "8", null);
        tecleo.findViewById(R.id.btnGrabar).performClick();
        TestSupport.settle();
        assertEquals("Registro grabado correctamnte", message());
    }

    @Test
    public void serviceRefusalsKeepRecordsAndDocumentsPending() throws Exception {
        row(900901, "1003", "F010101", "000");
        MactyLaboresManoDeObra main = open();
        click(main, 0, R.id.cv);
        page(main).findViewById(R.id.fabAgregar).performClick();
        MactyLaboresManoDeObraTecleo tecleo = tecleo(main);
        // Employee 1009 is in the local catalog, but the service answers with error 3. The count
        // stays at the one seeded record.
        fill(tecleo, "1009", "D", "101", "F010101", null, "8", null);
        tecleo.findViewById(R.id.btnGrabar).performClick();
        TestSupport.settle();
        assertEquals("Codigo Error: 3\nMensaje: El empleado '1009' no existe en el catalogo", message());
        assertEquals(1, db.getManoDeObraByDocumentoAndCentro("900901", "F010101").size());
        // A fresh list screen is opened before the send.
        main = open();
        // A wrong password makes the send fail. It is restored right after, so the shared
        // AppConfig holds the right one again.
        AppConfig.getInstance().setPassword("9999");
        send(main, 0);
        assertEquals("El numero de empleado o la contraseña no son correctos, favor de verificar", message());
        AppConfig.getInstance().setPassword("1234");
        assertEquals("En Proceso", text(main, 0, R.id.lblCVColor));
        assertFalse(db.hasTransferidoManoDeObra("900901"));
    }

    // endregion

    /** A local labour row of today under the document: 8 hours for trato 000, else a quantity of 5. */
    private void row(int document, String employee, String centre, String trato) {
        // Code holds today's date and type holds the document number. Observation holds 1002, the
        // caporal code the other tests pick.
        Detail row = new Detail();
        row.setCode(today);
        row.setType(document);
        row.setName(employee);
        row.setObservation("1002");
        row.setUnit("101");
        row.setCategory(centre);
        row.setDescription(trato);
        // Trato 000 gives an hours row (8 hours, quantity 0). Any other trato gives a quantity row
        // (0 hours, quantity 5).
        boolean day = trato.equals("000");
        row.setHours(day ? "8" : "0");
        row.setQuantity(day ? "0" : "5");
        row.setArea("1");
        row.setRate("0");
        row.setLatitude("0");
        row.setLongitude("0");
        db.insertLaborManoDeObra(row);
    }

    /** The list screen, with the day's masters downloaded through its update dialog. */
    private MactyLaboresManoDeObra open() throws Exception {
        MactyLaboresManoDeObra main = Robolectric.buildActivity(MactyLaboresManoDeObra.class).setup().get();
        TestSupport.settle();
        // The shown dialogs are copied first, so dialogs opened while accepting do not change the
        // list being looped over. Only a showing AlertDialog titled "ACTUALIZAR MAESTROS" is
        // accepted.
        for (android.app.Dialog update : new java.util.ArrayList<>(ShadowDialog.getShownDialogs()))
            if (update.isShowing() && update instanceof AlertDialog && "ACTUALIZAR MAESTROS".equals(String.valueOf(shadowOf((AlertDialog) update).getTitle()))) {
                ((AlertDialog) update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestSupport.settle();
            }
        return main;
    }

    /** The entry screen that the list started. */
    private MactyLaboresManoDeObraTecleo tecleo(MactyLaboresManoDeObra main) throws Exception {
        // Replays the intent the list screen recorded when it started the entry screen.
        MactyLaboresManoDeObraTecleo tecleo = Robolectric.buildActivity(MactyLaboresManoDeObraTecleo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        return tecleo;
    }

    /** Fills the entry form through its pickers; null leaves a typed field as it is. */
    private void fill(MactyLaboresManoDeObraTecleo tecleo, String employee, String type, String key, String centre, String trato,
                      String hours, String quantity) throws Exception {
        // Fields are picked in this order: employee, caporal (always 1002), labor type, key and
        // centre, then trato.
        pick(tecleo, R.id.txtNumeroDeEmpleado, employee);
        pick(tecleo, R.id.txtCaporal, "1002");
        pick(tecleo, R.id.txtTipoDeLabor, type);
        pick(tecleo, R.id.txtClaveDelabor, key);
        pick(tecleo, R.id.txtCentroDeCosto, centre);
        // A null trato, hours or quantity leaves that field as it is, so a later call can change
        // only part of the form.
        if (trato != null)
            pick(tecleo, R.id.txtTrato, trato);
        if (hours != null)
            ((EditText) tecleo.findViewById(R.id.txtHoras)).setText(hours);
        if (quantity != null)
            ((EditText) tecleo.findViewById(R.id.txtCantidad)).setText(quantity);
    }

    /** Taps the catalog field and chooses the code in its selection dialog; gives the dialog's item count. */
    private static int pick(android.app.Activity screen, int field, String code) throws Exception {
        View view = screen.findViewById(field);
        // The field gets a down touch and then an up touch at point (1,1), both stamped with the
        // current uptime.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        TestSupport.settle();
        // The latest dialog is the picker. Its codes are read from the DatosAdapter items.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.grdDatos);
        List<WorkRecord> items = ((DatosAdapter) list.getAdapter()).items;
        int position = 0;
        // Fails with an IndexOutOfBoundsException when the code is not offered.
        while (!items.get(position).getCode().equals(code))
            position++;
        holder(list, position).itemView.performClick();
        // Returns the size so a caller can check how many entries the picker offered.
        return items.size();
    }

    private void send(MactyLaboresManoDeObra main, int position) throws Exception {
        // Transfers the row at the given position and confirms it with the positive button of the
        // dialog that appears.
        click(main, position, R.id.btnCVTransferir);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    /** The list fragment's page on screen. */
    private static View page(MactyLaboresManoDeObra main) {
        // Looked up on every call, so it always reflects the fragment currently shown, whatever
        // level it is on.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Rows on the current level, without the footer. */
    private static int count(MactyLaboresManoDeObra main) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page(main).findViewById(R.id.grdDatos)).getAdapter();
        // The last item is the footer. For example, 3 items give 2 rows, while an empty list or no
        // adapter gives 0.
        return adapter == null || adapter.getItemCount() == 0 ? 0 : adapter.getItemCount() - 1;
    }

    private static String text(MactyLaboresManoDeObra main, int position, int id) {
        return ((TextView) holder(page(main).findViewById(R.id.grdDatos), position).itemView.findViewById(id)).getText().toString();
    }

    private static void click(MactyLaboresManoDeObra main, int position, int id) throws Exception {
        holder(page(main).findViewById(R.id.grdDatos), position).itemView.findViewById(id).performClick();
        TestSupport.settle();
    }

    /** The message of the last message dialog shown (progress dialogs left out). */
    private static String message() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        int last = shown.size() - 1;
        // ProgressDialog is itself an AlertDialog, so it is excluded explicitly. When no message
        // dialog exists, the index drops below 0 and get throws.
        while (!(shown.get(last) instanceof AlertDialog) || shown.get(last) instanceof android.app.ProgressDialog)
            last--;
        return shadowOf((AlertDialog) shown.get(last)).getMessage().toString();
    }

    /** The view holder at position, after a layout pass of the list. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // An exact 1080 by 20000 measure and layout makes the RecyclerView bind the rows within
        // that height. A position outside it would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Polls for up to 10 seconds. Each pass idles the main looper so posted work runs, then
        // sleeps 5 ms before checking again.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
