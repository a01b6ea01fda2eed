/*
 * Robolectric tests for the master-data screens, run after a test login: the once-a-day prompt to
 * update masters, the catalog browser with search and per-catalog download, and the add, edit,
 * delete and download flow for labor efficiencies. Each test seeds rows through the database
 * helper, builds an activity, clicks views or dialog buttons, and waits with TestSupport.settle
 * before checking the stored rows and the adapters' items. Dialogs are found through
 * ShadowDialog's list of shown dialogs, which setUp resets so counts start from zero in each test.
 * The error-path tests point AppConfig at a closed port or a local HttpServer and restore the
 * saved host in a finally block.
 */
package com.ralviria.laboresagricolas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.adapters.EficienciaAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Transport;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Master data: daily update, catalog browsing and download, efficiencies. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {

    /**
     * Used to seed rows before a screen is built and to read back what the screens stored.
     */
    private LaboresDbHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The loop below drains the start requests queued by the login, so later
        // getNextStartedActivity checks see only requests made by the screen under test.
        MactyLogin login = TestSupport.logIn("1001", "1234");
        while (shadowOf(login).getNextStartedActivity() != null) ; // the started main screen is not under test here
        // Drops the dialogs shown during login so that titled() and failures() count only this
        // test's dialogs.
        ShadowDialog.reset();
        db = new LaboresDbHelper(RuntimeEnvironment.getApplication(), null, null, 1);
    }

    // region Features

    @Test
    public void dailyUpdateDownloadsMastersOnceADay() throws Exception {
        // On a day with no recorded update, building a main screen shows the update prompt once.
        Robolectric.buildActivity(MactyLaboresMaquinaria.class).setup();
        assertEquals(1, titled("ACTUALIZAR MAESTROS").size());
        android.app.AlertDialog update = (android.app.AlertDialog) titled("ACTUALIZAR MAESTROS").get(0);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // Catalogs 2 and 3 and the efficiencies each hold three rows after the configured service
        // answers.
        assertEquals(3, db.getCatalogItems(2).size());
        assertEquals(3, db.getCatalogItems(3).size());
        assertEquals(3, db.getLaborEficiencias().size());
        // The day's update is recorded, so the second main screen below must not prompt again and
        // the count stays at one.
        assertTrue(db.existsActualizacionMaestro(new AppUtils().getCurrentDate()));
        Robolectric.buildActivity(MactyLaboresManoDeObra.class).setup();
        TestSupport.settle();
        assertEquals(1, titled("ACTUALIZAR MAESTROS").size());
    }

    @Test
    public void browseSearchAndTapACatalog() throws Exception {
        MactyLaboresManoDeObra main = Robolectric.buildActivity(MactyLaboresManoDeObra.class).setup().get();
        assertEquals(1, titled("ACTUALIZAR MAESTROS").size());
        // The masters menu entry starts the catalog browser.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_maestros));
        assertEquals(MactyDatosCombo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Rows are seeded in catalog 2, which the labor-key entry lists, and catalog 4, which the
        // person entry lists; the counts 2 and 1 below come from these rows.
        insert(2, "201", "Poda");
        insert(2, "202", "Riego");
        insert(4, "9001", "Pedro Gomez");
        MactyDatosCombo combo = Robolectric.buildActivity(MactyDatosCombo.class).setup().get();
        combo.onNavigationItemSelected(new RoboMenuItem(R.id.nav_clave_labor));
        TestSupport.settle();
        assertEquals(2, combo.adapter.items.size());
        combo.onNavigationItemSelected(new RoboMenuItem(R.id.nav_persona));
        TestSupport.settle();
        assertEquals(1, combo.adapter.items.size());
        combo.onNavigationItemSelected(new RoboMenuItem(R.id.nav_clave_labor));
        TestSupport.settle();
        ((SearchView) combo.findViewById(R.id.txtBuscador)).setQuery("rieg", false);
        // The query is applied asynchronously, so the test polls until only "Riego" is left for
        // "rieg".
        waitFor(() -> combo.adapter.items.size() == 1);
        ((DatosAdapter.DatosHolder) holder(combo.grid, 0)).cardView.performClick();
        // Tapping a card shows its code and name joined by a dash.
        assertEquals("202-Riego", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void downloadOneCatalogReplacesItsTable() throws Exception {
        // A row that the service does not return, so its absence after the download shows that the
        // table was replaced rather than appended to.
        insert(6, "OLD", "Retirada");
        MactyDatosCombo combo = Robolectric.buildActivity(MactyDatosCombo.class).setup().get();
        combo.onNavigationItemSelected(new RoboMenuItem(R.id.nav_maquinaria));
        TestSupport.settle();
        combo.findViewById(R.id.fabDowload).performClick();
        TestSupport.settle();
        // The stored codes must match the adapter in the same order and be non-empty, so the list
        // shows the fresh table.
        List<String> codes = codes(db.getCatalogItems(6));
        assertFalse(codes.contains("OLD"));
        assertEquals(codes, codes(combo.adapter.items));
        assertTrue(codes.size() > 0);
    }

    @Test
    public void efficienciesListAddEditDeleteAndDownload() throws Exception {
        efficiency("T70", "170", "Poda por arbol");
        MactyEficienciaTratoClaveDeLabor screen = Robolectric.buildActivity(MactyEficienciaTratoClaveDeLabor.class).setup().get();
        TestSupport.settle();
        assertEquals(1, screen.adapter.items.size());
        // Adding a new trato and key pair stores a second row.
        addEfficiency(screen, "T71", "171", "Riego por hora");
        assertEquals(2, db.getLaborEficiencias().size());
        // The same pair with another description is rejected: the dialog stays open, an alert
        // explains why, and the count stays at two.
        Dialog again = addEfficiency(screen, "T71", "171", "Riego repetido");
        assertTrue(again.isShowing());
        assertEquals("La relacion de clave de labor y trato ya existe, favor de verificar.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, db.getLaborEficiencias().size());
        again.findViewById(R.id.btnCancelar).performClick();
        // The newest row is listed first, so position 0 is T71.
        EficienciaAdapter.EficienciaHolder row = (EficienciaAdapter.EficienciaHolder) holder(screen.grid, 0);
        assertEquals("T71", row.trato.getText().toString());
        row.editarButton.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.txtDescripcion)).setText("Riego por turno");
        edit.findViewById(R.id.btnGrabarBuscar).performClick();
        TestSupport.settle();
        // Editing the description updates the stored row in place; it is still first.
        assertEquals("Riego por turno", ((Transport) db.getLaborEficiencias().get(0)).getDescription());
        // An edit keeps the required fields and may not turn the pair into one that exists.
        ((EficienciaAdapter.EficienciaHolder) holder(screen.grid, 0)).editarButton.performClick();
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.txtTrato)).setText("");
        // An empty trato keeps the edit dialog open.
        edit.findViewById(R.id.btnGrabarBuscar).performClick();
        assertTrue(edit.isShowing());
        ((EditText) edit.findViewById(R.id.txtTrato)).setText("T70");
        ((EditText) edit.findViewById(R.id.txtClaveDelabor)).setText("170");
        // Changing the pair to the one already stored as T70/170 is rejected like a duplicate add.
        edit.findViewById(R.id.btnGrabarBuscar).performClick();
        TestSupport.settle();
        assertTrue(edit.isShowing());
        assertEquals("La relacion de clave de labor y trato ya existe, favor de verificar.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        edit.findViewById(R.id.btnCancelar).performClick();
        // After the cancelled edit both rows keep their keys, newest first.
        assertEquals("[171, 170]", codes(db.getLaborEficiencias()).toString());
        ((EficienciaAdapter.EficienciaHolder) holder(screen.grid, 0)).eliminarButton.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete dialog removes the first row, leaving one.
        TestSupport.settle();
        assertEquals(1, screen.adapter.items.size());
        // The download asks for confirmation in a dialog whose save button starts it.
        screen.findViewById(R.id.fabDowload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGrabarBuscar).performClick();
        TestSupport.settle();
        // Three rows, not four, so the download replaced the remaining local row.
        assertEquals(3, db.getLaborEficiencias().size());
    }

    // endregion

    // region rules and error paths

    @Test
    public void unreachableServiceShowsTheErrorAndTheScreenStays() throws Exception {
        // Saved so that the finally block can restore it for later tests.
        String host = AppConfig.getInstance().getServiceHost();
        int port;
        // Binding to port 0 picks a free port; closing it leaves nothing listening there, so
        // connecting to it fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        AppConfig.getInstance().setServiceHost("http://127.0.0.1:" + port + "/");
        try {
            MactyDatosCombo combo = Robolectric.buildActivity(MactyDatosCombo.class).setup().get();
            TestSupport.settle();
            combo.findViewById(R.id.fabDowload).performClick();
            TestSupport.settle();
            // The connection error is shown, and the screen stays open.
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No se pudo conectar"));
            assertFalse(combo.isFinishing());
        } finally {
            AppConfig.getInstance().setServiceHost(host);
        }
    }

    @Test
    public void malformedDownloadsShowTheErrorAndKeepTheStoredRows() throws Exception {
        // Rows seeded in catalogs 2 and 6 and in the efficiencies, which every failed download
        // below must leave untouched.
        insert(2, "OLD2", "Retirada");
        insert(6, "OLD6", "Retirada");
        efficiency("T76", "176", "Anterior");
        // A service whose every method answers a good row and then one that lacks all but Codigo;
        // it publishes no newer version.
        String rows = "[{\"Exito\":\"1\",\"Codigo\":\"NEW\",\"Descripcion\":\"Nueva\",\"TipoDeLote\":\"A\",\"Area\":\"1\",\"Transportista\":\"PRV01\","
                + "\"Trato\":\"T77\",\"ClaveDeLabor\":\"177\",\"Manual\":0},{\"Exito\":\"1\",\"Codigo\":\"BAD\"}]";
        // The same two rows are wrapped under both result elements, so catalog and efficiency
        // requests get the same malformed list.
        byte[] reply = ("<soap:Envelope><soap:Body><GetDatosComboResult>" + rows + "</GetDatosComboResult><GetEficienciasTratosClaveDeLaborResult>"
                + rows + "</GetEficienciasTratosClaveDeLaborResult></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only paths ending in WebService.asmx get the body; other paths get status 200 with
            // length -1, which HttpServer sends with no body.
            boolean service = exchange.getRequestURI().getPath().endsWith("WebService.asmx");
            exchange.sendResponseHeaders(200, service ? reply.length : -1);
            if (service)
                exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String host = AppConfig.getInstance().getServiceHost();
        AppConfig.getInstance().setServiceHost("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Robolectric.buildActivity(MactyLaboresMaquinaria.class).setup();
            ((android.app.AlertDialog) titled("ACTUALIZAR MAESTROS").get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle();
            // The daily update shows three failure alerts.
            assertEquals(3, failures());
            // The good NEW row is not stored either, so a malformed list leaves each table as it
            // was.
            assertEquals("[OLD2]", codes(db.getCatalogItems(2)).toString());
            assertEquals("[176]", codes(db.getLaborEficiencias()).toString());
            // A failed update records no update date for today.
            assertFalse(db.existsActualizacionMaestro(new AppUtils().getCurrentDate()));

            MactyDatosCombo combo = Robolectric.buildActivity(MactyDatosCombo.class).setup().get();
            combo.onNavigationItemSelected(new RoboMenuItem(R.id.nav_maquinaria));
            TestSupport.settle();
            combo.findViewById(R.id.fabDowload).performClick();
            TestSupport.settle();
            // Failure alerts accumulate over the test, so the catalog download adds one to reach
            // four.
            assertEquals(4, failures());
            // Catalog 6 keeps its seeded row.
            assertEquals("[OLD6]", codes(db.getCatalogItems(6)).toString());

            MactyEficienciaTratoClaveDeLabor screen = Robolectric.buildActivity(MactyEficienciaTratoClaveDeLabor.class).setup().get();
            TestSupport.settle();
            screen.findViewById(R.id.fabDowload).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnGrabarBuscar).performClick();
            TestSupport.settle();
            // The efficiency download adds the fifth failure and keeps the seeded row.
            assertEquals(5, failures());
            assertEquals("[176]", codes(db.getLaborEficiencias()).toString());
        } finally {
            AppConfig.getInstance().setServiceHost(host);
            // Stopping with no delay frees the port at once.
            server.stop(0);
        }
    }

    @Test
    public void emptyDescriptionKeepsTheDialogOpen() throws Exception {
        MactyEficienciaTratoClaveDeLabor screen = Robolectric.buildActivity(MactyEficienciaTratoClaveDeLabor.class).setup().get();
        TestSupport.settle();
        // The save menu item opens an empty new-entry dialog.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.nav_grabar));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtTrato)).setText("T72");
        ((EditText) dialog.findViewById(R.id.txtClaveDelabor)).setText("172");
        dialog.findViewById(R.id.btnGrabarBuscar).performClick();
        // Without a description the dialog stays open and nothing is stored.
        assertTrue(dialog.isShowing());
        assertEquals(0, db.getLaborEficiencias().size());
    }

    @Test
    public void cancelledEditOrDeleteLeavesNoIdForTheNextNewEfficiency() throws Exception {
        efficiency("T73", "173", "Deshierbe");
        MactyEficienciaTratoClaveDeLabor screen = Robolectric.buildActivity(MactyEficienciaTratoClaveDeLabor.class).setup().get();
        TestSupport.settle();
        ((EficienciaAdapter.EficienciaHolder) holder(screen.grid, 0)).editarButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelar).performClick();
        // This add must create a new row instead of overwriting the T73 row.
        addEfficiency(screen, "T74", "174", "Siembra");
        ((EficienciaAdapter.EficienciaHolder) holder(screen.grid, 0)).eliminarButton.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Likewise after a delete that was declined with the negative button.
        addEfficiency(screen, "T75", "175", "Cosecha");
        // All three rows exist, newest first.
        assertEquals("[175, 174, 173]", codes(db.getLaborEficiencias()).toString());
    }

    @Test
    public void backFromTheCatalogsOpensTheMainScreenOnce() throws Exception {
        MactyDatosCombo combo = Robolectric.buildActivity(MactyDatosCombo.class).setup().get();
        TestSupport.settle();
        // A full back press, key down then key up.
        combo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        combo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Exactly one activity is started, and the second read finds none.
        assertNotNull(shadowOf(combo).getNextStartedActivity());
        assertNull(shadowOf(combo).getNextStartedActivity());
        // The catalog browser finishes after starting the main screen.
        assertTrue(combo.isFinishing());
    }

    // endregion

    private Dialog addEfficiency(MactyEficienciaTratoClaveDeLabor screen, String trato, String clave, String descripcion) throws Exception {
        // The save menu item opens the entry dialog.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.nav_grabar));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtTrato)).setText(trato);
        ((EditText) dialog.findViewById(R.id.txtClaveDelabor)).setText(clave);
        ((EditText) dialog.findViewById(R.id.txtDescripcion)).setText(descripcion);
        // Saves and waits, then returns the dialog so the caller can check whether it stayed open.
        dialog.findViewById(R.id.btnGrabarBuscar).performClick();
        TestSupport.settle();
        return dialog;
    }

    private void insert(int catalog, String code, String name) {
        // A catalog row carries only a code and a name, stored under the given catalog number.
        WorkRecord row = new WorkRecord();
        row.setCode(code);
        row.setName(name);
        db.insertCatalogItem(row, catalog);
    }

    private void efficiency(String trato, String clave, String descripcion) {
        // An efficiency keeps the trato in name and the labor key in code, with a quantity of one.
        Transport row = new Transport();
        row.setName(trato);
        row.setCode(clave);
        row.setDescription(descripcion);
        row.setQuantity(1);
        db.insertLaborEficiencia(row);
    }

    private static List<String> codes(List<?> rows) {
        List<String> codes = new ArrayList<>();
        for (Object row : rows)
            codes.add(row instanceof Transport ? ((Transport) row).getCode() : ((WorkRecord) row).getCode());
        return codes;
    }

    /** The view holder at position, after a layout pass of the list. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView binds no rows; an exact 1080 by 1920
        // size lets it bind the visible ones, and findViewHolderForAdapterPosition returns null
        // for an unbound position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** How many shown alert dialogs ask to try again after a failure. */
    private static int failures() {
        // Counts over every dialog shown since the reset in setUp, so totals grow from one
        // download to the next.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof android.app.AlertDialog && String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()).endsWith("Favor de volver a intentar"))
                count++;
        return count;
    }

    /** The shown alert dialogs that carry the title. */
    private static List<Dialog> titled(String title) {
        // Matches the title exactly.
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof android.app.AlertDialog && title.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle())))
                found.add(dialog);
        return found;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Gives up with a failed assertion after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper; the short sleep gives other threads time
            // to post more.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
