/*
 * Robolectric tests for the machinery-labour screens. Each test dates its lines with day(), so
 * each test gets its own document numbers. Lines are either stored directly with storeLine(),
 * optionally with one lost-time and one personnel child, or typed through the capture screen with
 * typeLine(). The list activity is browsed in three levels: documents, cost centres, then lines.
 * The capture screen has lost-time and personnel tabs, each editing records through a dialog form.
 * Most actions go through click(), which settles afterwards. Dialogs are read with message() and
 * confirmed with accept(). Server views are reached through the bottom navigation after a send.
 */
package com.ralviria.laboresagricolas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.adapters.ResumenLaborAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.maquinaria.LostTimeFragment;
import com.ralviria.laboresagricolas.maquinaria.MaquinariaPersonalFragment;
import com.ralviria.laboresagricolas.model.Expense;
import com.ralviria.laboresagricolas.model.Worker;
import com.ralviria.laboresagricolas.model.Workday;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Machinery labour; each test uses its own dates, so its own document numbers. */
@RunWith(RobolectricTestRunner.class)
public class MaquinariaTest {

    private LaboresDbHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The same user and password are written both to the "Usuario" preferences and to
        // AppConfig.
        RuntimeEnvironment.getApplication().getSharedPreferences("Usuario", 0).edit().putString("empleado", "1001")
                .putString("identificacion", "1234").putString("telefono", "5550101001").commit();
        AppConfig.getInstance().setUserName("1001");
        AppConfig.getInstance().setPassword("1234");
        db = new LaboresDbHelper(RuntimeEnvironment.getApplication(), null, null, 1);
    }

    // region [Helpers]

    private static String day(int back) {
        // Returns the date a given number of days back, in dd/MM/yyyy. A negative count gives a
        // future day, so day(-1) is tomorrow.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -back);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    private static int document(String date) {
        // The number depends on user 1001 and the date. Lines of different days therefore land in
        // different documents.
        return Integer.parseInt(new AppUtils().prefixWithDateCode("1001", date));
    }

    /** The list screen, with the catalogs downloaded. */
    private static MactyLaboresMaquinaria openList() throws Exception {
        MactyLaboresMaquinaria list = Robolectric.buildActivity(MactyLaboresMaquinaria.class).setup().get();
        // Downloads catalog types 1 through 9. The manager's views and adapter are throwaways, and
        // only the downloads' effect is kept.
        for (int type = 1; type <= 9; type++)
            new CatalogManager(list, new RecyclerView(list), new SwipeRefreshLayout(list), new DatosAdapter(new ArrayList<>(), list, null))
                    .startDownload(String.valueOf(type));
        TestSupport.settle();
        return list;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the recorded intent is for another screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.settle();
        return started;
    }

    private static void click(View view) throws Exception {
        view.performClick();
        TestSupport.settle();
    }

    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.grdDatos);
        // An exact 1000 by 30000 measure and layout so that rows up to that height are bound
        // before holders are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 30000);
        return list;
    }

    private static View row(View root, int position) {
        return list(root).findViewHolderForAdapterPosition(position).itemView;
    }

    private static View shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    /** Taps a catalog field and picks the row with the code in its picker. */
    private static void pick(View field, String code) throws Exception {
        // The field receives a down touch and then an up touch at point (1,1), both with event
        // time 0.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        TestSupport.settle();
        View picker = dialog();
        List<com.ralviria.laboresagricolas.model.WorkRecord> items = ((DatosAdapter) list(picker).getAdapter()).items;
        // There is no break, so every matching row is clicked. When no row matches, nothing is
        // clicked and no error is raised.
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getCode().equals(code))
                click(row(picker, i).findViewById(R.id.cv));
    }

    private static String message() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and skips progress dialogs. Returns null when no message dialog
        // was shown.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof android.app.AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog))
                return shadowOf((android.app.AlertDialog) shown.get(i)).getMessage().toString();
        return null;
    }

    private static void accept() throws Exception {
        Dialog last = ShadowDialog.getLatestDialog();
        // The latest dialog may be a framework AlertDialog or a support AlertDialog. These are
        // distinct classes, so each is cast separately. Any other dialog type fails the cast.
        click(last instanceof android.app.AlertDialog ? ((android.app.AlertDialog) last).getButton(BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) last).getButton(BUTTON_POSITIVE));
    }

    private static void set(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String texts(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        // A separator is added only once the output is non-empty. An empty first text therefore
        // adds none: "" then "101" gives "101", while "101" then "" gives "101 ".
        for (int id : ids)
            out.append(out.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
        return out.toString();
    }

    private static void setDate(Activity tecleo, String date) throws Exception {
        click(tecleo.findViewById(R.id.llyFecha));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] dmy = date.split("/");
        // DatePicker months are zero-based, so month 3 in the string becomes index 2.
        picker.updateDate(Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1]) - 1, Integer.parseInt(dmy[0]));
        click(picker.getButton(BUTTON_POSITIVE));
    }

    private static MactyLaboresMaquinariaTecleo newLine(MactyLaboresMaquinaria list) throws Exception {
        click(shown(list).findViewById(R.id.fabAgregar));
        return next(list, MactyLaboresMaquinariaTecleo.class);
    }

    /** Types a line (the cost center only when given) and saves it. */
    private static void typeLine(Activity tecleo, String date, String key, String center, String endReading) throws Exception {
        // The date is set first, then the key, the optional centre, operator 1002, implement IMP02
        // and machine MAQ01. The typed fields follow: units 7, the given end reading, end flow 30
        // and remarks.
        setDate(tecleo, date);
        pick(tecleo.findViewById(R.id.txtClaveDelabor), key);
        if (center != null)
            pick(tecleo.findViewById(R.id.txtCentroDeCosto), center);
        pick(tecleo.findViewById(R.id.txtOperador), "1002");
        pick(tecleo.findViewById(R.id.txtImplemento), "IMP02");
        pick(tecleo.findViewById(R.id.txtMaquinaria), "MAQ01");
        View form = shown(tecleo);
        set(form, R.id.txtUnidades, "7");
        set(form, R.id.txtLecFinal, endReading);
        set(form, R.id.txtCauFinal, "30");
        set(form, R.id.txtObservaciones, "sin novedad");
        click(form.findViewById(R.id.btnGrabar));
    }

    private static void tab(Activity tecleo, int id) throws Exception {
        ((BottomNavigationView) tecleo.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        TestSupport.settle();
    }

    private static View addLostTime(Activity tecleo, String key, String hours) throws Exception {
        // The form is a dialog. Its content view is returned so a caller can cancel it after a
        // refusal.
        click(shown(tecleo).findViewById(R.id.fabAgregar));
        View form = dialog();
        pick(form.findViewById(R.id.txtClaveTiempoPerdido), key);
        set(form, R.id.txtHorasDetalle, hours);
        click(form.findViewById(R.id.btnGrabar));
        return form;
    }

    private static void typePerson(View form, String employee, String ordinary, String doubles, String extras) throws Exception {
        // Operator type 1, caporal 1001 and labor type D are fixed. Callers reuse the same open
        // dialog for several saves.
        pick(form.findViewById(R.id.txtTipoDeOperador), "1");
        pick(form.findViewById(R.id.txtNumeroDeEmpleado), employee);
        pick(form.findViewById(R.id.txtCaporal), "1001");
        pick(form.findViewById(R.id.txtTipoDeLabor), "D");
        set(form, R.id.txtHorasOrdinarias, ordinary);
        set(form, R.id.txtHorasDobles, doubles);
        set(form, R.id.txtHorasExtras, extras);
        click(form.findViewById(R.id.btnGrabar));
    }

    /** A line stored through the app's insert (readings 5 to 9, flow 10 to 20); with lost time TP01 and employee 1002 if asked. */
    private int storeLine(String date, String center, boolean children) {
        Workday line = new Workday();
        // The readings are consistent with the stored hours: 9 - 5 = 4 hours and 20 - 10 = 10 flow
        // hours. The document number comes from the date.
        line.setDocumentNumber(document(date));
        line.setLaborKey("101");
        line.setDate(date + " 07:30:00");
        line.setOperator("1002");
        line.setMachineId("MAQ01");
        line.setImplement("IMP01");
        line.setCostCenter(center);
        line.setStartHourMeter("5");
        line.setEndHourMeter("9");
        line.setHours("4");
        line.setArea("3");
        line.setRemarks("terreno humedo");
        line.setStartFlowMeter("10");
        line.setEndFlowMeter("20");
        line.setFlowMeterHours("10");
        int id = db.insertLaborMaquinaria(line);
        // The children link to the line through setType(id). They are lost time TP01 of 1.5 hours
        // and employee 1002 with 8 ordinary, 2 double and 1 extra hours under caporal 1001.
        if (children) {
            Worker lost = new Worker();
            lost.setType(id);
            lost.setName("TP01");
            lost.setHours("1.5");
            db.insertLaborTiempoPerdido(lost);
            Expense person = new Expense();
            person.setType(id);
            person.setCode("1002");
            person.setName("1");
            person.setUnit("D");
            person.setRegularHours("8");
            person.setDoubleHours("2");
            person.setOvertimeHours("1");
            person.setTotal("0");
            person.setForeman("1001");
            db.insertLaborPersonal(person);
        }
        return id;
    }

    /** The capture screen on a stored line, as "Modificar" opens it. */
    private static MactyLaboresMaquinariaTecleo openLine(int id, String date) throws Exception {
        // The intent carries the line id, its document number, and the date with the line's
        // 07:30:00 time.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MactyLaboresMaquinariaTecleo.class).putExtra("id", id)
                .putExtra("numeroDeDocumento", document(date)).putExtra("fecha", date + " 07:30:00");
        MactyLaboresMaquinariaTecleo tecleo = Robolectric.buildActivity(MactyLaboresMaquinariaTecleo.class, intent).setup().get();
        TestSupport.settle();
        return tecleo;
    }

    private static void open(Activity list, int position) throws Exception {
        click(row(shown(list), position).findViewById(R.id.cv));
    }

    private static int rows(Activity screen) {
        return list(shown(screen)).getAdapter().getItemCount();
    }

    private static void search(Activity screen, String query) throws Exception {
        click(shown(screen).findViewById(R.id.imgvwbuscador));
        ((SearchView) shown(screen).findViewById(R.id.txtBuscador)).setQuery(query, false);
        TestSupport.settle();
    }

    private static View document(Activity list, String date) {
        // Finds the document row by number. List.get throws past the end if the document is not
        // listed.
        List<Workday> items = ((ResumenLaborAdapter) list(shown(list)).getAdapter()).items;
        int position = 0;
        while (items.get(position).getDocumentNumber() != document(date))
            position++;
        return row(shown(list), position);
    }

    private static void send(MactyLaboresMaquinaria list, String date) throws Exception {
        // Transfers the document and confirms the prompt.
        click(document(list, date).findViewById(R.id.btnCVTransferir));
        accept();
    }

    // endregion

    @Test
    public void recordsALineAndOpensItsLostTime() throws Exception {
        // An earlier line on day(2) whose last readings are 9 on the hour meter and 20 on the flow
        // meter.
        storeLine(day(2), "F010101", false);
        MactyLaboresMaquinaria list = openList();
        click(shown(list).findViewById(R.id.fabAgregar));
        // The controller is kept so the screen can be resumed after the location refusal.
        ActivityController<MactyLaboresMaquinariaTecleo> form = Robolectric.buildActivity(MactyLaboresMaquinariaTecleo.class, shadowOf(list).getNextStartedActivity()).setup();
        TestSupport.settle();
        TestSupport.denyLocationAndResume(form);
        MactyLaboresMaquinariaTecleo tecleo = form.get();
        typeLine(tecleo, day(1), "101", "F010102", "12.5");
        assertEquals("Registro grabado correctamente", message());
        JSONObject row = new JSONArray(db.getLaborMaquinariaJsonByDocumento(String.valueOf(document(day(1))))).getJSONObject(0);
        // The columns are joined with spaces in this order. Horas 12.5 - 9 = 3.50 and
        // HorasCaudalimetro 30 - 20 = 10.0. The 7 units are stored as Area, and the location is 0
        // 0 since no fix arrived.
        StringBuilder columns = new StringBuilder();
        for (String column : ("ClaveDeLabor CentroDeCosto OperadorMaquina Implemento IdMaquina TipoMaquina Area LecturaInicialHorometro "
                + "LecturaFinalHorometro Horas CaudalimetroInicial CaudalimetroFinal HorasCaudalimetro Observaciones Latitud Longitud").split(" "))
            columns.append(row.getString(column)).append(' ');
        // The machine's last readings (9 and 20, from the earlier line) are the initial ones.
        assertEquals("101 F010102 1002 IMP02 MAQ01 P 7 9 12.5 3.50 20 30 10.0 sin novedad 0 0 ", columns.toString());
        // After saving, the capture screen shows its lost-time fragment.
        assertTrue(tecleo.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LostTimeFragment);
        // The drawer item for machinery labour starts a new capture screen.
        list.onNavigationItemSelected(new RoboMenuItem(R.id.nav_labor_maquinaria));
        assertEquals(MactyLaboresMaquinariaTecleo.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browsesLocalDocumentsInThreeLevels() throws Exception {
        // The first line's id is kept to check its row at the line level.
        int first = storeLine(day(1), "F010101", false);
        storeLine(day(1), "F010102", false);
        storeLine(day(2), "F010101", false);
        MactyLaboresMaquinaria list = openList();
        // rows counts every adapter item, one more than the documents shown: two documents give 3,
        // and one document after the search gives 2.
        assertEquals(3, rows(list));
        search(list, String.valueOf(document(day(2))));
        assertEquals(2, rows(list));
        // An empty query restores the full list.
        search(list, "");
        open(list, 0);
        // Opening a document puts its number in the toolbar title.
        assertEquals("L.M. (" + document(day(1)) + ")", list.toolbar.getTitle().toString());
        assertEquals(3, rows(list));
        // Centre position 1 is F010101. Its line row shows id, key, centre, machine and hours
        // 4.00.
        open(list, 1);
        assertEquals(first + " 101 F010101 MAQ01 4.00", texts(row(shown(list), 0), R.id.lblCVId, R.id.lblCVClaveDeLabor, R.id.lblCVCentroDeCosto,
                R.id.lblCVMaquinaria, R.id.lblCVHoras));
        open(list, 0);
        // Opening a line shows a message with its readings and hours.
        assertTrue(message(), message().contains("Lectura Inicial: 5   Lectura Final: 9\nHoras: 4.00\nLectura Caudal Inicial: 10"));
        accept();
        // A second line for the same document and centre is written behind the screen. After the
        // refresh the line level counts 2 lines plus the extra item.
        storeLine(day(1), "F010101", false);
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(shown(list).findViewById(R.id.swipeRefresh))).onRefresh();
        TestSupport.settle();
        assertEquals(3, rows(list));
        // One back returns to the centre level. A second back reaches the document level, which
        // restores the plain title.
        list.onBackPressed();
        TestSupport.settle();
        assertEquals(3, rows(list));
        list.onBackPressed();
        TestSupport.settle();
        assertEquals("Labores Maquinaria", list.toolbar.getTitle().toString());
    }

    @Test
    public void modifiesALineFromItsDetailsAndCopiesOne() throws Exception {
        int id = storeLine(day(1), "F010101", false);
        MactyLaboresMaquinaria list = openList();
        open(list, 0);
        open(list, 0);
        // The third open shows the line's detail dialog. Accepting it starts the capture screen on
        // that line.
        open(list, 0);
        accept();
        View form = shown(next(list, MactyLaboresMaquinariaTecleo.class));
        assertEquals("101 F010101 MAQ01 IMP01 1002 3 5 9 10 20 terreno humedo " + day(1), texts(form, R.id.txtClaveDelabor, R.id.txtCentroDeCosto,
                R.id.txtMaquinaria, R.id.txtImplemento, R.id.txtOperador, R.id.txtUnidades, R.id.txtLecInicial, R.id.txtLecFinal,
                R.id.txtCauInicial, R.id.txtCauFinal, R.id.txtObservaciones, R.id.lblFecha));
        set(form, R.id.txtLecFinal, "11");
        click(form.findViewById(R.id.btnGrabar));
        assertEquals("Registro modificado correctamente", message());
        Workday line = db.getLaborMaquinariaById(id);
        assertEquals("11 6.00 " + day(1) + " 07:30:00 3 terreno humedo", line.getEndHourMeter() + " " + line.getFormattedHours() + " "
                + line.getDate() + " " + line.getArea() + " " + line.getRemarks());

        list = openList();
        open(list, 0);
        open(list, 0);
        // A fresh list screen is opened, and the copy action is taken from the line level.
        click(row(shown(list), 0).findViewById(R.id.llyCVCopiar));
        form = shown(next(list, MactyLaboresMaquinariaTecleo.class));
        // The copy keeps key, centre and machine but leaves the end reading empty, which gives the
        // trailing space.
        assertEquals("101 F010101 MAQ01 ", texts(form, R.id.txtClaveDelabor, R.id.txtCentroDeCosto, R.id.txtMaquinaria, R.id.txtLecFinal));
        set(form, R.id.txtUnidades, "2");
        set(form, R.id.txtLecInicial, "11");
        set(form, R.id.txtLecFinal, "13");
        click(form.findViewById(R.id.btnGrabar));
        assertEquals("Registro grabado correctamente", message());
        // The copy is saved under today's document, not the source line's. Its hours are 13 - 11 =
        // 2.00.
        line = (Workday) db.getLaborMaquinariaFiltered("", "", "", "").get(0);
        assertEquals(document(day(0)) + " MAQ01 2.00", line.getDocumentNumber() + " " + line.getMachineId() + " " + line.getFormattedHours());
    }

    @Test
    public void addsEditsSearchesAndDeletesLostTime() throws Exception {
        int id = storeLine(day(1), "F010101", false);
        openList();
        MactyLaboresMaquinariaTecleo tecleo = openLine(id, day(1));
        tab(tecleo, R.id.nav_TiempoPerdido);
        addLostTime(tecleo, "TP01", "1.5");
        addLostTime(tecleo, "TP02", "2");
        // TP01 again on the same line is refused, and that form is cancelled.
        View refused = addLostTime(tecleo, "TP01", "1");
        assertTrue(message().contains("ya tiene reporte para esta labor"));
        click(refused.findViewById(R.id.btnCancelar));
        // Two lost-time records plus the extra item.
        assertEquals(3, rows(tecleo));
        search(tecleo, "TP02");
        assertEquals(2, rows(tecleo));
        click(row(shown(tecleo), 0).findViewById(R.id.btnCVModificar));
        View form = dialog();
        assertEquals("TP02 2.00", texts(form, R.id.txtClaveTiempoPerdido, R.id.txtHorasDetalle));
        set(form, R.id.txtHorasDetalle, "3");
        click(form.findViewById(R.id.btnGrabar));
        assertEquals("Registro modificado correctamente", message());
        Worker stored = (Worker) db.getLaborTiempoPerdidoByLabor(String.valueOf(id)).get(0);
        // The stored name has the key's description appended. The end time reads as the line's
        // date at 03:00:00 once the hours are 3.
        assertEquals("TP02-Lluvia 3.00 " + day(1) + " 03:00:00", stored.getName() + " " + stored.getFormattedHours() + " " + stored.getEndTime());
        click(row(shown(tecleo), 0).findViewById(R.id.btnCVEliminar));
        accept();
        // Deleting leaves one record in the database. Adding TP02 again afterwards is accepted,
        // which brings the count back to 2.
        assertEquals(1, db.getLaborTiempoPerdidoByLabor(String.valueOf(id)).size());
        assertEquals(2, rows(tecleo));
        click(row(shown(tecleo), 0).findViewById(R.id.btnCVModificar));
        click(dialog().findViewById(R.id.btnCancelar));
        addLostTime(tecleo, "TP02", "2");
        assertEquals(2, db.getLaborTiempoPerdidoByLabor(String.valueOf(id)).size());
    }

    @Test
    public void addsEditsSearchesAndDeletesPersonnel() throws Exception {
        int id = storeLine(day(1), "F010101", false);
        openList();
        MactyLaboresMaquinariaTecleo tecleo = openLine(id, day(1));
        tab(tecleo, R.id.nav_Personal);
        click(shown(tecleo).findViewById(R.id.fabAgregar));
        View form = dialog();
        typePerson(form, "1002", "8", "2", "1");
        assertEquals("Registro grabado correctamente", message());
        // The same open dialog takes a second employee, 1004, with 6 ordinary hours.
        typePerson(form, "1004", "6", "0", "0");
        assertEquals(3, rows(tecleo));
        search(tecleo, "1004");
        assertEquals(2, rows(tecleo));
        click(row(shown(tecleo), 0).findViewById(R.id.btnCVModificar));
        form = dialog();
        // Doubles of 0 are shown formatted as 0.00.
        assertEquals("1004 6 0.00", texts(form, R.id.txtNumeroDeEmpleado, R.id.txtHorasOrdinarias, R.id.txtHorasDobles));
        set(form, R.id.txtHorasDobles, "1.5");
        click(form.findViewById(R.id.btnGrabar));
        assertEquals("Registro modificado correctamente", message());
        // The edited doubles are stored as 1.5 and formatted as 1.50.
        Expense stored = (Expense) db.getLaborPersonalByLabor(String.valueOf(id)).get(0);
        assertEquals("1004 Ana Ruiz 1.50", stored.getCode() + " " + stored.getObservation() + " " + stored.getFormattedDoubleHours());
        click(row(shown(tecleo), 1).findViewById(R.id.btnCVEliminar));
        accept();
        // Deleting leaves one personnel record. A new entry for 1003 then brings the count back to
        // 2.
        assertEquals(1, db.getLaborPersonalByLabor(String.valueOf(id)).size());
        click(row(shown(tecleo), 0).findViewById(R.id.btnCVModificar));
        click(dialog().findViewById(R.id.btnCancelar));
        click(shown(tecleo).findViewById(R.id.fabAgregar));
        typePerson(dialog(), "1003", "8", "0", "0");
        assertEquals(2, db.getLaborPersonalByLabor(String.valueOf(id)).size());
    }

    @Test
    public void deletesALineAndAWholeDocumentWithTheirLostTimeAndPersonnel() throws Exception {
        // kept and deleted share day(1)'s document and centre, and each has one lost-time and one
        // personnel record. The day(2) line forms a second document.
        int kept = storeLine(day(1), "F010101", true);
        int deleted = storeLine(day(1), "F010101", true);
        storeLine(day(2), "F010101", true);
        MactyLaboresMaquinaria list = openList();
        click(document(list, day(1)).findViewById(R.id.cv));
        open(list, 0);
        // Deleting row 0 removes the line in deleted together with both of its children. kept
        // still has 1 + 1 = 2.
        click(row(shown(list), 0).findViewById(R.id.btnCVEliminar));
        accept();
        assertEquals(2, rows(list));
        assertEquals(0, db.getLaborTiempoPerdidoByLabor(String.valueOf(deleted)).size() + db.getLaborPersonalByLabor(String.valueOf(deleted)).size());
        assertEquals(2, db.getLaborTiempoPerdidoByLabor(String.valueOf(kept)).size() + db.getLaborPersonalByLabor(String.valueOf(kept)).size());
        // Two backs return to the document level.
        list.onBackPressed();
        list.onBackPressed();
        TestSupport.settle();
        // This deletes a whole document from the document level.
        click(document(list, day(2)).findViewById(R.id.btnCVEliminar));
        accept();
        assertEquals(2, rows(list));
        String number = String.valueOf(document(day(2)));
        // All three JSON queries give an empty string for the deleted document, so their
        // concatenation is "".
        assertEquals("", db.getLaborMaquinariaJsonByDocumento(number) + db.getLaborTiempoPerdidoJsonByDocumento(number)
                + db.getLaborPersonalJsonByDocumento(number));
    }

    @Test
    public void sendsADocumentAndARefusalPutsItBack() throws Exception {
        storeLine(day(2), "F010101", true);
        MactyLaboresMaquinaria list = openList();
        // A wrong password makes the first send fail. It is restored before the asserts so the
        // second send succeeds.
        AppConfig.getInstance().setPassword("0000");
        send(list, day(2));
        AppConfig.getInstance().setPassword("1234");
        assertTrue(message(), message().contains("contraseña no son correctos"));
        // After the refusal the transferred flag is still 0.
        assertEquals(0, ((Workday) db.getMaquinariaResumenAll().get(0)).getTransferred());
        send(list, day(2));
        // The counts match storeLine's children: 1 line, 1 lost-time record and 1 personnel
        // record.
        assertEquals("Se recibieron 1 lineas de maquinaria, 1 registros de tiempo perdido y 1 de personal", message());
        assertEquals(1, ((Workday) db.getMaquinariaResumenAll().get(0)).getTransferred());
        // Once sent, the document's transfer button is hidden.
        assertEquals(View.GONE, document(list, day(2)).findViewById(R.id.btnCVTransferir).getVisibility());
    }

    @Test
    public void browsesTheServerRecordsDownToALinesLostTimeAndPersonnel() throws Exception {
        storeLine(day(3), "F010101", true);
        MactyLaboresMaquinaria list = openList();
        send(list, day(3));
        ((BottomNavigationView) list.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navServer);
        TestSupport.settle();
        click(document(list, day(3)).findViewById(R.id.cv));
        // One line is listed under the centre on the server.
        assertEquals("F010101 MAQ01 1", texts(row(shown(list), 0), R.id.lblCVCentroDeCosto, R.id.lblCVMaquinaria, R.id.lblCVTotalLineas));
        open(list, 0);
        // Lost time totals 1.50 hours, and personnel totals 8 + 2 + 1 = 11.00 hours for one
        // person.
        assertEquals("4.00 1 1.50 1 11.00", texts(row(shown(list), 0), R.id.lblCVHoras, R.id.lblCVTotalRegistros, R.id.lblCVTotalHoras,
                R.id.lblCVTotalPersonas, R.id.lblCVTotalPersonasHoras));
        open(list, 0);
        assertTrue(message(), message().contains("Estados: Transferido"));
        accept();
        // Accepting the detail dialog opens the capture screen, filled with the line as the server
        // returned it.
        MactyLaboresMaquinariaTecleo tecleo = next(list, MactyLaboresMaquinariaTecleo.class);
        assertEquals("101 F010101 MAQ01 1002 IMP01 3 5 9 10 20 terreno humedo", texts(shown(tecleo), R.id.txtClaveDelabor, R.id.txtCentroDeCosto,
                R.id.txtMaquinaria, R.id.txtOperador, R.id.txtImplemento, R.id.txtUnidades, R.id.txtLecInicial, R.id.txtLecFinal,
                R.id.txtCauInicial, R.id.txtCauFinal, R.id.txtObservaciones));
        tab(tecleo, R.id.nav_TiempoPerdido);
        assertEquals("TP01-Falla mecanica 1.50", texts(row(shown(tecleo), 0), R.id.lblCVClaveTiempoPerdido, R.id.lblCVHoras));
        tab(tecleo, R.id.nav_Personal);
        assertEquals("1002 Maria Lopez 8 2.00 1.00", texts(row(shown(tecleo), 0), R.id.lblCVNumeroDeEmpleado, R.id.lblCVDescripcionNumeroDeEmpleado,
                R.id.lblCVHorasOrdinarias, R.id.lblCVHorasDobles, R.id.lblCVHorasExtras));
    }

    @Test
    public void searchesListsTheServerDidNotFill() throws Exception {
        storeLine(day(4), "F010101", false);
        MactyLaboresMaquinaria list = openList();
        send(list, day(4));
        ((BottomNavigationView) list.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navServer);
        TestSupport.settle();
        // The connection drops as the document is opened: its cost centres do not arrive.
        String host = AppConfig.getInstance().getServiceHost();
        // ServerSocket(0) takes a free port and is closed when the try ends, so nothing listens
        // there and the request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.getInstance().setServiceHost("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            click(document(list, day(4)).findViewById(R.id.cv));
        } finally {
            AppConfig.getInstance().setServiceHost(host);
        }
        // Search then refresh on the centre level whose list did not arrive. After the refresh,
        // row 0 shows F010101.
        search(list, "F010101");
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(shown(list).findViewById(R.id.swipeRefresh))).onRefresh();
        TestSupport.settle();
        assertEquals("F010101", texts(row(shown(list), 0), R.id.lblCVCentroDeCosto));
        // The line was sent without lost time or personnel, so the server has none to list.
        open(list, 0);
        open(list, 0);
        accept();
        MactyLaboresMaquinariaTecleo tecleo = next(list, MactyLaboresMaquinariaTecleo.class);
        tab(tecleo, R.id.nav_TiempoPerdido);
        // The lost-time tab reports that nothing was found. The searches below run on empty lists.
        assertTrue(message(), message().startsWith("No se encontraron"));
        search(tecleo, "TP01");
        tab(tecleo, R.id.nav_Personal);
        search(tecleo, "1002");
        assertTrue(tecleo.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MaquinariaPersonalFragment);
    }

    @Test
    public void theLineIsRefusedForDatesOutsideTheWindowReversedReadingsAndAKeyOfAnotherLotType() throws Exception {
        MactyLaboresMaquinariaTecleo tecleo = newLine(openList());
        // A date one day ahead is refused as a future date.
        typeLine(tecleo, day(-1), "101", "F010101", "12");
        assertTrue(message().contains("no puede ser mayor a la fecha actual"));
        // Six days back is outside the five-day limit.
        setDate(tecleo, day(6));
        click(tecleo.findViewById(R.id.btnGrabar));
        assertTrue(message().contains("Limite permitido 5 dias o menos"));
        setDate(tecleo, day(1));
        set(shown(tecleo), R.id.txtLecInicial, "20");
        click(tecleo.findViewById(R.id.btnGrabar));
        assertEquals("No puede ser mayor que la lectura final", ((EditText) tecleo.findViewById(R.id.txtLecInicial)).getError().toString());
        set(shown(tecleo), R.id.txtLecInicial, "2");
        // The cost centers offered follow the key's lot type; the key is changed after choosing one.
        pick(tecleo.findViewById(R.id.txtClaveDelabor), "103");
        pick(tecleo.findViewById(R.id.txtCentroDeCosto), "F020201");
        pick(tecleo.findViewById(R.id.txtClaveDelabor), "101");
        click(tecleo.findViewById(R.id.btnGrabar));
        assertEquals("C.C. no relacionado", ((EditText) tecleo.findViewById(R.id.txtCentroDeCosto)).getError().toString());
        assertEquals("C.L. no relacionado", ((EditText) tecleo.findViewById(R.id.txtClaveDelabor)).getError().toString());
        // None of the refusals stored a line.
        assertEquals(0, db.getMaquinariaResumenAll().size());
    }

    @Test
    public void personnelRulesRefuseQuantitiesHoursAndASecondEntryOfAnEmployee() throws Exception {
        // If day(1) is a Sunday, day(2) is used instead, so the line is never dated on a Sunday.
        String date = new AppUtils().isSunday(day(1)) ? day(2) : day(1);
        int id = storeLine(date, "F010101", false);
        openList();
        MactyLaboresMaquinariaTecleo tecleo = openLine(id, date);
        tab(tecleo, R.id.nav_Personal);
        click(shown(tecleo).findViewById(R.id.fabAgregar));
        View form = dialog();
        // Each limit in turn: ordinary above 8 or equal to 0, doubles above 16, and extras above
        // 12 are refused.
        typePerson(form, "1002", "9", "0", "0");
        assertTrue(message().contains("ordinarias no puede ser mayor a 8"));
        typePerson(form, "1002", "0", "0", "0");
        assertTrue(message().contains("ordinarias no puede ser igual que cero"));
        typePerson(form, "1002", "8", "17", "0");
        assertTrue(message().contains("dobles no pueden ser mayor a 16"));
        typePerson(form, "1002", "8", "0", "13");
        assertTrue(message().contains("extras no pueden ser mayor a 12"));
        // 8 ordinary hours for 1002 is saved. A second entry of 4 hours for the same employee is
        // refused.
        typePerson(form, "1002", "8", "0", "0");
        typePerson(form, "1002", "4", "0", "0");
        assertTrue(message().contains("ya tiene registro de labor"));
        // Type T takes a trato and a quantity. A quantity above 1000 is refused, and so is a
        // quantity of 0.
        pick(form.findViewById(R.id.txtTipoDeLabor), "T");
        set(form, R.id.txtTrato, "T01");
        set(form, R.id.txtCantidad, "1001");
        pick(form.findViewById(R.id.txtNumeroDeEmpleado), "1004");
        click(form.findViewById(R.id.btnGrabar));
        assertTrue(message().contains("cantidad no puede ser mayor a 1000"));
        set(form, R.id.txtCantidad, "0");
        click(form.findViewById(R.id.btnGrabar));
        assertTrue(message().contains("cantidad no puede ser igual que cero"));
        // Only the 8-hour record for 1002 was stored.
        assertEquals(1, db.getLaborPersonalByLabor(String.valueOf(id)).size());
    }
}
