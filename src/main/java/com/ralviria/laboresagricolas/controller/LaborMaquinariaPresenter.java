/*
 * Loads agricultural machinery labor records from the local database or a SOAP web service and
 * shows them in whichever RecyclerView adapter matches the current query type. Each view
 * constructor wires one adapter, and the numeric query type later chooses among them, so the
 * adapter for that type must have been supplied: 2 uses the cost-center adapter, 3 the machinery
 * detail adapter, and any other value the summary adapter. Public calls store the query type,
 * document number, cost center, machine and labor filters in fields, and the delete, transfer and
 * save paths reuse those fields to reload the same list afterwards. Local reads, remote searches
 * and document transfers each run in their own AsyncTask, whose results come back on the UI
 * thread. Dialogs and snackbars cast the context to Activity, so the context must be one.
 */
package com.ralviria.laboresagricolas.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

import com.ralviria.laboresagricolas.adapters.CentroCostoAdapter;
import com.ralviria.laboresagricolas.adapters.LaborMachineryAdapter;
import com.ralviria.laboresagricolas.adapters.ResumenLaborAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Workday;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

/**
 * Extending AppUtils gives the unqualified helpers used below: showToast, showSnackbar,
 * buildMessageDialog, buildErrorDialog, md5 and getAndroidId.
 */
public class LaborMaquinariaPresenter extends AppUtils {

    SoapClient webService;
    Context context;
    LaboresDbHelper database;
    /**
     * Last parsed server response, kept in fields; parseLabores and the transfer task both
     * overwrite these, so they only reflect the most recent reply.
     */
    JSONArray resultArray;
    JSONObject currentRow;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    CentroCostoAdapter centroAdapter;
    LaborMachineryAdapter documentAdapter;
    ResumenLaborAdapter resumenAdapter;

    /**
     * Kept so deleteLabor can dismiss the confirmation once the record is gone.
     */
    AlertDialog laborDialog;
    /**
     * Shared by the delete-document and transfer confirmations; deleteDocument dismisses whichever
     * of the two was shown last.
     */
    AlertDialog documentDialog;

    AppConfig session;

    /**
     * A new task object is created on every call because an AsyncTask instance can execute only
     * once.
     */
    LoadLaboresTask loadTask;
    SearchTask searchTask;
    SaveLaboresTask saveTask;

    /**
     * Filter state of the last list request; deletes and a successful transfer pass these same
     * values back to loadLabores so the current view is refreshed rather than replaced.
     */
    String laborCode;
    /**
     * Selects both data source and adapter: 2 gives per-document cost-center summaries, 3 gives
     * filtered detail rows, and any other value gives the overall summary.
     */
    int queryType;
    int documentNumber;
    String costCenter;
    String machineId;

    /**
     * Constructor for the detail list (query type 3); filters start empty or zero and the other
     * two adapters stay null.
     */
    public LaborMaquinariaPresenter(Context context, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, LaborMachineryAdapter adapter) {
        webService = new SoapClient();
        session = AppConfig.getInstance();
        laborCode = "";
        queryType = 0;
        documentNumber = 0;
        costCenter = "";
        machineId = "";

        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.documentAdapter = adapter;

        this.database = new LaboresDbHelper(context, null, null, 1);
    }

    /**
     * Constructor for the summary list, used by any query type other than 2 and 3.
     */
    public LaborMaquinariaPresenter(Context context, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, ResumenLaborAdapter adapter) {
        webService = new SoapClient();
        session = AppConfig.getInstance();
        laborCode = "";
        queryType = 0;
        documentNumber = 0;
        costCenter = "";
        machineId = "";

        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.resumenAdapter = adapter;

        this.database = new LaboresDbHelper(context, null, null, 1);
    }

    /**
     * Constructor for the cost-center summary list (query type 2).
     */
    public LaborMaquinariaPresenter(Context context, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, CentroCostoAdapter adapter) {
        webService = new SoapClient();
        session = AppConfig.getInstance();
        laborCode = "";
        queryType = 0;
        documentNumber = 0;
        costCenter = "";
        machineId = "";

        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = swipeRefreshLayout;
        this.centroAdapter = adapter;

        this.database = new LaboresDbHelper(context, null, null, 1);
    }

