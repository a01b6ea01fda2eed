/*
 * Refreshes three master tables from the SOAP service: labor keys (id 2), cost centers (id 3) and
 * efficiencies (id 111). After each successful refresh, saveMaster records today's date for that
 * table. isMastersUpdated asks the database whether a refresh record exists for today's date.
 * showUpdateDialog gives the user a blocking prompt whose only button runs updateAllMasters.
 * updateAllMasters starts three independent async tasks with no ordering between them. Each task
 * stores its own rows and reports its own outcome, so one failing does not stop the others. The
 * tasks share the response and row fields and the database helper.
 */
package com.ralviria.laboresagricolas.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.ksoap2.serialization.PropertyInfo;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.CatalogItem;
import com.ralviria.laboresagricolas.model.Transport;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

public class MasterDataSync {
    private Context context;
    private AppUtils dialogs;
    private SoapClient soapClient;
    private LaboresDbHelper database;
    /**
     * The same singleton the other controllers use; fetchEfficiencies overwrites its SOAP method
     * name.
     */
    private AppConfig appConfig = AppConfig.getInstance();
    private JSONArray response;
    private JSONObject row;
    /**
     * Rebuilt on every saveMaster call; holds the id, table code and date of the latest refresh
     * record.
     */
    private CatalogItem masterUpdate;

    /**
     * Two instances of the same task class, one per catalog id, so each download keeps its own
     * type and error.
     */
    LaborComboFetchTask laborKeysTask;
    LaborComboFetchTask centersTask;
    EfficiencyFetchTask efficiencyTask;



    /**
     * The context must be an Activity, because dialogs cast it when showing messages.
     */
    public MasterDataSync(Context context) {
        this.context = context;
        this.dialogs = new AppUtils();
        this.soapClient = new SoapClient();
        this.database = new LaboresDbHelper(context, null, null, 1);
    }



    /**
     * The method name is set on the shared config before the task starts, so the call made by
     * EfficiencyFetchTask uses it.
     */
    private void fetchEfficiencies() {
        appConfig.setSoapMethod("GetEficienciasTratosClaveDeLabor");
        PropertyInfo[] parameters = new PropertyInfo[2];

        PropertyInfo usuario = new PropertyInfo();
        usuario.setName("Usuario");
        usuario.setValue(appConfig.getUserName());
        usuario.setType(String.class);
        parameters[0] = usuario;

        PropertyInfo pass = new PropertyInfo();
        pass.setName("Identificacion");
        // The password travels as its md5 digest, as in attendance submission, while the combo
        // downloads pass it unchanged.
        pass.setValue(dialogs.md5(appConfig.getPassword()));
        pass.setType(String.class);
        parameters[1] = pass;

        efficiencyTask = new EfficiencyFetchTask();
        efficiencyTask.execute(parameters);
    }




    // Records the date on which the given master table was last refreshed.
    private int saveMaster(int id) {
        masterUpdate = new CatalogItem();
        masterUpdate.setId(id);
        // Ids 2, 3 and 111 get a table code. Any other id leaves the code unset but still inserts
        // a record with today's date.
        switch (id) {
            case 2:
                masterUpdate.setCode("ClaveDeLabor");
                break;
            case 3:
                masterUpdate.setCode("CentroDeCosto");
                break;
            case 111:
                masterUpdate.setCode("Eficiencias");
                break;
        }
        masterUpdate.setDate(dialogs.getCurrentDate());
        // Returns whatever insertActualizacionMaestro returns; none of the callers here check the
        // value.
        return database.insertActualizacionMaestro(masterUpdate);
    }



