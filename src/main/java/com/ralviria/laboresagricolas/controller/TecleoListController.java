/*
 * Manages locally stored Haul records for a date: it lists them into a RecyclerView, confirms
 * deletions, opens the edit screen and uploads records to the SOAP method SetViajePalangana.
 * LoadListTask reads the date's records off the UI thread and hands them to showList, and both a
 * delete and a successful upload reload the list. sendRecords remembers the record id or pending
 * ids it sent, and the date filter. SaveRecordTask then uses that state to set the transferred
 * flag to 1 on success or 0 on any failure. The remaining public methods pass straight through to
 * LaboresDbHelper.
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

import org.ksoap2.serialization.PropertyInfo;

import com.ralviria.laboresagricolas.MactyViajePalanganaTecleo;
import com.ralviria.laboresagricolas.adapters.ViajePalanganaAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Haul;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TecleoListController {
    private Context context;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SoapClient service = new SoapClient();
    private AppConfig session = AppConfig.getInstance();
    private LaboresDbHelper database;
    /**
     * AppUtils is used here by composition for snackbars, dialogs, date conversion, hashing and
     * the device id.
     */
    private AppUtils messenger = new AppUtils();
    private JSONArray responseArray;
    private JSONObject responseObject;
    /**
     * Both dialogs are kept so the click handlers can close the dialog that opened them.
     */
    AlertDialog deleteDialog;
    AlertDialog editDialog;
    LoadListTask loadTask;
    SaveRecordTask saveTask;
    private ViajePalanganaAdapter adapter;
    /**
     * Upload target: a positive id means one record was sent, while 0 means the batch in
     * selectedIds was sent.
     */
    private int selectedId = 0;
    private ArrayList<Integer> selectedIds;
    /**
     * Date filter of the last upload, used to reload the list after a successful transfer.
     */
    private String currentFilter = "";

    /**
     * Database-only form. recyclerView, refreshLayout and adapter stay unset here, so loadList and
     * showList need the four-argument constructor.
     */
    public TecleoListController(Context context){
        this.context = context;
        this.database = new LaboresDbHelper(this.context,null,null,1);
    }

    public TecleoListController(Context context, RecyclerView recycler, SwipeRefreshLayout refresh, ViajePalanganaAdapter adapter){
        this.context = context;
        this.recyclerView = recycler;
        this.refreshLayout = refresh;
        this.adapter = adapter;
        this.database = new LaboresDbHelper(this.context,null,null,1);
    }

    /**
     * Runs after the user accepts the confirmation: deletes the row, closes deleteDialog and
     * reloads the same date so the list drops the record.
     */
    private void deleteRecord(int id,String date){
        this.database.deleteViaje(id);
        this.messenger.showSnackbar("Registro eliminado correctamente",context);
        this.deleteDialog.dismiss();
        this.loadList(date);
    }

    /**
     * Closes the detail dialog, opens the edit screen with the record id in the "id" extra and
     * finishes this activity.
     */
    private void openEditScreen(int id){
        Intent intent;

        this.editDialog.dismiss();
        intent = new Intent().setClass(this.context,MactyViajePalanganaTecleo.class);
        intent.putExtra("id",id);
        ((Activity) this.context).startActivity(intent);
        ((Activity) this.context).finish();
    }

    /**
     * Called on the UI thread by LoadListTask. It stops the pull-to-refresh spinner and reports an
     * empty result with a snackbar.
     */
    private void showList(ArrayList records){
        this.adapter.setItems(records);
        this.recyclerView.setAdapter(this.adapter);
        this.refreshLayout.setRefreshing(false);

        if(records.isEmpty()) {
            this.messenger.showSnackbar("No se encontraron registros", (Activity) context);
        }
    }

    /**
     * Queries the given date in the background; the result reaches showList.
     */
    public void loadList(String filterDate){

        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        this.loadTask = new LoadListTask();
        this.loadTask.execute(filterDate);

    }

    /**
     * Non-cancelable confirmation; the shown dialog is stored so that deleteRecord can close it.
     */
    public void confirmDelete(final int recordId, final String filterDate){
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this.context);
        builder.setCancelable(false);
        builder.setTitle("Mensaje Del Sistema");

        builder.setMessage("\u00bfEsta seguro de eliminar el registro seleccionado?.\nSi lo elimina ya no podra recuperar la informacion");

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteRecord(recordId, filterDate);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create();
        this.deleteDialog = builder.show();
    }

    /**
     * Shows the record summary. The "Modificar" button is added only when getTransferred() is 0,
     * so uploaded records can be viewed but not edited.
     */
    public void showDetailDialog(final Haul record){
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this.context);
        builder.setCancelable(false);

        builder.setMessage(record.summarize());
        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        if(record.getTransferred() == 0)
            builder.setPositiveButton("Modificar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openEditScreen(record.getId());
                }
            });

        builder.create();
        this.editDialog = builder.show();
    }

    /**
     * Uploads one record when recordId > 0, otherwise every pending record for filterDate,
     * converted by toIsoDate before both database queries. If the database returns empty JSON,
     * nothing is sent and a dialog says the records are missing or already transferred. Otherwise
     * four parameters go out: the JSON, the user name, the hashed password and the Android id.
     */
    public void sendRecords(int recordId,String filterDate){
        PropertyInfo serviceParams[];
        String jsonData = "";

        this.session.setSoapMethod("SetViajePalangana");
        this.currentFilter = filterDate;

        if(recordId > 0) {
            this.selectedId = recordId;
            jsonData = this.database.getViajesJson(recordId,"");
        }else{
            this.selectedId = 0;
            // The pending ids are captured next to the JSON so the same set can be flagged once
            // the reply arrives.
            this.selectedIds = this.database.getViajeIdsPendientes(this.messenger.toIsoDate(filterDate));
            jsonData = this.database.getViajesJson(0,this.messenger.toIsoDate(filterDate));
        }

        if(!jsonData.isEmpty()){
            serviceParams = new PropertyInfo[4];

            serviceParams[0] = new PropertyInfo();
            serviceParams[0].setName("JSonString");
            serviceParams[0].setValue(jsonData);
            serviceParams[0].setType(String.class);

            serviceParams[1] = new PropertyInfo();
            serviceParams[1].setName("Usuario");
            serviceParams[1].setValue(this.session.getUserName());
            serviceParams[1].setType(String.class);

            serviceParams[2] = new PropertyInfo();
            serviceParams[2].setName("Identificacion");
            serviceParams[2].setValue(this.messenger.md5(this.session.getPassword()));
            serviceParams[2].setType(String.class);

            serviceParams[3] = new PropertyInfo();
            serviceParams[3].setName("IdDispositivo");
            serviceParams[3].setValue(this.messenger.getAndroidId(this.context));
            serviceParams[3].setType(String.class);

            saveTask = new SaveRecordTask();
            saveTask.execute(serviceParams);
        }else{
            this.messenger.buildMessageDialog("No se encontraron registro o ya fueron transferidos.\nFavor de verificar",(Activity) this.context).show();
        }
    }

    public boolean validateField(int type, EditText input){
        return this.database.isCatalogCodeValid(type,input);
    }

    /**
     * True when LaboresDbHelper reports an upload entry for this record.
     */
    public boolean isTransferred(int recordId){
        return this.database.existsViajeEnvio(recordId);
    }

    public int insertRecord(Haul record){
        return this.database.insertViajePalangana(record);
    }

    public void updateRecord(Haul record){
        this.database.updateViajePalangana(record);
    }

    public Haul findRecord(int recordId){
        return this.database.getViajeById(recordId);
    }

    /**
     * Runs the date query off the UI thread behind a cancelable progress dialog.
     */
    private class LoadListTask extends AsyncTask<String,Void,ArrayList> {
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... filters) {
            return database.getViajePalanganaByFecha(filters[0]);
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);

            if(this.progressDialog.isShowing())
                this.progressDialog.dismiss();

            showList(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(context,"Consultando...","Espere....",true,true);
        }
    }

    /**
     * Uploads the prepared JSON. Every failure path sets the transferred flag of the sent record
     * or ids back to 0: a thrown call, a cancellation, an empty reply, unparseable JSON or an
     * "Exito" of "0". Only a non-"0" "Exito" sets the flag to 1 and reloads the list for
     * currentFilter.
     */
    private class SaveRecordTask extends AsyncTask<PropertyInfo,Void,String> {

        private ProgressDialog progressDialog;
        String result = "";

        @Override
        protected String doInBackground(PropertyInfo... params) {

            try{

                this.result = service.callService(params);

            }catch (Exception ex){
                // When the call throws, result stays "", so onPostExecute also resets the flag and
                // shows the no-response message.
                Log.e("Task",String.valueOf(ex.getMessage()));
                if(selectedId > 0)
                    database.setViajeTransferido(0,selectedId);
                else
                    database.setViajeTransferidoByIds(0,selectedIds);
                ex.getMessage();
            }

            return this.result;
        }

        @Override
        protected void onCancelled(String s) {
            // The base onCancelled(Result) calls onCancelled(), so a cancellation also runs the
            // reset below.
            super.onCancelled(s);

            if(selectedId > 0)
                database.setViajeTransferido(0,selectedId);
            else
                database.setViajeTransferidoByIds(0,selectedIds);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(this.progressDialog.isShowing())
                this.progressDialog.dismiss();

            if(!s.isEmpty()){
                try{
                    responseArray = new JSONArray(s);
                    responseObject = responseArray.getJSONObject(0);

                    // "0" means the server rejected the batch.
                    if(responseObject.getString("Exito").equals("0")){
                        if(selectedId > 0)
                            database.setViajeTransferido(0,selectedId);
                        else
                            database.setViajeTransferidoByIds(0,selectedIds);
                    }else{
                        //registros transferidos correctamente
                        if(selectedId > 0)
                            database.setViajeTransferido(1,selectedId);
                        else
                            database.setViajeTransferidoByIds(1,selectedIds);
                        //recargar la lista de registros
                        loadList(currentFilter);
                    }

                    // The server's message is shown for both outcomes of "Exito".
                    messenger.buildMessageDialog(responseObject.getString("Mensaje"),(Activity) context).show();

                }catch(JSONException ex){
                    if(selectedId > 0)
                        database.setViajeTransferido(0,selectedId);
                    else
                        database.setViajeTransferidoByIds(0,selectedIds);
                    Log.e("TSK","JsonLabores",ex);
                }
            }
            else{
                if(selectedId > 0)
                    database.setViajeTransferido(0,selectedId);
                else
                    database.setViajeTransferidoByIds(0,selectedIds);

                messenger.buildMessageDialog("No se obtuvo respuesta del servidor, favor de volver a intentar luego.",(Activity) context).show();

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if(selectedId > 0)
                database.setViajeTransferido(0,selectedId);
            else
                database.setViajeTransferidoByIds(0,selectedIds);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The final false makes this dialog non-cancelable while the upload runs.
            this.progressDialog = ProgressDialog.show(context,"Procesando Informacion","Espere...",true,false);
        }
    }
}
