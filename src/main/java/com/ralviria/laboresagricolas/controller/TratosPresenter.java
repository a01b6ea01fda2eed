/*
 * Manages efficiency records by labor code: it lists them from the local LaboresDbHelper database,
 * adds, updates, deletes and looks them up, and replaces the stored set with rows downloaded from
 * a SOAP service. The load and the import both run as AsyncTasks, with a progress dialog opened
 * before the background work and dismissed after it. The import writes to the database in the
 * background, then parses the same reply again on the UI thread to choose its message. Dialogs
 * cast the context to Activity, so it must be one.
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

import com.ralviria.laboresagricolas.adapters.EficienciaAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Transport;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

public class TratosPresenter extends AppUtils {
    EficienciaAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    AppConfig session=AppConfig.getInstance();
    SoapClient api=new SoapClient();
    JSONArray resultArray;
    JSONObject currentRecord;

    LoadTratosTask loadTask;
    ImportTask importTask;

    Context context;
    LaboresDbHelper database;

    /**
     * Only this constructor sets the views that loadTratos and displayList use.
     */
    public TratosPresenter(Context context, RecyclerView rv, SwipeRefreshLayout refreshLayout, EficienciaAdapter rvAdapter) {
        this.context=context;
        this.recyclerView=rv;
        this.refreshLayout=refreshLayout;
        this.adapter=rvAdapter;

        database=new LaboresDbHelper(this.context,null,null,1);
    }

    public TratosPresenter(Context context) {
        this.context=context;

        database=new LaboresDbHelper(this.context,null,null,1);
    }

    /**
     * Called on the UI thread after a load; an empty list prompts the user to download data.
     */
    private void displayList(ArrayList tratos){
        adapter.setItems(tratos);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
        if (tratos.isEmpty()){
            showSnackbar("No se encontraron registros, favor de descargar infromacion",(Activity)context);
        }
    }

    public void loadTratos(){
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        loadTask=new LoadTratosTask();
        loadTask.execute();
    }

    /**
     * Passes the id as the third argument with the other two empty; the import uses the same call
     * with all three empty.
     */
    public void deleteTrato(String id){
        database.deleteLaborEficiencias("","",id);
    }

    /**
     * Checks whether any stored record for claveDeLabor has a code equal to trato. The items are
     * cast to WorkRecord, so the helper's list must hold that type, and an empty list gives false.
     */
    public boolean existsTrato(String trato,String claveDeLabor){
        for (Object item : database.getLaborEficienciasByClave(claveDeLabor)) {
            if (((WorkRecord) item).getCode().equals(trato)) return true;
        }
        return false;
    }

    public void addTrato(Transport labor){
        database.insertLaborEficiencia(labor);
    }

    public void updateTrato(Transport labor){
        database.updateLaborEficiencia(labor);
    }

    /**
     * Downloads the efficiency rows for the session user, with the password sent as its md5 hash.
     * The method name goes through the shared AppConfig instance because callService receives only
     * the parameters.
     */
    public void importTratos(){
        session.setSoapMethod("GetEficienciasTratosClaveDeLabor");
        PropertyInfo[] params=new PropertyInfo[2];
        params[0]=new PropertyInfo(); params[0].setName("Usuario");
                                      params[0].setValue(session.getUserName());
                                      params[0].setType(String.class);
        params[1]=new PropertyInfo(); params[1].setName("Identificacion");
                                      params[1].setValue(md5(session.getPassword()));
                                      params[1].setType(String.class);

        importTask=new ImportTask();
        importTask.execute(params);
    }

    /**
     * Fetches, parses and stores the rows in doInBackground, so the database writes stay off the
     * UI thread; onPostExecute only shows the success or error message.
     */
    private class ImportTask extends AsyncTask<PropertyInfo,Void,String> {
        private ProgressDialog progressDialog;
        String response="";
        private String errorMessage="";

        @Override
        protected String doInBackground(PropertyInfo... params) {
            try {
                response=api.callService(params);

                if (!response.isEmpty()){
                    resultArray=new JSONArray(response);
                    // Only the first element's Exito is checked; when it is not 1 the database is
                    // left untouched, and the reply is passed on so that onPostExecute shows its
                    // Mensaje.
                    if (resultArray.getJSONObject(0).getString("Exito").equals("1")){
                        ArrayList<Transport> labors=new ArrayList<>();
                        for (int i=0;i<resultArray.length();i++){
                            currentRecord=resultArray.getJSONObject(i);
                            Transport labor=new Transport();
                            labor.setName(currentRecord.getString("Trato"));
                            labor.setDescription(currentRecord.getString("Descripcion"));
                            labor.setCode(currentRecord.getString("ClaveDeLabor"));
                            labor.setQuantity(currentRecord.getInt("Manual"));

                            labors.add(labor);
                        }
                        // The stored efficiencies are replaced only once every row of the reply was read.
                        database.deleteLaborEficiencias("","","");
                        for (Transport labor : labors) addTrato(labor);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TSK","Actualizar",e);
                errorMessage=String.valueOf(e.getMessage());
                // Clearing response sends onPostExecute to the error branch, even when the call
                // itself worked and only parsing or storing failed.
                response="";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (!response.isEmpty()){
                try {
                    // The reply is parsed a second time because doInBackground returns only the
                    // raw string.
                    resultArray=new JSONArray(response);
                    if (resultArray.getJSONObject(0).getString("Exito").equals("1")){
                        showSnackbar("Registros actualizados correctamente...",context);
                    }else{
                        buildMessageDialog(resultArray.getJSONObject(0).getString("Mensaje"),(Activity)context).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                if (!errorMessage.isEmpty()){
                    buildErrorDialog(errorMessage+".\nFavor de volver a intentar",(Activity)context).show();
                }else{
                    showSnackbar("No se encontraron registros para importar...",(Activity)context);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Consultando...", "Espere...", true,false);
        }
    }

    /**
     * Reads every stored efficiency record; the execute arguments are not used.
     */
    private class LoadTratosTask extends AsyncTask<String,Void,ArrayList> {
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... params) {
            return database.getLaborEficiencias();
        }

        @Override
        protected void onPostExecute(ArrayList tratos) {
            super.onPostExecute(tratos);
            // The dialog is cancelable, so the user may already have dismissed it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            displayList(tratos);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Consultando...", "Espere....", true,true);
        }
    }
}
