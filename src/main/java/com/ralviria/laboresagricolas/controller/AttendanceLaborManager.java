/*
 * Keeps a day's attendance records in a local database, lists them by date, and sends one date's
 * records to a SOAP service. saveRecord and deleteRecord work on the database directly.
 * loadRecords reads rows on a background task and hands them to populateList on the UI thread.
 * submitLaboresForDate sets the SOAP method name on the shared AppConfig singleton, builds the
 * three call parameters from the day's JSON, and starts SubmitLaboresTask. That task marks the
 * date's records with "1" before the call and resets the mark to "0" on every failure path. The
 * context must be an Activity, because every dialog casts it to one.
 */
package com.ralviria.laboresagricolas.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.ksoap2.serialization.PropertyInfo;
import com.ralviria.laboresagricolas.adapters.AsistenciaAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Labor;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

public class AttendanceLaborManager extends AppUtils {
    /**
     * Process-wide singleton; submitLaboresForDate writes the SOAP method name into it, so the
     * name stays set for later callers.
     */
    AppConfig session = AppConfig.getInstance();
    Context context;
    LaboresDbHelper database;
    SoapClient service = new SoapClient();
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    AsistenciaAdapter adapter;
    SubmitLaboresTask submitTask;
    LoadRecordsTask loadTask;
    /**
     * Written by submitLaboresForDate and read by SubmitLaboresTask's callbacks, so it always
     * names the date of the latest submission.
     */
    String currentDate = "";
    JSONArray response;
    JSONObject row;


    /**
     * Leaves recyclerView, refreshLayout and adapter null, which suits saveRecord and
     * deleteRecord; loadRecords needs the other constructor.
     */
    public AttendanceLaborManager(Context context) {
        this.context = context;
        this.database = new LaboresDbHelper(context, null, null, 1);
    }


    public AttendanceLaborManager(Context context, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, AsistenciaAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        this.database = new LaboresDbHelper(context, null, null, 1);
    }


    /**
     * The duplicate check runs first, so a repeated code shows only the duplicate message even if
     * the code is also too long.
     */
    private boolean validateEmployeeCode(Labor labor) {
        if (database.existsAsistencia(labor.getEmployeeNumber(), labor.getDate())) {
            buildMessageDialog("El codigo de empleado ingresado ya existe en la asistencia del dia, favor de verifica.",(Activity) context).show();
            return false;
        }

        // Accepts codes of up to 7 characters; "1234567" passes, "12345678" is rejected with the
        // misread-code dialog and is not inserted.
        if (labor.getEmployeeNumber().length() <= 7) {
            return true;
        } else {
            buildMessageDialog("El codigo de empleado ingresado no es correcto o la lectura fue incorrecta, favor de verifica.",(Activity) context).show();
            return false;
        }
    }


    /**
     * Called from LoadRecordsTask.onPostExecute on the UI thread; it also stops the
     * pull-to-refresh spinner whether or not rows came back.
     */
    private void populateList(ArrayList items) {
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
        if (items.isEmpty()) {
            showSnackbar("No se encontraron registros", context);
        }
    }


    public void deleteRecord(String id) {
        database.deleteAsistenciaById(id);
        showSnackbar("Registro Eliminado Correctamente", context);
    }



    /**
     * Nothing is sent when the date has no records; the user gets a dialog naming the date
     * instead.
     */
    public void submitLaboresForDate(String date) {
        session.setSoapMethod("SetLaboresAgricolasAsistencia");
        currentDate = date;

        String jsonData = database.getAsistenciaPersonalJson(date);
        if (!jsonData.isEmpty()) {
            // Slot order and the names JSonString, Usuario and Identificacion form the request
            // passed to SoapClient.callService.
            PropertyInfo[] parameters = new PropertyInfo[3];

            PropertyInfo jsonLabores = new PropertyInfo();
            jsonLabores.setName("JSonString");
            jsonLabores.setValue(jsonData);
            jsonLabores.setType(String.class);
            parameters[0] = jsonLabores;

            PropertyInfo usuario = new PropertyInfo();
            usuario.setName("Usuario");
            usuario.setValue(session.getUserName());
            usuario.setType(String.class);
            parameters[1] = usuario;

            PropertyInfo pass = new PropertyInfo();
            pass.setName("Identificacion");
            // The password is sent as its md5 digest, not as plain text.
            pass.setValue(md5(session.getPassword()));
            pass.setType(String.class);
            parameters[2] = pass;

            submitTask = new SubmitLaboresTask();
            submitTask.execute(parameters);
        } else {
            buildMessageDialog("Para la fecha(" + date + "), no se encontraron registro.\nFavor de verificar",(Activity) context).show();
        }
    }



    public void saveRecord(Labor labor) {
        if (validateEmployeeCode(labor)) {
            database.insertAsistencia(labor);
            showSnackbar("Registro grabado correctamente", context);
        }
    }



    public void loadRecords(String date) {
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        loadTask = new LoadRecordsTask();
        loadTask.execute(date);
    }



    private class SubmitLaboresTask extends AsyncTask<PropertyInfo, Void, String> {
        String result = "";
        private ProgressDialog dialog;
        @Override
        protected String doInBackground(PropertyInfo... params) {
            try {
                // Flag the day's records as submitted; failure paths reset the flag to "0".
                database.setAsistenciaFinalizar("1", currentDate);
                // If the call throws, result keeps its initial empty value, and onPostExecute then
                // resets the mark to "0".
                result = service.callService(params);
            } catch (Exception e) {
                Log.e("Task", String.valueOf(e.getMessage()));
                e.getMessage();
            }
            return result;
        }
        @Override
        protected void onCancelled(String message) {
            super.onCancelled(message);
            database.setAsistenciaFinalizar("0", currentDate);
        }
        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            if (dialog.isShowing()) { dialog.dismiss(); }

            // An empty reply means the call failed or returned nothing, so the mark is reset and
            // no dialog is shown.
            if (!message.isEmpty()) {
                try {
                    response = new JSONArray(message);
                    row = response.getJSONObject(0);
                    // Only an Exito of "0" undoes the mark; any other value leaves the records
                    // marked "1". The server's Mensaje is shown either way.
                    if (row.getString("Exito").equals("0")) {
                        database.setAsistenciaFinalizar("0", currentDate);
                    }
                    buildMessageDialog(row.getString("Mensaje"),(Activity) context).show();
                    // Reloading after a parsed reply refreshes the list. This goes through
                    // recyclerView, so it needs the four-argument constructor.
                    loadRecords(currentDate);
                } catch (JSONException e) {
                    database.setAsistenciaFinalizar("0", currentDate);
                    Log.e("TSK", "JsonLabores", e);
                }
            } else {
                database.setAsistenciaFinalizar("0", currentDate);
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            database.setAsistenciaFinalizar("0", currentDate);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "Procesando Informacion", "Espere...", true, true);
        }
    }



    /**
     * The query runs off the UI thread. onPostExecute closes the progress dialog and then fills
     * the list.
     */
    private class LoadRecordsTask extends AsyncTask<String, Void, ArrayList> {
        private ProgressDialog dialog;
        @Override
        protected ArrayList doInBackground(String... params) {
            return database.getAsistenciaPersonalByFecha(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList items) {
            super.onPostExecute(items);
            if (dialog.isShowing()) { dialog.dismiss(); }
            populateList(items);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "Consultando...", "Espere....", true, true);
        }
    }


}