    /**
     * The three executes are issued back to back. Each task opens its own progress dialog and ends
     * with its own snackbar or error dialog.
     */
    public void updateAllMasters() {
        laborKeysTask = new LaborComboFetchTask();
        laborKeysTask.execute("2", appConfig.getUserName(), appConfig.getPassword(), dialogs.generateToken());

        centersTask = new LaborComboFetchTask();
        centersTask.execute("3", appConfig.getUserName(), appConfig.getPassword(), dialogs.generateToken());

        fetchEfficiencies();
    }



    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
        // Non-cancelable with a single positive button, so the prompt can only be closed by
        // starting the update.
        builder.setCancelable(false);
        builder.setTitle("ACTUALIZAR MAESTROS");
        builder.setMessage("Los maestros Finca-Lote, Claves de Labor y Eficiencias Trato Calve de Labor no estan actualizados a la fecha.\nSe deben de actualizar todos los dias antes de hacer las labores");
        builder.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateAllMasters();
            }
        });
        builder.show();
    }




    /**
     * Compares against the same getCurrentDate value that saveMaster stores, so a refresh made
     * today makes this return true.
     */
    public boolean isMastersUpdated() {
        return database.existsActualizacionMaestro(dialogs.getCurrentDate());
    }



    private class EfficiencyFetchTask extends AsyncTask<PropertyInfo, Void, String> {
        String result = "";
        private ProgressDialog dialog;
        private String error = "";
        @Override
        protected String doInBackground(PropertyInfo... params) {
            try {
                result = soapClient.callService(params);
                if (!result.isEmpty()) {
                    response = new JSONArray(result);
                    // Only the first object's Exito is checked. If it is not "1", nothing is
                    // stored, no date is recorded, and onPostExecute shows that object's Mensaje.
                    if (response.getJSONObject(0).getString("Exito").equals("1")) {
                        ArrayList<Transport> efficiencies = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            row = response.getJSONObject(i);
                            Transport efficiency = new Transport();
                            efficiency.setName(row.getString("Trato"));
                            efficiency.setDescription(row.getString("Descripcion"));
                            efficiency.setCode(row.getString("ClaveDeLabor"));
                            // Manual is read as an int; a non-numeric value throws and abandons
                            // the whole refresh before anything is deleted.
                            efficiency.setQuantity(row.getInt("Manual"));
                            efficiencies.add(efficiency);
                        }
                        // The stored efficiencies are replaced only once every row of the reply was read.
                        database.deleteLaborEficiencias("", "", "");
                        for (Transport efficiency : efficiencies)
                            database.insertLaborEficiencia(efficiency);
                        // The refresh date is recorded only after the rows are inserted, so a
                        // failed parse never marks the efficiencies as current.
                        saveMaster(111);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TSK", "Actualizar", e);
                error = String.valueOf(e.getMessage());
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            if (dialog.isShowing()) { dialog.dismiss(); }

            if (!message.isEmpty()) {
                try {
                    // Parses the field result again, which holds the same text as message. A
                    // JSONException here is only printed, and no dialog appears.
                    response = new JSONArray(result);
                    if (response.getJSONObject(0).getString("Exito").equals("1")) {
                        dialogs.showSnackbar("Registros actualizados correctamente...", context);
                    } else {
                        dialogs.buildMessageDialog(response.getJSONObject(0).getString("Mensaje"),(Activity) context).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A caught exception shows an error dialog. A plain empty reply shows only a
                // snackbar, unlike the combo task, which uses a dialog for both.
                if (!error.isEmpty()) {
                    dialogs.buildErrorDialog(error + ".\nFavor de volver a intentar",(Activity) context).show();
                } else {
                    dialogs.showSnackbar("No se encontraron registros para importar...",(Activity) context);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "Consultando...", "Espere...", true, false);
        }
    }




    /**
     * Same download-and-replace flow as CatalogManager's download task, limited to catalogs 2 and
     * 3. It also records the refresh date and does not reload any list.
     */
    private class LaborComboFetchTask extends AsyncTask<String, Void, String> {
        String result = "";
        private ProgressDialog dialog;
        private String error = "";
        private String type = "";
        @Override
        protected String doInBackground(String... params) {
            try {
                type = params[0];
                result = soapClient.fetchComboValues(params[0], params[1], params[2], params[3]);
                if (!result.isEmpty()) {
                    WorkRecord wk;
                    ArrayList<WorkRecord> records = new ArrayList<>();
                    response = new JSONArray(result);
                    for (int i = 0; i < response.length(); i++) {
                        row = response.getJSONObject(i);
                        wk = new WorkRecord();
                        wk.setCode(row.getString("Codigo"));
                        wk.setName(row.getString("Descripcion"));
                        // Catalog 2 adds TipoDeLote as the unit; catalog 3 adds TipoDeLote and
                        // Area. Any other id stores only code and name.
                        if (type.equals("2")) {
                            wk.setUnit(row.getString("TipoDeLote"));
                        } else if (type.equals("3")) {
                            wk.setUnit(row.getString("TipoDeLote"));
                            wk.setDescription(row.getString("Area"));
                        }
                        records.add(wk);
                    }
                    // The table is replaced only once every row of the reply was read.
                    database.clearCatalogTable(Integer.valueOf(type));
                    for (WorkRecord record : records)
                        database.insertCatalogItem(record, Integer.valueOf(type));
                    // Runs after the insert loop finishes, so the master date is saved only when
                    // the whole reply was parsed and stored.
                    saveMaster(Integer.valueOf(type));
                }
            } catch (Exception e) {
                Log.e("TSK", "ComboLabor", e);
                error = String.valueOf(e.getMessage());
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            if (dialog.isShowing()) { dialog.dismiss(); }

            // Success here means only that the reply was non-empty; a reply of "[]" clears the
            // table and still records today's date.
            if (!message.isEmpty()) {
                dialogs.showSnackbar("Registros actualizados correctamente...", context);
            } else {
                AlertDialog dialog;
                if (!error.isEmpty()) {
                    dialog = dialogs.buildMessageDialog(error + ".\nFavor de volver a intentar",(Activity) context);
                } else {
                    dialog = dialogs.buildMessageDialog("No se encontraron registros para importar...",(Activity) context);
                }
                dialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the dialog stays up until the download finishes and onPostExecute
            // dismisses it.
            dialog = ProgressDialog.show(context, "Descargando Informacion", "En Proceso Espere...", true, false);
        }
    }


}
