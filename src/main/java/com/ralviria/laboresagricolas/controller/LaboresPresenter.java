/*
 * Shows records in a RecyclerView, reading them either from the local LaboresDbHelper database or
 * from a SOAP web service, and saves or deletes single records locally. Loading and searching each
 * run a fresh AsyncTask that opens a progress dialog in onPreExecute, does the database read or
 * service call in doInBackground, and fills the list and stops the refresh indicator in
 * onPostExecute on the UI thread. The context is cast to Activity for every dialog and snackbar,
 * so it must be an Activity. resultArray and currentRecord keep the most recently parsed reply.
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

import com.ralviria.laboresagricolas.adapters.TiempoPerdidoAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Worker;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

public class LaboresPresenter extends AppUtils {
    Context context;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    TiempoPerdidoAdapter adapter;
    LoadLaboresTask loadTask;
    SearchLaboresTask searchTask;
    LaboresDbHelper database;
    SoapClient api=new SoapClient();
    AppConfig session=AppConfig.getInstance();
    JSONArray resultArray;
    JSONObject currentRecord;

    /**
     * Document number handed from loadLabores to LoadLaboresTask, which reads this field instead
     * of its execute arguments; it starts empty.
     */
    String filter="";

    /**
     * Only this constructor sets the list, refresh layout and adapter that loading, searching and
     * display use; the context-only constructor suits deleteLabor and saveLabor.
     */
    public LaboresPresenter(Context context, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, TiempoPerdidoAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;

        database=new LaboresDbHelper(this.context,null,null,1);
    }

    public LaboresPresenter(Context context) {
        this.context = context;

        database=new LaboresDbHelper(this.context,null,null,1);
    }

    /**
     * Runs on the UI thread from LoadLaboresTask: replaces the adapter's items, reattaches the
     * adapter and stops the swipe-refresh spinner.
     */
    private void displayLabores(ArrayList labores){
        adapter.setItems(labores);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Turns a JSON array reply into Worker objects and shows them, with success read from the
     * first element only: for [{"Exito":"1",...},{"Exito":"1",...}] both elements become Workers,
     * while for [{"Exito":"0","Mensaje":"m"}] the list is left as it is and m is shown in a
     * dialog.
     */
    private void parseLabores(String response){
        try {
            ArrayList<Worker> labores=new ArrayList<>();
            resultArray=new JSONArray(response);
            if (resultArray.getJSONObject(0).getString("Exito").equals("1")){
                currentRecord=resultArray.getJSONObject(0);
                // The loop starts again at index 0, so the element that carried the success flag
                // is also turned into a record.
                for (int i=0;i<resultArray.length();i++){
                    currentRecord=resultArray.getJSONObject(i);
                    Worker labor=new Worker();
                    labor.setId(currentRecord.getInt("Id"));
                    labor.setDocumentNumber(currentRecord.getInt("NumeroDeDocumento"));
                    // IdLaborAgricolaMaquinaria feeds both the sort order and, a few lines down,
                    // the type.
                    labor.setSortOrder(currentRecord.getInt("IdLaborAgricolaMaquinaria"));
                    labor.setWorkOrder(currentRecord.getInt("OrdenDeTrabajoMaquinaria"));
                    labor.setCode(currentRecord.getString("IdMaquina"));
                    labor.setName(currentRecord.getString("ClaveTiempoPerdido"));
                    labor.setType(currentRecord.getInt("IdLaborAgricolaMaquinaria"));
                    labor.setStartTime(currentRecord.getString("HoraInicial"));
                    labor.setEndTime(currentRecord.getString("HoraFinal"));
                    labor.setHours(currentRecord.getString("Horas"));
                    labor.setServerId(currentRecord.getInt("Id"));
                    labor.setTransferred(currentRecord.getInt("Transferido"));

                    labores.add(labor);
                }

                adapter.setItems(labores);
                recyclerView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);

                if (labores.isEmpty()){
                    showSnackbar("No se encontraron registros",(Activity)context);
                }

                refreshLayout.setRefreshing(false);
            }else{
                buildMessageDialog(resultArray.getJSONObject(0).getString("Mensaje"),(Activity)context).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
            buildErrorDialog(e.getMessage()+".\nFavor de volver a intentar",(Activity)context).show();
        }
    }

    /**
     * The filter is stored before the task starts because the task reads the field, not an
     * argument; a new task is created on each call because an AsyncTask instance can be executed
     * only once.
     */
    public void loadLabores(String documentNumber){
        this.filter=documentNumber;
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        loadTask=new LoadLaboresTask();
        loadTask.execute();
    }

    /**
     * Queries the service by document number and labor code, with the other filters sent empty and
     * TipoConsulta fixed. callService receives only the parameters, so the method name is set on
     * the shared AppConfig instance before the task starts. Credentials come from the session, and
     * the password is sent as its md5 hash.
     */
    public void searchOnline(String query, String laborCode){
        session.setSoapMethod("GetLaboresAgricolasMaquinaira");
        PropertyInfo[] params=new PropertyInfo[8];
        params[0]=new PropertyInfo();params[0].setName("IdUsuario");
                                     params[0].setValue("");
                                     params[0].setType(String.class);
        params[1]=new PropertyInfo();params[1].setName("NumeroDeDocumento");
                                     params[1].setValue(query);
                                     params[1].setType(String.class);
        params[2]=new PropertyInfo();params[2].setName("CentroDeCosto");
                                     params[2].setValue("");
                                     params[2].setType(String.class);
        params[3]=new PropertyInfo();params[3].setName("IdMaquina");
                                     params[3].setValue("");
                                     params[3].setType(String.class);
        params[4]=new PropertyInfo();params[4].setName("IdLabor");
                                     params[4].setValue(laborCode);
                                     params[4].setType(String.class);
        params[5]=new PropertyInfo();params[5].setName("TipoConsulta");
                                     params[5].setValue("5");
                                     params[5].setType(String.class);
        params[6]=new PropertyInfo();params[6].setName("Usuario");
                                     params[6].setValue(session.getUserName());
                                     params[6].setType(String.class);
        params[7]=new PropertyInfo();params[7].setName("Identificacion");
                                     params[7].setValue(md5(session.getPassword()));
                                     params[7].setType(String.class);

        searchTask=new SearchLaboresTask();
        searchTask.execute(params);
    }

    /**
     * Removes the row from the local database only; the displayed list is not refreshed here.
     */
    public void deleteLabor(int laborId){
        database.deleteLaborTiempoPerdido(laborId);
    }

    /**
     * An id of 0 marks a record not yet stored: it is inserted and the id returned by the insert
     * is written back into the same Worker, so saving that object again updates it rather than
     * inserting a second row. In both branches a confirmation dialog follows.
     */
    public void saveLabor(Worker work){
        String message="";
        Activity activity;

        if (work.getId()==0){
            work.setId(database.insertLaborTiempoPerdido(work));
            message="Registro grabado correctamente";
            activity=(Activity)context;
        }else{
            database.updateLaborTiempoPerdido(work);
            message="Registro modificado correctamente";
            activity=(Activity)context;
        }

        buildMessageDialog(message,activity).show();
    }

    /**
     * Calls the service off the UI thread and hands the raw reply to parseLabores. A failed call
     * leaves response empty and records the exception message, which onPostExecute uses to choose
     * between an error dialog and a no-results snackbar.
     */
    private class SearchLaboresTask extends AsyncTask<PropertyInfo,Void,String> {

        private ProgressDialog progressDialog;
        String response="";
        private String errorMessage="";

        @Override
        protected String doInBackground(PropertyInfo... params) {
            try {
                response=api.callService(params);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TSK","Buscar Online",e);
                // String.valueOf turns a null message into the text "null", so the isEmpty check
                // in onPostExecute does not meet a null.
                errorMessage=String.valueOf(e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if(!response.isEmpty()){
                parseLabores(response);
            }else{
                if (!errorMessage.isEmpty()){
                    buildErrorDialog(errorMessage+".\nFavor de volver a intentar",(Activity)context).show();
                }else{
                    showSnackbar("No se encontraron registros para la busqueda...",(Activity)context);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits for the reply.
            progressDialog = ProgressDialog.show(context, "Consultando...", "Espere...", true,false);
        }

    }

    /**
     * Reads the locally stored records that match filter; the execute arguments are not used.
     */
    private class LoadLaboresTask extends AsyncTask<String,Void,ArrayList> {

        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... params) {
            return database.getLaborTiempoPerdidoByLabor(filter);
        }

        @Override
        protected void onPostExecute(ArrayList labores) {
            super.onPostExecute(labores);
            // The load dialog is cancelable, so the user may already have dismissed it before the
            // task finishes.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            displayLabores(labores);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable with back, unlike the search dialog; dismissing it does not stop the
            // task.
            progressDialog = ProgressDialog.show(context, "Consultando...", "Espere....", true,true);
        }

    }
}
