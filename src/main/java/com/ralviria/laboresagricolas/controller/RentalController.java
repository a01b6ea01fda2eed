/*
 * Manages rented-machinery records listed by date: loading them from the local database, showing
 * detail and delete dialogs, opening the editor, and sending records to a SOAP service.
 * loadRentals runs LoadRentalsTask, whose result reaches displayRentals, and deleteRental reloads
 * the same date afterwards. saveRental builds a JSON payload for one record or for all pending
 * records of a date and stores the sent ids in currentId, currentDate and selectedIds.
 * SaveRentalTask's callbacks read those fields to set the transferred flag to 1 on success or back
 * to 0 on failure or cancellation. Dialog and navigation code casts the context to Activity.
 */
package com.ralviria.laboresagricolas.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.EditText;

import com.ralviria.laboresagricolas.MactyMaquinariaRentadaTecleo;
import com.ralviria.laboresagricolas.adapters.MaquinariaRentadaAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.RentedMachinery;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class RentalController
{
    private Context context;
    private LaboresDbHelper database;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MaquinariaRentadaAdapter adapter;

    private SoapClient webService = new SoapClient();
    private AppConfig session = AppConfig.getInstance();
    /**
     * AppUtils instance for dialogs, snackbars, md5, date conversion and the device id, since this
     * class does not extend it.
     */
    private AppUtils helper = new AppUtils();
    private JSONArray jsonArray;
    private JSONObject jsonObject;

    /**
     * Filled by saveRental and read in SaveRentalTask's callbacks: currentId above 0 means one
     * record was sent, 0 means the ids in selectedIds were sent; currentDate is the date reloaded
     * after success.
     */
    private int currentId = 0;
    private String currentDate = "";
    private ArrayList<Integer> selectedIds;

    AlertDialog editDialog;
    AlertDialog deleteDialog;
    LoadRentalsTask loadTask;
    SaveRentalTask saveTask;

    /**
     * Database-only instance for validateField, insertRental, updateRental and findRental; the
     * list and dialog methods that reload data need the four-argument constructor.
     */
    public RentalController(Context context)
    {
        this.context = context;
        this.database = new LaboresDbHelper(context, null, null, 1);
    }

    public RentalController(Context context, RecyclerView recycler, SwipeRefreshLayout refresher, MaquinariaRentadaAdapter adapter)
    {
        this.context = context;
        this.recyclerView = recycler;
        this.refreshLayout = refresher;
        this.adapter = adapter;
        this.database = new LaboresDbHelper(context, null, null, 1);
    }

    // Eliminar registro seleccionado
    private void deleteRental(int id, String date)
    {
        // Deletes before reloading, so the refreshed list for date no longer contains the row.
        database.deleteMaquinariaRentada(id);
        helper.buildMessageDialog("Registro eliminado correctammente", (Activity) context).show();
        loadRentals(date);
    }

    // Realizar modificaciones al registro seleccionado
    private void openEditor(int id)
    {
        // Passes the record id as extra "id" and then finishes the current activity, removing this
        // screen from the back stack.
        Intent intent = new Intent().setClass(context, MactyMaquinariaRentadaTecleo.class);
        intent.putExtra("id", id);
        ((Activity) context).startActivity(intent);
        ((Activity) context).finish();
    }

    private void displayRentals(ArrayList lista)
    {
        adapter.setItems(lista);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
        if (lista.isEmpty()) helper.showSnackbar("No se encontraron registros", (Activity) context);
    }

    public void loadRentals(String date)
    {
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        loadTask = new LoadRentalsTask();
        loadTask.execute(date);
    }

    // Dialogos
    public void confirmDelete(final int id, final String date)
    {
        // Not cancelable, so the user must choose Aceptar or Cancelar; only Aceptar deletes the
        // row and reloads the list for date.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(false);
        dialog.setTitle("Mensaje Del Sistema");
        dialog.setMessage("¿Esta seguro de eliminar el registro seleccionado?.\nSi lo elimina ya no podra recuperar la informacion");

        dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which)
            {
                deleteRental(id, date);
                d.dismiss();
            }
        });

        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which)
            {
                d.dismiss();
            }
        });

        dialog.create();
        // show() displays the dialog and returns it, kept in deleteDialog.
        deleteDialog = dialog.show();
    }

    // dialogo con informacion de registro
    public void showRentalDetails(final RentedMachinery rental)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(false);
        dialog.setMessage(rental.summarize());

        dialog.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which)
            {
                d.dismiss();
            }
        });

        // Only records whose transferred flag is 0 get a Modificar button; transferred records can
        // only be viewed and closed.
        if (rental.getTransferred() == 0)
        dialog.setPositiveButton("Modificar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which)
            {
                d.dismiss();
                openEditor(rental.getId());
            }
        });

        dialog.create();
        editDialog = dialog.show();
    }

    // transfiere los registros al servidor
    public void saveRental(int id, String date)
    {
        // The SOAP method name is stored on the shared session rather than passed in the
        // parameters, so it is set before the task starts.
        session.setSoapMethod("SetMaquinariaRentada");
        String json = "";
        currentId = id;
        currentDate = date;

        // A positive id sends that one record; otherwise currentId becomes 0 and every pending
        // record of the date, converted by toIsoDate, is sent, with their ids kept in selectedIds
        // so the reply marks exactly those rows.
        if (id > 0) {
            json = database.getMaquinariaRentadaJson(id, "");
        }
        else {
            currentId = 0;
            selectedIds = database.getMaquinariaRentadaIdsPendientes(helper.toIsoDate(date));
            json = database.getMaquinariaRentadaJson(0, helper.toIsoDate(date));
        }

        // An empty payload means nothing to send, so no task starts and a message is shown
        // instead.
        if (!json.isEmpty()) {
            PropertyInfo[] parameters = new PropertyInfo[4];

            parameters[0] = new PropertyInfo();
            parameters[0].setName("JSonString");
            parameters[0].setValue(json);
            parameters[0].setType(String.class);

            parameters[1] = new PropertyInfo();
            parameters[1].setName("Usuario");
            parameters[1].setValue(session.getUserName());
            parameters[1].setType(String.class);

            parameters[2] = new PropertyInfo();
            parameters[2].setName("Identificacion");
            parameters[2].setValue(helper.md5(session.getPassword()));
            parameters[2].setType(String.class);

            parameters[3] = new PropertyInfo();
            parameters[3].setName("IdDispositivo");
            // The device id from getAndroidId travels with the user name and the md5 of the stored
            // password.
            parameters[3].setValue(helper.getAndroidId(context));
            parameters[3].setType(String.class);

            saveTask = new SaveRentalTask();
            saveTask.execute(parameters);
        }
        else
            helper.buildMessageDialog("No se encontraron registro o ya fueron transferidos.\nFavor de verificar", (Activity) context).show();
    }

    /**
     * Delegates the catalog check of field against catalog id_field to the database helper.
     */
    public boolean validateField(int id_field, EditText field)
    {
        return (database.isCatalogCodeValid(id_field, field));
    }

    /**
     * Returns the id the database insert produced.
     */
    public int insertRental(RentedMachinery rental)
    {
        return(database.insertMaquinariaRentada(rental));
    }

    public void updateRental(RentedMachinery rental)
    {
        database.updateMaquinariaRentada(rental);
    }

    public RentedMachinery findRental(int rentalId)
    {
        return (database.getMaquinariaRentadaById(rentalId));
    }

    // asyntask class
    private class LoadRentalsTask extends AsyncTask<String, Void, ArrayList>
    {
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... params)
        {
            // params[0] is the date string exactly as passed to loadRentals, without toIsoDate
            // conversion.
            return database.getMaquinariaRentadaByFecha(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList list)
        {
            super.onPostExecute(list);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            displayRentals(list);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(context, "Consultando...","Espere....", true, true);
        }
    }

    // Guarda y transfiere el registro
    private class SaveRentalTask extends AsyncTask<PropertyInfo, Void, String>
    {
        private ProgressDialog progressDialog;
        /**
         * Stays empty when the call throws, so onPostExecute also treats that case as a failed
         * transfer.
         */
        String result = "";

        @Override
        protected String doInBackground(PropertyInfo... params)
        {
            try {
                result = webService.callService(params);
            } catch (Exception ex) {
                Log.e("Task", String.valueOf(ex.getMessage()));
                // On a call failure the sent rows are reset to not transferred here; onPostExecute
                // then sees the empty result, resets them again and shows the no-response message.
                if (currentId > 0) {
                    database.setMaquinariaRentadaTransferido(0, currentId);
                }
                else {
                    database.setMaquinariaRentadaTransferidoByIds(0, selectedIds);
                }
                String error = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onCancelled(String response)
        {
            // AsyncTask's onCancelled(Result) calls onCancelled() by default, so the override
            // below resets the same rows again; writing 0 twice leaves the same state.
            super.onCancelled(response);
            if (currentId > 0) {
                database.setMaquinariaRentadaTransferido(0, currentId);
            }
            else {
                database.setMaquinariaRentadaTransferidoByIds(0, selectedIds);
            }
        }

        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            if (this.progressDialog.isShowing()) progressDialog.dismiss();

            if (!response.isEmpty()) {
                try {
                    jsonArray = new JSONArray(response);
                    jsonObject = jsonArray.getJSONObject(0);

                    // Only "Exito" equal to "0" counts as rejection; any other value marks the
                    // rows transferred and reloads the list for currentDate. The server's
                    // "Mensaje" is shown in both cases.
                    if (jsonObject.getString("Exito").equals("0")) {
                        if (currentId > 0) {
                            database.setMaquinariaRentadaTransferido(0, currentId);
                        }
                        else {
                            database.setMaquinariaRentadaTransferidoByIds(0, selectedIds);
                        }
                    }
                    else {
                        if (currentId > 0) {
                            database.setMaquinariaRentadaTransferido(1, currentId);
                        }
                        else {
                            database.setMaquinariaRentadaTransferidoByIds(1, selectedIds);
                        }
                        loadRentals(currentDate);
                    }

                    helper.buildMessageDialog(jsonObject.getString("Mensaje"), (Activity) context).show();
                } catch (JSONException ex) {
                    // A reply that is not the expected JSON array leaves the rows not transferred
                    // and is only logged, with no dialog.
                    if (currentId > 0) {
                        database.setMaquinariaRentadaTransferido(0, currentId);
                    }
                    else {
                        database.setMaquinariaRentadaTransferidoByIds(0, selectedIds);
                    }
                    Log.e("TSK", "JsonLabores", ex);
                }
            }
            else {
                if (currentId > 0) {
                    database.setMaquinariaRentadaTransferido(0, currentId);
                }
                else {
                    database.setMaquinariaRentadaTransferidoByIds(0, selectedIds);
                }
                helper.buildMessageDialog("No se obtuvo respuesta del servidor, favor de volver a intentar luego.", (Activity) context).show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Not cancelable by the user, unlike the load dialog.
            this.progressDialog = ProgressDialog.show(context,"Procesando Informacion","Espere...", true, false);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            if (currentId > 0) {
                database.setMaquinariaRentadaTransferido(0, currentId);
            }
            else {
                database.setMaquinariaRentadaTransferidoByIds(0, selectedIds);
            }
        }
    }
}
