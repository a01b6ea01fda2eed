/*
 * Loads, searches and saves personal labor records for a list screen, using a local database
 * helper and a SOAP web service. loadLabors reads the rows for one labor id in a background task
 * and passes them to displayLabors. searchLabors builds eight SOAP parameters and runs
 * SearchLaborsTask, which feeds a non-empty JSON reply into parseLabors to build Expense objects
 * for the same adapter. The successful paths replace the adapter items, reattach the adapter to
 * the RecyclerView and stop the swipe refresh. saveLabor and removeLabor write to the database on
 * the calling thread, and every dialog or snackbar casts the context to Activity.
 */
package com.ralviria.laboresagricolas.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.ralviria.laboresagricolas.adapters.PersonalLaborAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Expense;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Extends AppUtils so its dialog, snackbar and md5 helpers can be called directly.
 */
public class LaborController extends AppUtils
{
    Context context;
    LaboresDbHelper database;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    PersonalLaborAdapter adapter;

    AppConfig session = AppConfig.getInstance();
    SoapClient webService = new SoapClient();
    /**
     * Parsing state for parseLabors; each call overwrites both fields.
     */
    JSONObject jsonObject;
    JSONArray jsonArray;

    /**
     * References to the latest tasks only; a new task object is created per call because an
     * AsyncTask can execute just once.
     */
    LoadLaborsTask loadTask;
    SearchLaborsTask searchTask;

    /**
     * Sets up only the database, so this instance fits saveLabor and removeLabor; loadLabors,
     * searchLabors and their callbacks use the recycler view, refresh layout and adapter, which
     * stay null here.
     */
    public LaborController(Context context)
    {
        this.context = context;
        this.database = new LaboresDbHelper(context, null, null, 1);
    }

    public LaborController(Context context, RecyclerView list, SwipeRefreshLayout layout, PersonalLaborAdapter adapter)
    {
        this.context = context;
        this.recyclerView = list;
        this.refreshLayout = layout;
        this.adapter = adapter;
        this.database = new LaboresDbHelper(context, null, null, 1);
    }

    /**
     * Reads rows off the UI thread while a cancellable progress dialog shows; params[0] is the
     * labor id passed by loadLabors.
     */
    private class LoadLaborsTask extends AsyncTask<String, Void, ArrayList>
    {
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... params)
        {
            return database.getLaborPersonalByLabor(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList list)
        {
            super.onPostExecute(list);
            // onPreExecute creates the dialog before this runs, so it is non-null here; a dialog
            // the user already cancelled is not dismissed again.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            displayLabors(list);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(context, "Consultando...","Espere....", true, true);
        }
    }

    /**
     * Calls the web service off the UI thread; result starts as an empty string and stays empty
     * when the call throws, which onPostExecute reads as failure.
     */
    private class SearchLaborsTask extends AsyncTask<PropertyInfo, Void, String>
    {
        private ProgressDialog progressDialog;
        String result = "";
        private String error = "";

