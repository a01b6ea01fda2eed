/*
 * Shows and edits one machinery labor record, lets the user pick each code from a catalog list
 * dialog, validates the form and hands the result to a save listener as a Workday. newInstance
 * packs the launch arguments, onCreate reads them, and onViewCreated runs initForm and then
 * setupListeners. initForm builds the helpers, sets the date and, for an existing labor id, fills
 * the form from the local database or from a SOAP query run by SearchLaborTask. Touching a code
 * field stores a number in fieldCode and opens the selection dialog. setupList, the dialog's
 * cancel button and onItemClick all read fieldCode to decide which catalog to load and which field
 * to fill or clear.
 */
package com.ralviria.laboresagricolas.maquinaria;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.controller.LaborMaquinariaPresenter;
import com.ralviria.laboresagricolas.database.EditTextTouchListener;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.model.Workday;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Implements DatosAdapter.DatosListener so that rows in the selection dialog's list report taps
 * back through onItemClick.
 */
public class MachineryLaborFragment extends Fragment implements DatosAdapter.DatosListener {
    /**
     * Sent as NumeroDeDocumento when the record is fetched online; nothing else in this class
     * reads it.
     */
    private int documentNumber;
    /**
     * Zero means a new record. Any other value is loaded on start, but copyMode 1 resets it to
     * zero in saveRecord so the record is stored as new.
     */
    private int laborId;
    /**
     * When this is 1, initForm hides the save button and shows a message that the document is
     * closed.
     */
    private int transferred;
    /**
     * When this is 1, the stored record is copied: only its code fields are loaded, the date stays
     * editable and the save goes out with id 0.
     */
    private int copyMode;
    private String dateText;
    /**
     * Chooses where loadLabor reads an existing record: the SOAP service when true, the local
     * database when false.
     */
    private boolean online = false;
    /**
     * Identifies which field the open selection dialog serves. It must be set before
     * showSelectionDialog, because setupList, the cancel handler and onItemClick all switch on it.
     */
    int fieldCode = 0;
    /**
     * Static, so it is shared by every instance: the listener most recently set through any
     * instance receives every save.
     */
    private static LaborSaveListener listener;

    AppUtils helper;
    SearchLaborTask searchTask;
    /**
     * Shared singleton. searchLabors sets the SOAP method name on it and reads the user name and
     * password from it.
     */
    AppConfig session = AppConfig.getInstance();
    SoapClient webService = new SoapClient();
    LaboresDbHelper database;
    View rootView;
    /**
     * Hold the parsed reply of the last online search, written by handleSearchResult.
     */
    JSONArray responseArray;
    JSONObject responseRecord;
    DatosAdapter adapter;
    android.support.v7.app.AlertDialog dialog;
    CatalogManager listLoader;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * The same list object is handed to each new DatosAdapter that setupList creates, so every
     * dialog's adapter starts from this one list.
     */
    ArrayList<WorkRecord> items = new ArrayList<>();
    /**
     * Unit of the labor key picked in the 95 dialog. setupList uses it to filter the cost center
     * list when fieldCode is 96, and cancelling the 95 dialog clears it.
     */
    String selectedKey = "";

    public MachineryLaborFragment() {
        // Required empty public constructor
    }

