/*
 * Downloads catalogs from a SOAP service into local tables and shows them in a RecyclerView.
 * startDownload sends the catalog id with the session's user name, password and a fresh token.
 * CatalogDownloadTask turns the reply into WorkRecord objects, replaces that catalog's table, and
 * then calls loadList with the same id to show the new rows. loadList runs CatalogListTask, which
 * picks a query from the code it is given. Codes that filter read filterCode, so setFilterCode
 * must be called before loadList for those codes.
 */
package com.ralviria.laboresagricolas.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

public class CatalogManager extends AppUtils {
    AppConfig session = AppConfig.getInstance();
    Context context;
    LaboresDbHelper database;
    SoapClient service = new SoapClient();
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    DatosAdapter adapter;
    JSONArray response;
    JSONObject row;
    CatalogDownloadTask downloadTask;
    CatalogListTask listTask;
    /**
     * Shared between setFilterCode and CatalogListTask; until it is set, filtered queries run with
     * the empty string.
     */
    String filterCode = "";


    public CatalogManager(Context context, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, DatosAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        this.database = new LaboresDbHelper(context, null, null, 1);
    }



    /**
     * Runs on the UI thread from CatalogListTask. An empty result opens a dialog asking the user
     * to download or enter data, rather than a snackbar.
     */
    private void populateList(ArrayList items) {
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
        if (items.isEmpty()) {
            buildMessageDialog("No se encontraron registros, favor de descargar o ingresar la infromacion",(Activity) context).show();
        }
    }


    /**
     * The four values go to fetchComboValues in this order: catalog id, user name, password,
     * token.
     */
    public void startDownload(String id) {
        downloadTask = new CatalogDownloadTask();
        downloadTask.execute(id, session.getUserName(), session.getPassword(), generateToken());
    }



    public String getDescriptionByCode(String code) {
        return database.getTipoLoteByClaveDeLabor(code);
    }



    /**
     * Takes effect on the next loadList call only; lists already shown are not requeried.
     */
    public void setFilterCode(String code) {
        filterCode = code;
    }



    /**
     * The type string doubles as a query selector and as a catalog id; see the switch in
     * CatalogListTask.
     */
    public void loadList(String type) {
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        listTask = new CatalogListTask();
        listTask.execute(type);
    }



    private class CatalogListTask extends AsyncTask<String, Void, ArrayList> {
        private ProgressDialog dialog;
        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList items;

            // Codes 90-99 select filtered queries; any other value is a catalog id.
            switch (params[0]) {
                case "90": items = database.getCentrosDeCostoPrefijos(); break;
                case "91": items = database.getCentrosDeCostoByPrefijo(filterCode); break;
                case "93": items = database.getLaborEficienciasByClave(filterCode); break;
                case "94": items = database.getAsistenciaCodigos(filterCode); break;
                case "95": items = database.getClavesDeLabor(); break;
                case "96": items = database.getCentrosDeCostoByTipoLote(filterCode); break;
                case "97": items = database.getDestinosByOrigen(filterCode); break;
                case "98": items = database.getTiposServicioByFacturacion(filterCode); break;
                case "99": items = database.getTransportistasByMaquinaria(filterCode); break;
                // The value is parsed as an integer here, so a non-numeric type throws on the
                // background thread.
                default: items = database.getCatalogItems(Integer.valueOf(params[0])); break;
            }

            return items;
        }
        @Override
        protected void onPostExecute(ArrayList items){
            super.onPostExecute(items);
            populateList(items);
            // populateList runs before the progress dialog is dismissed, so an empty-list dialog
            // can open while the progress dialog is still showing.
            if (dialog.isShowing()) { dialog.dismiss(); }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "Consultando...", "Espere....", true, true);
        }
    }



    /**
     * type is remembered so onPostExecute can reload the same catalog after a successful download.
     */
    private class CatalogDownloadTask extends AsyncTask<String, Void, String> {
        String result = "";
        private ProgressDialog dialog;
        private String error = "";
        private String type = "";
        @Override
        protected String doInBackground(String... params) {
            try {
                type = params[0];
                result = service.fetchComboValues(params[0], params[1], params[2], params[3]);
                // An empty reply skips parsing and leaves the table as it was; onPostExecute then
                // reports that there was nothing to import.
                if (!result.isEmpty()) {
                    WorkRecord wk;
                    ArrayList<WorkRecord> records = new ArrayList<>();
                    response = new JSONArray(result);
                    for (int i = 0; i < response.length(); i++) {
                        row = response.getJSONObject(i);
                        wk = new WorkRecord();
                        wk.setCode(row.getString("Codigo"));
                        wk.setName(row.getString("Descripcion"));
                        // Catalog 2 adds TipoDeLote as the unit. Catalog 3 adds TipoDeLote and
                        // Area. Catalog 6 adds Transportista as the status, 13 adds Origen as the
                        // category, and 16 adds TipoFacturacion as the type. Any other id keeps
                        // only Codigo and Descripcion.
                        if (type.equals("2")) {
                            wk.setUnit(row.getString("TipoDeLote"));
                        } else if (type.equals("3")) {
                            wk.setUnit(row.getString("TipoDeLote"));
                            wk.setDescription(row.getString("Area"));
                        } else if (type.equals("6")) {
                            wk.setStatus(row.getString("Transportista"));
                        } else if (type.equals("13")) {
                            wk.setCategory(row.getString("Origen"));
                        } else if (type.equals("16")) {
                            wk.setType(row.getString("TipoFacturacion"));
                        }
                        records.add(wk);
                    }
                    // The table is replaced only once every row of the reply was read.
                    database.clearCatalogTable(Integer.valueOf(type));
                    for (WorkRecord record : records)
                        database.insertCatalogItem(record, Integer.valueOf(type));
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

            if (!message.isEmpty()) {
                showSnackbar("Registros actualizados correctamente...", context);
                loadList(type);
            } else {
                AlertDialog dialog;
                // error is non-empty only when an exception was caught. Otherwise the empty result
                // simply means the service sent nothing.
                if (!error.isEmpty()) {
                    dialog = buildMessageDialog(error + ".\nFavor de volver a intentar",(Activity) context);
                } else {
                    dialog = buildMessageDialog("No se encontraron registros para importar...",(Activity) context);
                }
                dialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument makes this dialog non-cancelable, unlike the list dialog, so the
            // user cannot dismiss it while the table is being rewritten.
            dialog = ProgressDialog.show(context, "Descargando Informacion", "En Proceso Espere...", true, false);
        }
    }


}