        @Override
        protected String doInBackground(PropertyInfo... params)
        {
            try {
                result = webService.callService(params);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("TSK", "Buscar Online", ex);
                // String.valueOf turns a null message into the text "null", so error is non-empty
                // whenever an exception occurred and the error dialog, not the no-results
                // snackbar, is shown.
                error = String.valueOf(ex.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            if (this.progressDialog.isShowing()) progressDialog.dismiss();

            // Three outcomes: a non-empty reply is parsed, an empty reply with an error shows the
            // error dialog, and an empty reply without an error means no matches.
            if (!response.isEmpty()) {
                parseLabors(response);
            }
            else {
                if (!error.isEmpty()) {
                    buildErrorDialog(error + ".\nFavor de volver a intentar", (Activity) context).show();
                } else  {
                    showSnackbar("No se encontraron registros para la busqueda...", (Activity) context);
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Unlike the load dialog, this one cannot be cancelled by the user.
            this.progressDialog = ProgressDialog.show(context,"Consultando...", "Espere...", true, false);
        }
    }

    /**
     * End point of the local load path: swaps in the new list, reattaches the adapter and stops
     * the pull-to-refresh spinner before checking for an empty result.
     */
    private void displayLabors(ArrayList lista)
    {
        adapter.updateItems(lista);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
        if (lista.isEmpty()) {
            showSnackbar("No se encontraron registros, favor de descargar infromacion", (Activity) context);
        }
    }

    private void parseLabors(String response)
    {
        ArrayList<Expense> expenses;

        try {
            expenses = new ArrayList<>();
            jsonArray = new JSONArray(response);

            // The first element carries the status: "Exito" equal to "1" means rows follow,
            // anything else shows its "Mensaje" instead. An empty array makes getJSONObject(0)
            // throw JSONException, which the catch below handles.
            if (jsonArray.getJSONObject(0).getString("Exito").equals("1")) {
                jsonObject = jsonArray.getJSONObject(0);
                // The loop starts at 0, so the status element is read as a labor row too and needs
                // every key below; any missing key throws JSONException and discards the whole
                // list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    Expense labor = new Expense();
                    labor.setId(jsonObject.getInt("Id"));
                    // IdLabor fills both the type and the sort order, just as Id fills both the
                    // local id and the server id below.
                    labor.setType(jsonObject.getInt("IdLabor"));
                    labor.setSortOrder(jsonObject.getInt("IdLabor"));

                    labor.setCode(jsonObject.getString("NumeroDeEmpleado"));
                    labor.setObservation(jsonObject.getString("DescripcionNumeroDeEmpleado"));
                    labor.setForeman(jsonObject.getString("Caporal"));
                    labor.setForemanName(jsonObject.getString("CaporalNombre"));
                    labor.setName(jsonObject.getString("TipoDeOperador"));
                    labor.setOperatorTypeDescription(jsonObject.getString("DescripcionTipoDeOperador"));
                    labor.setUnit(jsonObject.getString("TipoDeLabor"));
                    labor.setLaborTypeDescription(jsonObject.getString("DescripcionTipoDeLabor"));
                    labor.setCategory(jsonObject.getString("Trato"));
                    labor.setTratoDescription(jsonObject.getString("DescripcionTrato"));
                    labor.setRegularHours(jsonObject.getString("HorasOrdinarias"));
                    labor.setDoubleHours(jsonObject.getString("HorasDobles"));
                    labor.setOvertimeHours(jsonObject.getString("HorasExtras"));
                    labor.setTotal(jsonObject.getString("Cantidad"));
                    labor.setServerId(jsonObject.getInt("Id"));
                    labor.setTransferred(jsonObject.getInt("Transferido"));

                    expenses.add(labor);
                }

                adapter.updateItems(expenses);
                recyclerView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
                if (expenses.isEmpty()) {
                    showSnackbar("No se encontraron registros", (Activity) context);
                }
                refreshLayout.setRefreshing(false);
            } else {
                buildMessageDialog(jsonArray.getJSONObject(0).getString("Mensaje"), (Activity) context).show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // Stops the spinner before reporting, since no list is shown after a parse failure.
            refreshLayout.setRefreshing(false);
            buildErrorDialog(ex.getMessage() + ".\nFavor de volver a intentar", (Activity) context).show();
        }
    }

    public void loadLabors(String idLabor)
    {
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        loadTask = new LoadLaborsTask();
        loadTask.execute(idLabor);
    }

    /**
     * keyword is sent as NumeroDeDocumento and labor as IdLabor; user id, cost center and machine
     * go empty, and the session user name plus md5 of the stored password identify the caller.
     */
    public void searchLabors(String keyword, String labor)
    {
        // The SOAP method name is kept on the shared AppConfig session rather than in the
        // parameters, so it is set before the task starts.
        session.setSoapMethod("GetLaboresAgricolasMaquinaira");
        PropertyInfo[] parameters = new PropertyInfo[8];

        parameters[0] = new PropertyInfo();
        parameters[0].setName("IdUsuario");
        parameters[0].setValue("");
        parameters[0].setType(String.class);

        parameters[1] = new PropertyInfo();
        parameters[1].setName("NumeroDeDocumento");
        parameters[1].setValue(keyword);
        parameters[1].setType(String.class);

        parameters[2] = new PropertyInfo();
        parameters[2].setName("CentroDeCosto");
        parameters[2].setValue("");
        parameters[2].setType(String.class);

        parameters[3] = new PropertyInfo();
        parameters[3].setName("IdMaquina");
        parameters[3].setValue("");
        parameters[3].setType(String.class);

        parameters[4] = new PropertyInfo();
        parameters[4].setName("IdLabor");
        parameters[4].setValue(labor);
        parameters[4].setType(String.class);

        parameters[5] = new PropertyInfo();
        parameters[5].setName("TipoConsulta");
        parameters[5].setValue("6");
        parameters[5].setType(String.class);

        parameters[6] = new PropertyInfo();
        parameters[6].setName("Usuario");
        parameters[6].setValue(session.getUserName());
        parameters[6].setType(String.class);

        parameters[7] = new PropertyInfo();
        parameters[7].setName("Identificacion");
        parameters[7].setValue(md5(session.getPassword()));
        parameters[7].setType(String.class);

        searchTask = new SearchLaborsTask();
        searchTask.execute(parameters);
    }

    public void removeLabor(int id)
    {
        database.deleteLaborPersonal(id);
    }

    /**
     * Id 0 marks a record never stored: it is inserted and the returned id is written back into
     * item, so saving the same object again updates it instead of inserting a duplicate.
     */
    public void saveLabor(Expense item)
    {
        // insertar si id es 0 de otra forma actualizar
        if (item.getId() == 0) {
            item.setId(database.insertLaborPersonal(item));
            buildMessageDialog("Registro grabado correctamente", (Activity) context).show();
        } else {
            database.updateLaborPersonal(item);
            buildMessageDialog("Registro modificado correctamente", (Activity) context).show();
        }
    }
}