    /**
     * Wires the dialog's search box to the adapter's filter. It reads the adapter field on each
     * keystroke, so it needs setupList to have created the adapter first.
     */
    private void setupSearchView(View view) {
        SearchView searchView = (SearchView) view.findViewById(R.id.txtBuscador);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because the list is already filtered as the text
                // changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change re-filters the current adapter with the full query text.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    /**
     * Attaches the click handlers. It runs after initForm, so helper and database already exist
     * when any handler fires.
     */
    private void setupListeners() {
        LinearLayout llyFecha = (LinearLayout) rootView.findViewById(R.id.llyFecha);
        llyFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved record keeps its date; only new records or copies may pick one.
                if(laborId !=0 && copyMode!=1){
                    helper.buildMessageDialog("no se puede modificar la fecha a este registor ya grabado",MachineryLaborFragment.this.getActivity()).show();
                }else{
                    // lblFecha is looked up inside the tapped layout, and the picker writes the
                    // chosen date into it.
                    helper.showDatePicker(MachineryLaborFragment.this.getContext(),(TextView) v.findViewById(R.id.lblFecha));
                }

            }
        });
        //btnGrabar
        Button btnGrabar = (Button) rootView.findViewById(R.id.btnGrabar);
        btnGrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });
        //txtClaveDelabor
        EditText txtClaveDelabor = (EditText) rootView.findViewById(R.id.txtClaveDelabor);
        // Each code field opens the selection dialog instead of taking typed text. The fieldCode
        // written just before the dialog opens tells setupList which catalog to load.
        txtClaveDelabor.setOnTouchListener(new EditTextTouchListener.ClickTouchListener(txtClaveDelabor) {
            @Override
            public boolean onFieldClick() {
                fieldCode = 95;
                showSelectionDialog();
                return true;
            }
        });
        //txtCentroDeCosto
        EditText txtCentroDeCosto = (EditText) rootView.findViewById(R.id.txtCentroDeCosto);
        txtCentroDeCosto.setOnTouchListener(new EditTextTouchListener.ClickTouchListener(txtCentroDeCosto) {
            @Override
            public boolean onFieldClick() {
                fieldCode = 96;
                showSelectionDialog();
                return true;
            }
        });
        //txtOperador
        EditText txtOperador = (EditText) rootView.findViewById(R.id.txtOperador);
        txtOperador.setOnTouchListener(new EditTextTouchListener.ClickTouchListener(txtOperador) {
            @Override
            public boolean onFieldClick() {
                fieldCode = 4;
                showSelectionDialog();
                return true;
            }
        });
        //txtImplemento
        EditText txtImplemento = (EditText) rootView.findViewById(R.id.txtImplemento);
        txtImplemento.setOnTouchListener(new EditTextTouchListener.ClickTouchListener(txtImplemento) {
            @Override
            public boolean onFieldClick() {
                fieldCode = 5;
                showSelectionDialog();
                return true;
            }
        });
        //txtMaquinaria
        EditText txtMaquinaria = (EditText) rootView.findViewById(R.id.txtMaquinaria);
        txtMaquinaria.setOnTouchListener(new EditTextTouchListener.ClickTouchListener(txtMaquinaria) {
            @Override
            public boolean onFieldClick() {
                fieldCode = 6;
                showSelectionDialog();
                return true;
            }
        });
    }

    /**
     * Builds a fresh dialog each time. The list and the search box are set up on its inflated
     * layout before it is shown.
     */
    private void showSelectionDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        // Not cancelable, so the dialog closes only through the Cancelar button or a row tap in
        // onItemClick.
        builder.setCancelable(false);
        View dialog_Layout = getLayoutInflater().inflate(R.layout.content_datos_combos, null);
        setupList(dialog_Layout);
        setupSearchView(dialog_Layout);
        builder.setTitle("Seleccione El Registro A Usar");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling clears the field that opened the dialog. For 6 it also clears the
                // start readings that showMeterReadings filled for the old machine, and for 95 it
                // clears selectedKey so the next cost center list is filtered by the typed key
                // again.
                switch (fieldCode) {
                    case 4:
                        ((TextView) rootView.findViewById(R.id.txtOperador)).setText("");
                        break;
                    case 6:
                        ((TextView) rootView.findViewById(R.id.txtMaquinaria)).setText("");
                        ((TextView) rootView.findViewById(R.id.txtLecInicial)).setText("");
                        ((TextView) rootView.findViewById(R.id.txtCauInicial)).setText("");
                        break;
                    case 5:
                        ((TextView) rootView.findViewById(R.id.txtImplemento)).setText("");
                        break;
                    case 95:
                        ((TextView) rootView.findViewById(R.id.txtClaveDelabor)).setText("");
                        selectedKey = "";
                        break;
                    case 96:
                        ((TextView) rootView.findViewById(R.id.txtCentroDeCosto)).setText("");
                        break;
                }
                dialog.dismiss();
            }
        });
        // Set your custom layout to this new alert dialog builder
        builder.setView(dialog_Layout);
        // finally create and display the dialog.
        dialog = builder.show();
    }

    /**
     * Called only when laborId > 0. The online path fills the form later, when SearchLaborTask
     * finishes.
     */
    private void loadLabor() {
        if (online) {
            searchLabors();
        } else {
            Workday record = database.getLaborMaquinariaById(laborId);
            if (copyMode == 1) {
                // A copy brings over only the five code fields, so readings, area, remarks and
                // date start fresh.
                fillPartialForm(record);
            } else {
                fillForm(record);
            }
        }
    }

    /**
     * Fills every editable field from the record and relabels the save button, so that saving
     * updates the record.
     */
    private void fillForm(Workday record) {
        ((EditText) rootView.findViewById(R.id.txtClaveDelabor)).setText(record.getLaborKey());
        ((EditText) rootView.findViewById(R.id.txtCentroDeCosto)).setText(record.getCostCenter());
        ((EditText) rootView.findViewById(R.id.txtMaquinaria)).setText(record.getMachineId());
        ((EditText) rootView.findViewById(R.id.txtImplemento)).setText(record.getImplement());
        ((EditText) rootView.findViewById(R.id.txtOperador)).setText(record.getOperator());
        ((EditText) rootView.findViewById(R.id.txtUnidades)).setText(record.getArea());
        ((EditText) rootView.findViewById(R.id.txtLecInicial)).setText(record.getStartHourMeter());
        ((EditText) rootView.findViewById(R.id.txtLecFinal)).setText(record.getEndHourMeter());
        ((EditText) rootView.findViewById(R.id.txtCauInicial)).setText(record.getStartFlowMeter());
        ((EditText) rootView.findViewById(R.id.txtCauFinal)).setText(record.getEndFlowMeter());
        ((EditText) rootView.findViewById(R.id.txtObservaciones)).setText(record.getRemarks());
        ((TextView) rootView.findViewById(R.id.lblFecha)).setText(record.getDate().split(" ")[0]);
        ((Button) rootView.findViewById(R.id.btnGrabar)).setText("Modificar");
    }

    /**
     * Sets only labor key, cost center, machine, implement and operator, and leaves the button
     * label and date as they are.
     */
    private void fillPartialForm(Workday record) {
        ((EditText) rootView.findViewById(R.id.txtClaveDelabor)).setText(record.getLaborKey());
        ((EditText) rootView.findViewById(R.id.txtCentroDeCosto)).setText(record.getCostCenter());
        ((EditText) rootView.findViewById(R.id.txtMaquinaria)).setText(record.getMachineId());
        ((EditText) rootView.findViewById(R.id.txtImplemento)).setText(record.getImplement());
        ((EditText) rootView.findViewById(R.id.txtOperador)).setText(record.getOperator());
    }

    /**
     * Must run after rootView is set. It creates helper and database, which validateForm,
     * setupList and the click handlers all depend on.
     */
    private void initForm() {
        helper = new AppUtils();
        database = new LaboresDbHelper(getContext(), null, null, 1);
        // An empty date argument defaults the label to today's date from helper.
        if (dateText.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.lblFecha)).setText(helper.getCurrentDate());
        } else {
            ((TextView) rootView.findViewById(R.id.lblFecha)).setText(dateText);
        }
        ((TextView) rootView.findViewById(R.id.lblFecha)).setPaintFlags(((TextView) rootView.findViewById(R.id.lblFecha)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // A transferred document can still be viewed, but it cannot be saved from this screen.
        if(transferred ==1){
            ((Button) rootView.findViewById(R.id.btnGrabar)).setVisibility(View.GONE);
            helper.buildMessageDialog("El numero de documento consulta o ingresado ya se encuentra cerrado, ya no puede agregar mas registros",getActivity()).show();
        }
        if (laborId > 0) {
            loadLabor();
        }
    }

    /**
     * Runs on each dialog opening. It builds a new adapter and CatalogManager around the dialog's
     * own RecyclerView and swipe layout, so they replace those of the previous dialog.
     */
    private void setupList(View dialog_Layout) {
        swipeRefresh = (SwipeRefreshLayout) dialog_Layout.findViewById(R.id.swipeRefresh);
        //configura el grid
        recyclerView = (RecyclerView) dialog_Layout.findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new DatosAdapter(items, getContext(), this);

        listLoader = new CatalogManager(getContext(), recyclerView, swipeRefresh, adapter);

        // The cost center list is filtered by the labor key's unit. If no key was picked this
        // session (for example, one loaded from a stored record), the unit is looked up from the
        // labor key text currently in the form.
        if (fieldCode == 96) {
            if (selectedKey.isEmpty()) {
                selectedKey = listLoader.getDescriptionByCode(((EditText) rootView.findViewById(R.id.txtClaveDelabor)).getText().toString());
            }
            listLoader.setFilterCode(selectedKey);
        }
        // The catalog to load is chosen by fieldCode passed as text; for example, fieldCode 6
        // loads "6".
        listLoader.loadList(String.valueOf(fieldCode));
        ((TextView) dialog_Layout.findViewById(R.id.lblFechaActualizacion)).setText(helper.getCurrentDateTime());
    }

    /**
     * Prefills the start hour meter and flow meter with the last readings the presenter returns
     * for this machine, so a new entry can continue from them.
     */
    private void showMeterReadings(String machineId) {
        LaborMaquinariaPresenter presenter = new LaborMaquinariaPresenter(getContext());
        String reading = presenter.getLastHourMeterReading(machineId);
        ((TextView) rootView.findViewById(R.id.txtLecInicial)).setText(reading);
        String flow = presenter.getLastFlowmeterReading(machineId);
        ((TextView) rootView.findViewById(R.id.txtCauInicial)).setText(flow);
    }

    /**
     * The bundle keys must match the ones onCreate reads. Arguments keep these values when the
     * system recreates the fragment.
     */
    public static MachineryLaborFragment newInstance(int documentNumber, int laborId, int transferred, int copyMode, String dateText, boolean online) {
        MachineryLaborFragment myFragm = new MachineryLaborFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("numeroDeDocumento", documentNumber);
        bundle.putInt("idLabor", laborId);
        bundle.putInt("transferido", transferred);
        bundle.putInt("copiar", copyMode);
        bundle.putString("fecha", dateText);
        bundle.putBoolean("onLine", online);
        myFragm.setArguments(bundle);
        return myFragm;
    }

    /**
     * Does nothing unless validateForm passes. It then builds a Workday from the field texts and
     * passes it to the static listener; the listener must already be set.
     */
    private void saveRecord() {
        if (validateForm()) {
            Workday currentRecord = new Workday();
            // A copy is always saved as a new record, whatever id it was loaded from.
            if (copyMode == 1) {
                laborId = 0;
            }
            currentRecord.setId(laborId);
            //las lecturas vacias se guardan como 0
            if (((EditText) rootView.findViewById(R.id.txtLecInicial)).getText().toString().isEmpty()) {
                ((EditText) rootView.findViewById(R.id.txtLecInicial)).setText("0");
            }
            // Empty readings are written back into the fields as "0", so the Double.valueOf calls
            // below always get text to parse. Both the hours math and the stored readings then see
            // 0.
            if (((EditText) rootView.findViewById(R.id.txtLecFinal)).getText().toString().isEmpty()) {
                ((EditText) rootView.findViewById(R.id.txtLecFinal)).setText("0");
            }
            if (((EditText) rootView.findViewById(R.id.txtCauInicial)).getText().toString().isEmpty()) {
                ((EditText) rootView.findViewById(R.id.txtCauInicial)).setText("0");
            }
            if (((EditText) rootView.findViewById(R.id.txtCauFinal)).getText().toString().isEmpty()) {
                ((EditText) rootView.findViewById(R.id.txtCauFinal)).setText("0");
            }
            // Hours are end minus start of the hour meter; for example, start 1240 and end 1250.5
            // give 10.5, stored as the text "10.5". Water is the same difference for the flow
            // meter.
            double hours = Double.valueOf(((EditText) rootView.findViewById(R.id.txtLecFinal)).getText().toString()) - Double.valueOf(((EditText) rootView.findViewById(R.id.txtLecInicial)).getText().toString());
            double water = Double.valueOf(((EditText) rootView.findViewById(R.id.txtCauFinal)).getText().toString()) - Double.valueOf(((EditText) rootView.findViewById(R.id.txtCauInicial)).getText().toString());

            currentRecord.setLaborKey(((EditText) rootView.findViewById(R.id.txtClaveDelabor)).getText().toString());
            currentRecord.setCostCenter(((EditText) rootView.findViewById(R.id.txtCentroDeCosto)).getText().toString());
            currentRecord.setMachineId(((EditText) rootView.findViewById(R.id.txtMaquinaria)).getText().toString());
            currentRecord.setImplement(((EditText) rootView.findViewById(R.id.txtImplemento)).getText().toString());
            currentRecord.setOperator(((EditText) rootView.findViewById(R.id.txtOperador)).getText().toString());
            currentRecord.setArea(((EditText) rootView.findViewById(R.id.txtUnidades)).getText().toString());
            currentRecord.setStartHourMeter(((EditText) rootView.findViewById(R.id.txtLecInicial)).getText().toString());
            currentRecord.setEndHourMeter(((EditText) rootView.findViewById(R.id.txtLecFinal)).getText().toString());
            currentRecord.setHours(String.valueOf(hours));
            currentRecord.setStartFlowMeter(((EditText) rootView.findViewById(R.id.txtCauInicial)).getText().toString());
            currentRecord.setEndFlowMeter(((EditText) rootView.findViewById(R.id.txtCauFinal)).getText().toString());
            currentRecord.setFlowMeterHours(String.valueOf(water));
            currentRecord.setRemarks(((EditText) rootView.findViewById(R.id.txtObservaciones)).getText().toString());

            // Only new records get a date, built as the label's date, a space, then the current
            // time from helper. fillForm later keeps only the part before that space.
            if (currentRecord.getId() == 0) {
                currentRecord.setDate(((TextView) rootView.findViewById(R.id.lblFecha)).getText().toString() + " " + helper.getCurrentTime());
            }
            // Every record saved from this form gets machine type "P".
            currentRecord.setMachineType("P");
            listener.onSave(currentRecord);
        }
    }

    /**
     * Only the first element of the JSON array counts. Its Exito must equal "1" for the record to
     * be mapped and shown; otherwise its Mensaje is shown instead.
     */
    private void handleSearchResult(String result) {

        try {
            responseArray = new JSONArray(result);
            // An empty array or any missing key throws JSONException here or below, and ends in
            // the generic server error dialog.
            if (responseArray.getJSONObject(0).getString("Exito").equals("1")) {
                responseRecord = responseArray.getJSONObject(0);
                Workday currentRecord = new Workday();
                currentRecord.setId(responseRecord.getInt("Id"));
                currentRecord.setDocumentNumber(responseRecord.getInt("NumeroDeDocumento"));
                currentRecord.setLaborKey(responseRecord.getString("ClaveDeLabor"));
                currentRecord.setDate(responseRecord.getString("Fecha"));
                currentRecord.setMachineType(responseRecord.getString("TipoMaquina"));
                currentRecord.setContractor(responseRecord.getString("Contratista"));
                currentRecord.setContract(responseRecord.getInt("Contrato"));
                currentRecord.setOperator(responseRecord.getString("OperadorMaquina"));
                currentRecord.setMachineId(responseRecord.getString("IdMaquina"));
                currentRecord.setImplement(responseRecord.getString("Implemento"));
                currentRecord.setCostCenter(responseRecord.getString("CentroDeCosto"));
                currentRecord.setStartHourMeter(responseRecord.getString("LecturaInicialHorometro"));
                currentRecord.setEndHourMeter(responseRecord.getString("LecturaFinalHorometro"));
                currentRecord.setHours(responseRecord.getString("Horas"));
                currentRecord.setArea(responseRecord.getString("Area"));
                currentRecord.setRemarks(responseRecord.getString("Observaciones"));
                currentRecord.setStartFlowMeter(responseRecord.getString("CaudalimetroInicial"));
                currentRecord.setEndFlowMeter(responseRecord.getString("CaudalimetroFinal"));
                currentRecord.setFlowMeterHours(responseRecord.getString("HorasCaudalimetro"));
                currentRecord.setLatitude(responseRecord.getString("Latitud"));
                currentRecord.setLongitude(responseRecord.getString("Longitud"));
                currentRecord.setMachineryLaborId(responseRecord.getInt("IdLaborAgricolaMaquinaria"));
                currentRecord.setTransferred(responseRecord.getInt("Transferido"));
                // fillForm shows only the form fields, so the rest of the mapped values are not
                // displayed.
                fillForm(currentRecord);
            } else {
                helper.buildMessageDialog(responseArray.getJSONObject(0).getString("Mensaje"), getActivity()).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            helper.buildMessageDialog("Error en obtener respuesta del server, favor de volver a intentar", getActivity()).show();
        }
    }

    /**
     * The checks run in order and the first failure returns false. Required fields are checked
     * before their catalog lookups, and the implement is checked only when it is not empty.
     */
    private Boolean validateForm() {

        if (helper.validateRequired(((EditText) rootView.findViewById(R.id.txtClaveDelabor)))) {
            return false;
        }
        // The number passed first selects the catalog this code is checked against.
        if(!database.isCatalogCodeValid(2,((EditText) rootView.findViewById(R.id.txtClaveDelabor)))){
            return false;
        }
        if (helper.validateRequired(((EditText) rootView.findViewById(R.id.txtCentroDeCosto)))) {
            return false;
        }
        if(!database.isCatalogCodeValid(3,((EditText) rootView.findViewById(R.id.txtCentroDeCosto)))){
            return false;
        }
        // The cost center and labor key must also be valid as a pair, beyond each being valid on
        // its own.
        if(!database.validateCentroDeCostoClave(((EditText) rootView.findViewById(R.id.txtCentroDeCosto)),((EditText) rootView.findViewById(R.id.txtClaveDelabor)))){
            return false;
        }
        if (helper.validateRequired(((EditText) rootView.findViewById(R.id.txtOperador)))) {
            return false;
        }
        if(!database.isCatalogCodeValid(4,((EditText) rootView.findViewById(R.id.txtOperador)))){
            return false;
        }
        if(!((EditText) rootView.findViewById(R.id.txtImplemento)).getText().toString().isEmpty()){
            if(!database.isCatalogCodeValid(5,((EditText) rootView.findViewById(R.id.txtImplemento)))){
                return false;
            }
        }
        if (helper.validateRequired(((EditText) rootView.findViewById(R.id.txtMaquinaria)))) {
            return false;
        }
        if(!database.isCatalogCodeValid(6,((EditText) rootView.findViewById(R.id.txtMaquinaria)))){
            return false;
        }
        if (helper.validateRequired(((EditText) rootView.findViewById(R.id.txtUnidades)))) {
            return false;
        }
        if (helper.validateRequired(((EditText) rootView.findViewById(R.id.txtLecInicial)))) {
            return false;
        }
        if (helper.validateRequired(((EditText) rootView.findViewById(R.id.txtLecFinal)))) {
            return false;
        }
        // Stops the save when the start hour meter reading is greater than the end reading.
        if (helper.isFirstGreater(((EditText) rootView.findViewById(R.id.txtLecInicial)), ((EditText) rootView.findViewById(R.id.txtLecFinal)))) {
            return false;
        }
        String startDate = ((TextView) rootView.findViewById(R.id.lblFecha)).getText().toString();
        // Both dates go through helper.parseDate, so the label and today are compared in the same
        // format; a date after today is rejected.
        if(helper.isAfter(helper.parseDate(startDate),helper.parseDate(helper.getCurrentDate()))){
            helper.buildMessageDialog("La fecha ingresada no puede ser mayor a la fecha actual, favor de verificar",getActivity()).show();
            return false;
        }
        // The elapsed time in days ("D") is returned as text and parsed here. For example, 5 days
        // back passes, while 6 days back shows the limit message.
        Integer elapsedDays = Integer.valueOf(helper.getElapsedTime(helper.parseDate(startDate),helper.parseDate(helper.getCurrentDate()),"D"));
        if( elapsedDays <=5){
            return true;
        }else{
            helper.buildMessageDialog("La fecha ingresada esta fuera del limite permitido.\nLimite permitido 5 dias o menos, favor de verificar",getActivity()).show();
        }
        return false;
    }

    /**
     * Builds the eight SOAP parameters in a fixed order, with i as the running index, and starts
     * SearchLaborTask with them. The method name is set on the shared session before the task
     * runs.
     */
    public void searchLabors() {
        int i = 0;
        session.setSoapMethod("GetLaboresAgricolasMaquinaira");
        PropertyInfo[] Parameters = new PropertyInfo[8];

        Parameters[i] = new PropertyInfo();
        Parameters[i].setName("IdUsuario");
        Parameters[i].setValue("");
        Parameters[i].setType(String.class);
        i = i + 1;

        Parameters[i] = new PropertyInfo();
        Parameters[i].setName("NumeroDeDocumento");
        // documentNumber and laborId are passed as int values even though their declared type is
        // String.
        Parameters[i].setValue(documentNumber);
        Parameters[i].setType(String.class);
        i = i + 1;

        Parameters[i] = new PropertyInfo();
        Parameters[i].setName("CentroDeCosto");
        Parameters[i].setValue("");
        Parameters[i].setType(String.class);
        i = i + 1;

        Parameters[i] = new PropertyInfo();
        Parameters[i].setName("IdMaquina");
        Parameters[i].setValue("");
        Parameters[i].setType(String.class);
        i = i + 1;

        Parameters[i] = new PropertyInfo();
        Parameters[i].setName("IdLabor");
        Parameters[i].setValue(laborId);
        Parameters[i].setType(String.class);
        i = i + 1;

            Parameters[i] = new PropertyInfo();
            Parameters[i].setName("TipoConsulta");
            // The query type is a fixed "4", and the blank user id, cost center and machine
            // parameters send empty text.
            Parameters[i].setValue("4");
            Parameters[i].setType(String.class);
            i = i + 1;

        Parameters[i] = new PropertyInfo();
        Parameters[i].setName("Usuario");
        Parameters[i].setValue(session.getUserName());
        Parameters[i].setType(String.class);
        i = i + 1;

        Parameters[i] = new PropertyInfo();
        Parameters[i].setName("Identificacion");
        // Identificacion carries helper.md5 of the session password, not the password text; the
        // final slot is 7, so i is not increased after it.
        Parameters[i].setValue(helper.md5(session.getPassword()));
        Parameters[i].setType(String.class);

        // A new task is created on each call, since an AsyncTask instance can run only once.
        searchTask = new SearchLaborTask();
        searchTask.execute(Parameters);
    }

    /**
     * rootView must be stored first, because initForm and setupListeners look up every view
     * through it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initForm();
        setupListeners();
    }

    /**
     * Assigns the static field, so it replaces the listener for all instances.
     */
    public void setSaveListener(LaborSaveListener listener) {
        this.listener = listener;
    }

    public interface LaborSaveListener {
        void onSave(Workday item);
    }
    //este es el evento click del listado de los combos
    @Override
    public void onItemClick(DatosAdapter.DatosHolder holder, int position) {
        // The tapped position is looked up in the adapter's own items, and the code is written
        // into the field that fieldCode names.
        switch (fieldCode) {
            case 95:
                ((TextView) rootView.findViewById(R.id.txtClaveDelabor)).setText(adapter.items.get(position).getCode());
                // The unit of the picked labor key is kept so that the next cost center dialog
                // lists only matching entries.
                selectedKey = adapter.items.get(position).getUnit();
                break;
            case 96:
                ((TextView) rootView.findViewById(R.id.txtCentroDeCosto)).setText(adapter.items.get(position).getCode());
                break;
            case 4:
                ((TextView) rootView.findViewById(R.id.txtOperador)).setText(adapter.items.get(position).getCode());
                break;
            case 5:
                ((TextView) rootView.findViewById(R.id.txtImplemento)).setText(adapter.items.get(position).getCode());
                break;
            case 6:
                ((TextView) rootView.findViewById(R.id.txtMaquinaria)).setText(adapter.items.get(position).getCode());
                // Picking a machine also prefills its last start readings.
                showMeterReadings(adapter.items.get(position).getCode());
                break;
        }
        // Closing the dialog here ends the selection; the next tap builds a new dialog.
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults. A null dateText would then make
        // initForm's isEmpty call throw, so instances are expected to come from newInstance.
        if (getArguments() != null) {
            documentNumber = getArguments().getInt("numeroDeDocumento");
            laborId = getArguments().getInt("idLabor");
            transferred = getArguments().getInt("transferido");
            copyMode = getArguments().getInt("copiar");
            dateText = getArguments().getString("fecha");
            online = getArguments().getBoolean("onLine");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragm_lab_maquinaria_tecleo, container, false);
    }

    /**
     * Runs the SOAP call off the main thread and hands the reply to handleSearchResult on the main
     * thread, with a blocking progress dialog shown meanwhile.
     */
    private class SearchLaborTask extends AsyncTask<PropertyInfo, Void, String> {

        /**
         * Starts empty, so a failed call returns "" and onPostExecute takes the error or
         * no-records branch.
         */
        String result = "";
        private ProgressDialog progressDialog;
        private String errorMessage = "";

        @Override
        protected String doInBackground(PropertyInfo... params) {

            try {
                // Any exception is caught and its message saved. String.valueOf turns a null
                // message into the text "null", so a failure is never mistaken for an empty
                // result.
                result = webService.callService(params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TSK", "Buscar Online", e);
                errorMessage = String.valueOf(e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes the progress dialog that onPreExecute opened before any result dialog
            // appears.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A non-empty reply goes to handleSearchResult. An empty one shows the saved error
            // when a call failed, or a no-records snackbar when the service simply returned
            // nothing.
            if (!result.isEmpty()) {
                handleSearchResult(result);
            } else {
                if (!errorMessage.isEmpty()) {
                    helper.buildErrorDialog(errorMessage + ".\nFavor de volver a intentar", MachineryLaborFragment.this.getActivity()).show();
                } else {
                    helper.showSnackbar("No se encontraron registros para la busqueda...",MachineryLaborFragment.this.getActivity());
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown as indeterminate and not cancelable, so the user waits until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(MachineryLaborFragment.this.getContext(), "Consultando...", "Espere...", true, false);
        }

    }
}