    /**
     * Context-only constructor for saving, transfers and meter readings; recyclerView and
     * refreshLayout stay null, so the list-loading and search methods need one of the view
     * constructors instead.
     */
    public LaborMaquinariaPresenter(Context context) {
        webService = new SoapClient();
        session = AppConfig.getInstance();
        laborCode = "";
        queryType = 0;
        documentNumber = 0;
        costCenter = "";
        machineId = "";

        this.context = context;
        this.database = new LaboresDbHelper(context, null, null, 1);
    }

    /**
     * Non-cancelable, so the user must choose; only Aceptar deletes the row with this id, while
     * Cancelar just closes the dialog.
     */
    private void showDeleteLaborDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Eliminar Labor Maquinaira");
        String message = "Esta seguro de eliminar la labor maquinaria No. " + id;
        message += "\nSi eliminar esta labor ya no podra recuperar el registro.";
        message += "\n¿Esta seguro?";
        builder.setMessage(message);
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteLabor(id);
            }
        });
        builder.create();
        laborDialog = builder.show();
    }

    /**
     * Only Aceptar removes every local labor row for this document number; the number is passed as
     * a string because the database helper takes it that way.
     */
    private void showDeleteDocumentDialog(final String documento) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Mensaje Del Sistema");
        String message = "¿Desea eliminar el numero de documento: " + documento + "?.";
        message += "\nSi lo elimina ya no podra recuperar la informacion grabada para ese numero de documento";
        builder.setMessage(message);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDocument(documento);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        documentDialog = builder.show();
    }

    /**
     * The message reads the documentNumber field, so confirmTransfer must set it before this runs;
     * accepting starts transferDocument with that same number.
     */
    private void showTransferDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Mensaje Del Sistema");
        String message = "¿Desea transferir el numero de documento: " + documentNumber + "?.";
        message += "\nSi transfiere los registros ya no podra agregar mas lineas para el numero de documento";
        builder.setMessage(message);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                transferDocument();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        documentDialog = builder.show();
    }

    /**
     * Deletes a single row, then rebuilds the list with the stored filters so the deleted row
     * disappears from the current view.
     */
    private void deleteLabor(int id) {
        database.deleteLaborMaquinaria(id);
        showToast("Registro eliminado correctamente.", context);
        laborDialog.dismiss();
        loadLabores(queryType, documentNumber, costCenter, machineId, laborCode);
    }

    /**
     * Removes all rows of the document, then reloads using the stored filters; documentNumber is
     * not changed here, so the reload uses whatever number an earlier call stored.
     */
    private void deleteDocument(String documento) {
        database.deleteLaboresByDocumento(documento);
        showSnackbar("Documento eliminado correctamente...", context);
        documentDialog.dismiss();
        loadLabores(queryType, documentNumber, costCenter, machineId, laborCode);
    }

    /**
     * Runs on the UI thread from LoadLaboresTask. It fills the adapter for queryType, using
     * setItems for the cost-center adapter and updateItems for the others. It then stops the
     * pull-to-refresh spinner and shows a snackbar when no rows came back.
     */
    private void displayList(ArrayList items) {
        switch (queryType) {
            case 2:
                centroAdapter.setItems(items);
                recyclerView.setAdapter(centroAdapter);
                break;
            case 3:
                documentAdapter.updateItems(items);
                recyclerView.setAdapter(documentAdapter);
                break;
            default:
                resumenAdapter.updateItems(items);
                recyclerView.setAdapter(resumenAdapter);
        }

        refreshLayout.setRefreshing(false);
        if (items.isEmpty()) {
            showSnackbar("No se encontraron registros", (Activity) context);
        }
    }

    /**
     * Parses a search reply: a JSON array whose first object carries Exito and, on failure,
     * Mensaje. When Exito is "1", each object becomes a Workday whose fields depend on queryType,
     * and the list goes to the matching adapter. Any other Exito value shows the server message
     * instead.
     */
    private void parseLabores(String value) {
        try {
            ArrayList labores = new ArrayList();
            resultArray = new JSONArray(value);
            // An empty array makes getJSONObject(0) throw, which ends up in the catch block as an
            // error dialog.
            if (resultArray.getJSONObject(0).getString("Exito").equals("1")) {
                currentRow = resultArray.getJSONObject(0);
                for (int i = 0; i < resultArray.length(); i++) {
                    currentRow = resultArray.getJSONObject(i);
                    Workday labor = new Workday();

                    // Type 2 reads per-document cost-center totals, type 3 reads a full labor line
                    // with meter readings and coordinates, and type 1 reads document totals. Any
                    // other value still adds a Workday with no fields set.
                    switch (queryType) {
                        case 2:
                            labor.setDocumentNumber(currentRow.getInt("NumeroDeDocumento"));
                            labor.setCostCenter(currentRow.getString("CentroDeCosto"));
                            labor.setMachineId(currentRow.getString("IdMaquina"));
                            labor.setDate(currentRow.getString("Fecha"));

                            labor.setTotalRecords(currentRow.getString("TotalRegistros"));
                            labor.setTotalHours(currentRow.getString("TotalHoras"));
                            labor.setTotalPersons(currentRow.getString("TotalPersonas"));
                            labor.setTotalPersonHours(currentRow.getString("TotalPersonalHoras"));
                            labor.setTotalLines(currentRow.getString("TotalLineas"));
                            labor.setTransferred(currentRow.getInt("Transferido"));

                            break;
                        case 3:
                            labor.setId(currentRow.getInt("Id"));
                            labor.setDocumentNumber(currentRow.getInt("NumeroDeDocumento"));
                            labor.setLaborKey(currentRow.getString("ClaveDeLabor"));
                            labor.setDate(currentRow.getString("Fecha"));
                            labor.setMachineType(currentRow.getString("TipoMaquina"));
                            labor.setContractor(currentRow.getString("Contratista"));
                            labor.setContract(currentRow.getInt("Contrato"));
                            labor.setOperator(currentRow.getString("OperadorMaquina"));
                            labor.setMachineId(currentRow.getString("IdMaquina"));
                            labor.setImplement(currentRow.getString("Implemento"));
                            labor.setCostCenter(currentRow.getString("CentroDeCosto"));
                            labor.setStartHourMeter(currentRow.getString("LecturaInicialHorometro"));
                            labor.setEndHourMeter(currentRow.getString("LecturaFinalHorometro"));
                            labor.setHours(currentRow.getString("Horas"));
                            labor.setArea(currentRow.getString("Area"));
                            labor.setRemarks(currentRow.getString("Observaciones"));
                            labor.setStartFlowMeter(currentRow.getString("CaudalimetroInicial"));
                            labor.setEndFlowMeter(currentRow.getString("CaudalimetroFinal"));
                            labor.setFlowMeterHours(currentRow.getString("HorasCaudalimetro"));
                            labor.setLatitude(currentRow.getString("Latitud"));
                            labor.setLongitude(currentRow.getString("Longitud"));

                            labor.setMachineryLaborId(currentRow.getInt("IdLaborAgricolaMaquinaria"));
                            labor.setTotalRecords(currentRow.getString("TotalRegistros"));
                            labor.setTotalHours(currentRow.getString("TotalHoras"));
                            labor.setTotalPersons(currentRow.getString("TotalPersonas"));
                            labor.setTotalPersonHours(currentRow.getString("TotalPersonalHoras"));
                            labor.setTransferred(currentRow.getInt("Transferido"));
                            // Only rows built here for type 3 are flagged online; rows from the
                            // local database reach the adapter through displayList without this
                            // flag.
                            labor.setOnline(true);
                            break;
                        case 1:

                            labor.setDocumentNumber(currentRow.getInt("NumeroDeDocumento"));
                            labor.setDate(currentRow.getString("Fecha"));
                            labor.setTotalRecords(currentRow.getString("TotalRegistros"));
                            labor.setTotalHours(currentRow.getString("TotalHoras"));
                            labor.setTotalPersons(currentRow.getString("TotalPersonas"));
                            labor.setTotalPersonHours(currentRow.getString("TotalPersonalHoras"));
                            labor.setTotalLines(currentRow.getString("TotalLineas"));
                            labor.setTransferred(currentRow.getInt("Transferido"));

                    }
                    labores.add(labor);
                }

                // Same adapter choice as displayList, repeated here for server results.
                switch (queryType) {
                    case 2:
                        centroAdapter.setItems(labores);
                        recyclerView.setAdapter(centroAdapter);
                        break;
                    case 3:
                        documentAdapter.updateItems(labores);
                        recyclerView.setAdapter(documentAdapter);
                        break;
                    default:
                        resumenAdapter.updateItems(labores);
                        recyclerView.setAdapter(resumenAdapter);
                }

                if (labores.isEmpty()) {
                    showSnackbar("No se encontraron registros", (Activity) context);
                }

                refreshLayout.setRefreshing(false);

            } else {
                buildMessageDialog(resultArray.getJSONObject(0).getString("Mensaje"), (Activity) context).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
            buildErrorDialog(e.getMessage() + ".\nFavor de volver a intentar", (Activity) context).show();
        }
    }

    /**
     * Filters are stored in fields before the task starts because doInBackground reads the fields,
     * not its parameters. For example, loadLabores(3, 120, "C1", "M7", "L2") makes the task query
     * detail rows of document 120 filtered by that cost center, machine and labor.
     */
    public void loadLabores(int queryType, int number, String costCenter, String machineId, String laborCode) {
        // Resets the list's touch slop to the platform default before each reload.
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        this.queryType = queryType;
        this.documentNumber = number;
        this.costCenter = costCenter;
        this.machineId = machineId;
        this.laborCode = laborCode;
        loadTask = new LoadLaboresTask();
        loadTask.execute();
    }

    /**
     * Remote query. The query type string is parsed for adapter selection and is also sent as
     * TipoConsulta. A non-numeric value throws NumberFormatException from Integer.valueOf before
     * any request is built. The SOAP method name is set on the shared session first, so a later
     * call that changes it affects only later requests.
     */
    public void search(String idUser, String number, String costCenter, String machineId, String laborCode, String queryType) {
        session.setSoapMethod("GetLaboresAgricolasMaquinaira");
        this.queryType = Integer.valueOf(queryType);
        PropertyInfo idUserProp = new PropertyInfo();
        idUserProp.setName("IdUsuario");
        idUserProp.setValue(idUser);
        idUserProp.setType(String.class);

        PropertyInfo numberProp = new PropertyInfo();
        numberProp.setName("NumeroDeDocumento");
        numberProp.setValue(number);
        numberProp.setType(String.class);

        PropertyInfo costCenterProp = new PropertyInfo();
        costCenterProp.setName("CentroDeCosto");
        costCenterProp.setValue(costCenter);
        costCenterProp.setType(String.class);

        PropertyInfo machineProp = new PropertyInfo();
        machineProp.setName("IdMaquina");
        machineProp.setValue(machineId);
        machineProp.setType(String.class);

        PropertyInfo laborProp = new PropertyInfo();
        laborProp.setName("IdLabor");
        laborProp.setValue(laborCode);
        laborProp.setType(String.class);

        PropertyInfo typeProp = new PropertyInfo();
        typeProp.setName("TipoConsulta");
        typeProp.setValue(queryType);
        typeProp.setType(String.class);

        PropertyInfo userProp = new PropertyInfo();
        userProp.setName("Usuario");
        userProp.setValue(session.getUserName());
        userProp.setType(String.class);

        PropertyInfo passwordProp = new PropertyInfo();
        passwordProp.setName("Identificacion");
        // Sends the md5 helper's hash of the stored password rather than the password itself.
        passwordProp.setValue(md5(session.getPassword()));
        passwordProp.setType(String.class);

        // The properties reach callService in this order.
        searchTask = new SearchTask();
        searchTask.execute(idUserProp, numberProp, costCenterProp, machineProp, laborProp, typeProp, userProp, passwordProp);
    }

    /**
     * Stores only the query type; the reload after deletion uses the document number and other
     * filters already held in fields.
     */
    public void confirmDeleteDocument(int queryType, int number) {
        this.queryType = queryType;
        showDeleteDocumentDialog(String.valueOf(number));
    }

    /**
     * Stores every filter except the labor code, so the reload after deletion uses these values
     * plus the previously stored labor code.
     */
    public void confirmDeleteLabor(int queryType, int numero, String centroDeCosto, String idMaquina, int id) {
        this.queryType = queryType;
        this.documentNumber = numero;
        this.costCenter = centroDeCosto;
        this.machineId = idMaquina;
        showDeleteLaborDialog(id);
    }

    /**
     * Builds three JSON strings from the local tables for documentNumber and sends them, with
     * credentials and the device id, in one SOAP call. Only the machinery string is checked for
     * content; empty lost-time or personnel strings are still sent.
     */
    public void transferDocument() {
        session.setSoapMethod("SetLaboresAgricolasMaquinaria");
        String maquinariasJson = database.getLaborMaquinariaJsonByDocumento(String.valueOf(documentNumber));
        String tiemposPerdidosJson = database.getLaborTiempoPerdidoJsonByDocumento(String.valueOf(documentNumber));
        String personalesJson = database.getLaborPersonalJsonByDocumento(String.valueOf(documentNumber));

        // An empty machinery string means nothing is pending for the document, so no request is
        // made and the user gets a message.
        if (!maquinariasJson.isEmpty()) {
            PropertyInfo maquinariaJsonProp = new PropertyInfo();
            maquinariaJsonProp.setName("JsonStringMaquinaria");
            maquinariaJsonProp.setValue(maquinariasJson);
            maquinariaJsonProp.setType(String.class);

            PropertyInfo tiempoPerdidoJsonProp = new PropertyInfo();
            tiempoPerdidoJsonProp.setName("JsonStringMaquinariaTiempoPerdido");
            tiempoPerdidoJsonProp.setValue(tiemposPerdidosJson);
            tiempoPerdidoJsonProp.setType(String.class);

            PropertyInfo personalJsonProp = new PropertyInfo();
            personalJsonProp.setName("JsonStringMaquinariaPersonal");
            personalJsonProp.setValue(personalesJson);
            personalJsonProp.setType(String.class);

            PropertyInfo userProp = new PropertyInfo();
            userProp.setName("Usuario");
            userProp.setValue(session.getUserName());
            userProp.setType(String.class);

            PropertyInfo passwordProp = new PropertyInfo();
            passwordProp.setName("Identificacion");
            passwordProp.setValue(md5(session.getPassword()));
            passwordProp.setType(String.class);

            PropertyInfo deviceIdProp = new PropertyInfo();
            deviceIdProp.setName("IdDispositivo");
            deviceIdProp.setValue(getAndroidId(context));
            deviceIdProp.setType(String.class);

            saveTask = new SaveLaboresTask();
            saveTask.execute(maquinariaJsonProp, tiempoPerdidoJsonProp, personalJsonProp, userProp, passwordProp, deviceIdProp);
        } else {
            buildMessageDialog("Para el documento (" + documentNumber + "), no se encontraron registro o ya fueron transferidos.\nFavor de verificar", (Activity) context).show();
        }
    }

    /**
     * Writes one labor line locally. A document already marked transferred is refused and nothing
     * is written. Id 0 means a new row: the id returned by the insert is stored on the Workday, so
     * if the insert returns 15, a second save of the same object takes the update path. A message
     * dialog is shown in every case.
     */
    public void saveLabor(Workday labor) {
        String message = "";
        if (database.existsLaborDocumentoTransferido(String.valueOf(labor.getDocumentNumber()))) {
            message = "El numero de documento que desea operar ya se encuentra transferido y finalizado, ya no se pueden grabar mas lineas.";
        } else {
            if (labor.getId() == 0) {
                labor.setId(database.insertLaborMaquinaria(labor));
                message = "Registro grabado correctamente";
            } else {
                database.updateLaborMaquinaria(labor);
                message = "Registro modificado correctamente";
            }
        }
        buildMessageDialog(message, (Activity) context).show();
    }

    /**
     * Delegates to the database helper for the last flowmeter reading stored for this machine.
     */
    public String getLastFlowmeterReading(String machineId) {
        return database.getUltimoCaudalimetro(machineId);
    }

    /**
     * Delegates to the database helper for the last hour-meter reading stored for this machine.
     */
    public String getLastHourMeterReading(String machineId) {
        return database.getUltimaLecturaHorometro(machineId);
    }

    /**
     * The number must be stored before the dialog, because both its message and transferDocument
     * read the field.
     */
    public void confirmTransfer(int documentNumber) {
        this.documentNumber = documentNumber;
        showTransferDialog();
    }

    /**
     * Reads the local database off the UI thread. Its parameters are unused; it reads the filter
     * fields set by loadLabores. The progress dialog can be cancelled by the user.
     */
    private class LoadLaboresTask extends AsyncTask<String, Void, ArrayList> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Consultando...", "Espere....", true, true);
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList items;
            // Type 2 gives the summary for one document, type 3 gives detail rows filtered by all
            // four values, and any other type gives summaries for every document.
            switch (queryType) {
                case 2:
                    items = database.getMaquinariaResumenByDocumento(String.valueOf(documentNumber));
                    break;
                case 3:
                    items = database.getLaborMaquinariaFiltered(String.valueOf(documentNumber), costCenter, machineId, laborCode);
                    break;
                default:
                    items = database.getMaquinariaResumenAll();
            }

            return items;
        }

        @Override
        protected void onPostExecute(ArrayList items) {
            super.onPostExecute(items);
            // Dismissed only if still showing, since the user may already have cancelled it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            displayList(items);
        }
    }

    /**
     * Sends a document to the server. The transferred flag set before the call is kept only when
     * the reply parses and its Exito is not "0". An exception, cancellation, empty reply, Exito of
     * "0" or unparseable JSON each set it back to "0", so the document stays editable and can be
     * sent again.
     */
    private class SaveLaboresTask extends AsyncTask<PropertyInfo, Void, String> {
        String result = "";
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Procesando Informacion", "Espere...", true, false);
        }

        @Override
        protected String doInBackground(PropertyInfo... params) {
            try {
                // The document is flagged as transferred while sending; the flag is reset on any failure.
                database.setTransferidoByDocumento("1", String.valueOf(documentNumber));
                // If callService throws, result stays empty, so onPostExecute takes the
                // empty-reply branch and warns the user.
                result = webService.callService(params);
            } catch (Exception e) {
                Log.e("Task", String.valueOf(e.getMessage()));
                database.setTransferidoByDocumento("0", String.valueOf(documentNumber));
                e.getMessage();
            }

            return result;
        }

        /**
         * Cancellation resets the flag so the document is not left marked as sent.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            database.setTransferidoByDocumento("0", String.valueOf(documentNumber));
        }

        /**
         * Same reset for the cancellation callback that receives the result.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            database.setTransferidoByDocumento("0", String.valueOf(documentNumber));
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // An empty string covers both a failed call and a server that returned nothing.
            if (!value.isEmpty()) {
                try {
                    resultArray = new JSONArray(value);
                    currentRow = resultArray.getJSONObject(0);
                    // A server rejection restores the flag; on success the flag stays at "1" and
                    // the list is reloaded with the stored filters so the transferred state shows.
                    if (currentRow.getString("Exito").equals("0")) {
                        database.setTransferidoByDocumento("0", String.valueOf(documentNumber));
                    } else {
                        database.setTransferidoByDocumento("1", String.valueOf(documentNumber));
                        loadLabores(queryType, documentNumber, costCenter, machineId, laborCode);
                    }
                    // The server's Mensaje is shown for both outcomes.
                    buildMessageDialog(currentRow.getString("Mensaje"), (Activity) context).show();
                } catch (JSONException e) {
                    // A reply that cannot be parsed restores the flag and is only logged; no
                    // dialog is shown.
                    database.setTransferidoByDocumento("0", String.valueOf(documentNumber));
                    Log.e("TSK", "JsonLabores", e);
                }
            } else {
                database.setTransferidoByDocumento("0", String.valueOf(documentNumber));
                buildMessageDialog("No se obtuvo respuesta del servidor, favor de volver a intentar luego.", (Activity) context).show();
            }
        }
    }

    /**
     * Runs the remote search; errorMessage separates a failed call from a call that simply
     * returned nothing.
     */
    private class SearchTask extends AsyncTask<PropertyInfo, Void, String> {
        String result = "";
        private ProgressDialog progressDialog;
        private String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Consultando...", "Espere...", true, false);
        }

        @Override
        protected String doInBackground(PropertyInfo... params) {
            try {
                result = webService.callService(params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TSK", "Buscar Online", e);
                errorMessage = String.valueOf(e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A non-empty reply goes to parseLabores, which chooses the adapter from the queryType
            // stored by search.
            if (!value.isEmpty()) {
                parseLabores(value);
            } else {
                // A recorded exception message means the call failed and gets an error dialog;
                // otherwise the reply was simply empty and a snackbar says no records were found.
                if (!errorMessage.isEmpty()) {
                    buildErrorDialog(errorMessage + ".\nFavor de volver a intentar", (Activity) context).show();
                } else {
                    showSnackbar("No se encontraron registros para la busqueda...", (Activity) context);
                }
            }
        }
    }
}
