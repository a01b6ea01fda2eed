package com.ralviria.laboresagricolas.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.ksoap2.serialization.PropertyInfo;

import com.ralviria.laboresagricolas.adapters.LaborAdapter;
import com.ralviria.laboresagricolas.adapters.ManoDeObraDetalleAdapter;
import com.ralviria.laboresagricolas.adapters.ManoDeObraResumenAdapter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Detail;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

/**
 * Clase que controla los detalles de las labores de mano de obra
 */

public class ManoDeObraPresenter {

    AppConfig session;
    SoapClient soapClient;
    Detail currentRecord;
    ArrayList<Detail> labores;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    AppUtils dialogs;
    Context context;
    SearchOnlineTask searchTask;
    int tipoConsulta;
    FilteredLoadTask filteredLoadTask;
    DocumentoCentroLoadTask documentoCentroTask;
    SaveLaboresTask saveTask;
    DocumentLoadTask documentLoadTask;
    AllLaboresLoadTask allLaboresTask;
    JSONArray jsonArray;
    JSONObject jsonObject;
    LaboresDbHelper database;
    String documento;

    ManoDeObraDetalleAdapter adapterByTrato;
    LaborAdapter adapterAll;
    ManoDeObraResumenAdapter adapterByCentro;

    /**
     * Constructor de la presentar, inicializa la conexion a la base de datos
     */
    public ManoDeObraPresenter(Context context) {
        session = AppConfig.getInstance();
        soapClient = new SoapClient();
        labores = new ArrayList<>();
        tipoConsulta = 1;
        documento = "";

        this.context = context;

        dialogs = new AppUtils();

        database = new LaboresDbHelper(context, null, null, 1);
    }


    public ManoDeObraPresenter(Context context, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout,
                             LaborAdapter laborAdapter) {
        session = AppConfig.getInstance();
        soapClient = new SoapClient();
        labores = new ArrayList<>();
        tipoConsulta = 1;
        documento = "";

        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = swipeRefreshLayout;
        this.adapterAll = laborAdapter;

        dialogs = new AppUtils();

        database = new LaboresDbHelper(context, null, null, 1);
    }

    public ManoDeObraPresenter(Context context, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout,
                             ManoDeObraDetalleAdapter detalleAdapter) {
        session = AppConfig.getInstance();
        soapClient = new SoapClient();
        labores = new ArrayList<>();
        tipoConsulta = 1;
        documento = "";

        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = swipeRefreshLayout;
        this.adapterByTrato = detalleAdapter;

        dialogs = new AppUtils();

        database = new LaboresDbHelper(context, null, null, 1);
    }

    public ManoDeObraPresenter(Context context, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout,
                             ManoDeObraResumenAdapter centroAdapter) {
        session = AppConfig.getInstance();
        soapClient = new SoapClient();
        labores = new ArrayList<>();
        tipoConsulta = 1;
        documento = "";

        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = swipeRefreshLayout;
        this.adapterByCentro = centroAdapter;

        dialogs = new AppUtils();

        database = new LaboresDbHelper(context, null, null, 1);
    }

    /**
     * Actualiza el adapter con los detalles de tratos obtenidos
     * @param centroDeCostoList Lista de detalles de los Tratos
     */
    private void showTratoResults(ArrayList<Detail> centroDeCostoList) {
        adapterByTrato.setItems(centroDeCostoList);
        recyclerView.setAdapter(adapterByTrato);

        if (centroDeCostoList.isEmpty())
            dialogs.showSnackbar("No se encontraron registros", (Activity) context);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Interpreta la respuesta en formato JSON obtenida del Web service
     * @param jsonResponse respuesta en string de la llamada al Web service
     */
    private void parseOnlineResponse(String jsonResponse) {
        //pasar la respuesta a formato Json
        try {
            labores = new ArrayList<>();
            jsonArray = new JSONArray(jsonResponse);

            if (jsonArray.getJSONObject(0).getString("Exito").equals("1")) {
                jsonObject = jsonArray.getJSONObject(0);

                //recorrer el arreglo json para crear los objetos y asignarle los items del json
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    //crear el objeto Labores con los parametros del json
                    currentRecord = new Detail();
                    currentRecord.setType(jsonObject.getInt("NumeroDeDocumento"));
                    currentRecord.setCode(jsonObject.getString("Fecha"));
                    currentRecord.setEmployeeCount(jsonObject.getInt("NumeroDeEmpleado"));
                    currentRecord.setName(jsonObject.getString("NumeroDeEmpleado"));
                    currentRecord.setTax(jsonObject.getString("Cantidad"));
                    currentRecord.setQuantity(jsonObject.getString("Cantidad"));
                    currentRecord.setSubtotal(jsonObject.getString("Area"));
                    currentRecord.setArea(jsonObject.getString("Area"));
                    currentRecord.setGross(jsonObject.getString("Horas"));
                    currentRecord.setHours(jsonObject.getString("Horas"));
                    currentRecord.setNet(jsonObject.getString("HorasExtras"));
                    currentRecord.setRate(jsonObject.getString("HorasExtras"));

                    if (tipoConsulta == 2)
                        currentRecord.setCategory(jsonObject.getString("CentroDeCosto"));
                    else if(tipoConsulta ==3) {
                        currentRecord.setDescription(jsonObject.getString("Trato"));
                        currentRecord.setId(jsonObject.getInt("Id"));
                    }
                    currentRecord.setTransferred(jsonObject.getInt("Transferido"));
                    currentRecord.setCount(jsonObject.getInt("Finalizado"));

                    labores.add(currentRecord);
                }

                //actualizar los datos en el adapter
                switch (tipoConsulta) {
                    case 2:
                        adapterAll.setItems(labores);
                        recyclerView.setAdapter(adapterAll);
                        break;
                    case 3:
                        adapterByTrato.setItems(labores);
                        recyclerView.setAdapter(adapterByTrato);
                        break;
                    default:
                        adapterByCentro.setItems(labores);
                        recyclerView.setAdapter(adapterByCentro);
                        break;
                }

                if (labores.isEmpty())
                    dialogs.showSnackbar("No se encontraron registros", (Activity) context);
                //desactivar el indicador de refresh
                refreshLayout.setRefreshing(false);
            } else {
                //mostrar el dialog con el mensaje de respuesta
                dialogs.buildMessageDialog(jsonArray.getJSONObject(0).getString("Mensaje"), ((Activity) context)).show();
            }

        } catch (JSONException exJson) {
            //excepcion de json
            exJson.printStackTrace();
            refreshLayout.setRefreshing(false);
            dialogs.buildErrorDialog(exJson.getMessage() + ".\nFavor de volver a intentar", ((Activity) context)).show();
        }
    }

    /**
     * Actualiza el adapter con los detalles de todas las labores
     * @param todos Lista de detalles de las labores
     */
    private void showAllResults(ArrayList<Detail> todos) {
        adapterAll.setItems(todos);
        recyclerView.setAdapter(adapterAll);

        if (todos.isEmpty())
            dialogs.showSnackbar("No se encontraron registros", (Activity) context);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Actualiza el adapter con los detalles de centro de costo
     * @param resumenTrabajadores Lista de detalles de los centro de costo
     */
    private void showCentroResults(ArrayList<Detail> resumenTrabajadores) {
        adapterByCentro.setItems(resumenTrabajadores);
        recyclerView.setAdapter(adapterByCentro);
        refreshLayout.setRefreshing(false);

        if (resumenTrabajadores.isEmpty()) dialogs.showSnackbar("No se encontraron registros", (Activity) context);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Actualiza el adapter con los detalles del resumen de centro de costo filtrado
     * @param resumenTrabajadores Lista de detalles de los centro de costo
     */
    private void showFilterResults(ArrayList<Detail> resumenTrabajadores) {
        adapterAll.setItems(resumenTrabajadores);
        recyclerView.setAdapter(adapterAll);

        if (resumenTrabajadores.isEmpty())
            dialogs.showSnackbar("No se encontraron registros", (Activity) context);

        refreshLayout.setRefreshing(false);
    }

    //-----------------------CLASES ASYNCTASK------------------------------------//

    /**
     * Aplica el filtrado de labores por empleado en un hilo de ejecucion
     */
    private class FilteredLoadTask extends AsyncTask<String, Void, ArrayList> {

        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... params) {
            String keyword = params[0];
            return database.getManoDeObraResumenByDocumento(keyword);
        }

        @Override
        protected void onPostExecute(ArrayList centroDeCostoList) {
            super.onPostExecute(centroDeCostoList);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            //cargar los datos en el adapter
            showFilterResults(centroDeCostoList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Consultando...","Espere....",true,true);
        }
    }

    /**
     * Aplica el filtrado de labores por documento y centro de costo en un hilo de ejecucion
     */
    private class DocumentoCentroLoadTask extends AsyncTask<String, Void, ArrayList> {

        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... params) {
            String numeroDeDocumento = params[0];
            String centroDeCosto = params[1];
            return database.getManoDeObraByDocumentoAndCentro(numeroDeDocumento, centroDeCosto);
        }

        @Override
        protected void onPostExecute(ArrayList centroDeCostoList) {
            super.onPostExecute(centroDeCostoList);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            //cargar los datos en el adapter
            showTratoResults(centroDeCostoList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Consultando...","Espere....",true,true);
        }
    }

    /**
     * Hace la llamada al Web service para obtener los datos y hace un hilo ejecucion en backgrounds
     */
    private class SearchOnlineTask extends AsyncTask<PropertyInfo, Void, String> {

        String response = "";
        private ProgressDialog progressDialog;
        private String message = "";

        @Override
        protected String doInBackground(PropertyInfo... params) {
            try {
                response = soapClient.callService(params);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("TSK", "Buscar Online", ex);
                message = String.valueOf(ex.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog.isShowing()) progressDialog.dismiss();

            if (!s.isEmpty()) parseOnlineResponse(s);
            else
                if (!message.isEmpty()) dialogs.buildErrorDialog(message + ".\nFavor de volver a intentar", ((Activity) context)).show();
                else
                    dialogs.showSnackbar("No se encontraron registros para la busqueda...", (Activity) context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Consultando...","Espere...",true,false);
        }
    }

    /**
     * Hace la llamada al Web service para guardar el objeto con los datos recabados y lo hace en un hilo de ejecucion
     */
    private class SaveLaboresTask extends AsyncTask<PropertyInfo, Void, String> {

        String result = "";
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(PropertyInfo... params) {
            try {
                database.setManoDeObraTransferido("1", documento);
                result = soapClient.callService(params);
            }
            catch (Exception ex) {
                database.setManoDeObraTransferido("0", documento);
                Log.e("Task", String.valueOf(ex.getMessage()));
                ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);

            database.setManoDeObraTransferido("0", documento);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog.isShowing()) progressDialog.dismiss();

            if (!s.isEmpty()) {
                try {
                    jsonArray = new JSONArray(s);
                    jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject.getString("Exito").equals("0")) {
                        database.setManoDeObraTransferido("0", documento);
                    } else {
                        database.setManoDeObraTransferido("1", documento);
                        loadAll();
                    }
                    dialogs.buildMessageDialog(
                            jsonObject.getString("Mensaje"), ((Activity) context)).show();
                } catch (JSONException ex) {
                    database.setManoDeObraTransferido("0", documento);
                    Log.e("TSK", "JsonLabores", ex);
                }

            } else {
                database.setManoDeObraTransferido("0", documento);
                dialogs.buildMessageDialog(
                        "No se obtuvo respuesta del servidor, favor de volver a intentar luego.", (Activity) context)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            database.setManoDeObraTransferido("0", documento);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Procesando Informacion","Espere...",true,false);
        }
    }

    /**
     * Obtiene el listado de todos los detalles de las labores por empleado y en un hilo de ejecucion
     */
    private class AllLaboresLoadTask extends AsyncTask<String, Void, ArrayList> {

        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList centroDeCostoList = database.getManoDeObraResumenAll();
            return centroDeCostoList;
        }

        @Override
        protected void onPostExecute(ArrayList centroDeCostoList) {
            super.onPostExecute(centroDeCostoList);

            if (progressDialog.isShowing()) progressDialog.dismiss();

            //cargar los datos en el adapter
            showCentroResults(centroDeCostoList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Consultando...","Espere....",true,true);
        }
    }

    /**
     * Obtiene los documentos del listado de labores y se hace en un hilo de ejecucion
     */
    private class DocumentLoadTask extends AsyncTask<String, Void, ArrayList> {

        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... params) {
            String paramDocumento = params[0];
            String paramEmpleado = params[1];
            ArrayList centroDeCostoList = database.getPendingCentrosDeCosto(paramDocumento, paramEmpleado);
            return centroDeCostoList;
        }

        @Override
        protected void onPostExecute(ArrayList centroDeCostoList) {
            super.onPostExecute(centroDeCostoList);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            //cargar los datos en el adapter
            showAllResults(centroDeCostoList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "Consultando...","Espere....",true,true);
        }
    }

    //---------------------------------- FIN ASYNCTASKS

    /**
     * Aplica el filtro de labores por empleado
     */
    public void loadFiltered(String keyword) {
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        filteredLoadTask = new FilteredLoadTask();
        filteredLoadTask.execute(keyword);
    }

    /**
     * Aplica el filtro de labores por documento y centro de costo
     */
    public void loadByDocumentoAndCentro(String documento, String centroDeCosto) {
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        documentoCentroTask = new DocumentoCentroLoadTask();
        documentoCentroTask.execute(documento,centroDeCosto);
    }

    /**
     * Buscar mediante un Web service los datos por documento segun el tipo de consulta
     *
     * @param usuario usuario de creacion
     * @param documento numero de documento
     * @param idTrato centro de costo
     * @param tipoConsulta tipo de consulta
     */
    public void searchOnline(String usuario, String documento, String idTrato, String tipoConsulta) {
        session.setSoapMethod("GetLaboresAgricolasManoDeObra");

        this.tipoConsulta = Integer.valueOf(tipoConsulta);

        // parametros del web service
        PropertyInfo pInfo1 = new PropertyInfo();
        pInfo1.setName("UsuarioCreacion");
        pInfo1.setValue(usuario);
        pInfo1.setType(String.class);

        PropertyInfo pInfo2 = new PropertyInfo();
        pInfo2.setName("NumeroDeDocumento");
        pInfo2.setValue(documento);
        pInfo2.setType(String.class);

        PropertyInfo pInfo3 = new PropertyInfo();
        pInfo3.setName("CentroDeCosto");
        pInfo3.setValue(idTrato);
        pInfo3.setType(String.class);

        PropertyInfo pInfo4 = new PropertyInfo();
        pInfo4.setName("TipoConsulta");
        pInfo4.setValue(tipoConsulta);
        pInfo4.setType(String.class);

        PropertyInfo pInfo5 = new PropertyInfo();
        pInfo5.setName("Usuario");
        pInfo5.setValue(session.getUserName());
        pInfo5.setType(String.class);

        PropertyInfo pInfo6 = new PropertyInfo();
        pInfo6.setName("Identificacion");
        pInfo6.setValue(dialogs.md5(session.getPassword()));
        pInfo6.setType(String.class);

        searchTask = new SearchOnlineTask();
        searchTask.execute(pInfo1, pInfo2, pInfo3, pInfo4,pInfo5,pInfo6);
    }

    /**
     * Carga el listado de labores por documento y se hace en un hilo de ejcucion
     */
    public void loadByDocument(String documento, String keyword) {
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        documentLoadTask = new DocumentLoadTask();
        documentLoadTask.execute(documento,keyword);
    }

    /**
     * Carga el listado de labores y se hace en un hilo de ejecucion
     */
    public void loadAll() {
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        allLaboresTask = new AllLaboresLoadTask();
        allLaboresTask.execute();
    }

    /**
     * Elimina de la base de datos local los registros de mano de obra indicados
     */
    public void deleteDocumento(String documento) {
        database.deleteLaborManoDeObra(documento);
    }

    /**
     * Guarda el detalle de labor del empleado por Web service y se hace en un hilo de ejecucion
     */
    public void saveLabores(String documento) {
        session.setSoapMethod("SetLaboresManoDeObra");

        String json = "";
        this.documento = documento;
        //obtiene el json con los record de labores en el documento
        json = database.getManoDeObraJsonByDocumento(documento);

        if (!json.isEmpty()) {
            //Crear las propiedades del SoapObject
            PropertyInfo pInfo = new PropertyInfo();
            pInfo.setName("JSonString");
            pInfo.setValue(json);
            pInfo.setType(String.class);

            PropertyInfo pInfo2 = new PropertyInfo();
            pInfo2.setName("Usuario");
            pInfo2.setValue(session.getUserName());
            pInfo2.setType(String.class);

            PropertyInfo pInfo3 = new PropertyInfo();
            pInfo3.setName("Identificacion");
            pInfo3.setValue(dialogs.md5(session.getPassword()));
            pInfo3.setType(String.class);

            PropertyInfo pInfo4 = new PropertyInfo();
            pInfo4.setName("IdDispositivo");
            pInfo4.setValue(dialogs.getAndroidId(context));
            pInfo4.setType(String.class);

            PropertyInfo[] params = new PropertyInfo[]{pInfo, pInfo2, pInfo3, pInfo4};
            saveTask = new SaveLaboresTask();
            System.out.println(params.toString());
            saveTask.execute(params);

        } else dialogs.buildMessageDialog("Para el documento (" + documento +
                "), no se encontraron registro o ya fueron transferidos.\nFavor de verificar",
                ((Activity) context)).show();
    }

    /**
     * Validar el texto del campo Asistencia
     */
    public boolean validateText(EditText txtEmpleado, String fecha) {
        return database.isAsistenciaValid(txtEmpleado, fecha);
    }

    /**
     * Valida el campo Centro de costo
     */
    public boolean validateCentroDeCosto(EditText txtCentroDeCosto) {
        return database.isCatalogCodeValid(3, txtCentroDeCosto);
    }

    /**
     * Valida la clave de labor
     */
    public boolean validateClaveDeLabor(EditText txtClaveDeLabor) {
        return database.isCatalogCodeValid(2, txtClaveDeLabor);
    }

    /**
     * Valida el numero de empleado
     */
    public boolean validateEmpleado(EditText txtEmpleado) { return database.isCatalogCodeValid(4,txtEmpleado); }

    /**
     * Valida el numero de documento de la labor
     */
    public boolean validateDocumentNumber(String documento) {
        return database.isManoDeObraFinalizada(documento);
    }

    /**
     * Revisa si el documento ya tiene labores transferidas
     */
    public boolean hasTransferido(String documento) {
        return database.hasTransferidoManoDeObra(documento);
    }

    /**
     * Valida el registro
     */
    public boolean validateRecord(String documento, String empleado, String trato, String claveDeLabor, String centroDeCosto) {
        return database.existsLaborManoDeObra(documento, empleado, trato, claveDeLabor, centroDeCosto);
    }

    /**
     * Valida el rango del centro de costo
     */
    public boolean validateRange(EditText txtCentroDeCosto, EditText txtClaveDeLabor) {
        return database.validateCentroDeCostoClave(txtCentroDeCosto, txtClaveDeLabor);
    }

    /**
     * Valida el trato con el codigo de catalogo 9
     */
    public boolean validateTrato(EditText txtTrato) {
        return database.isCatalogCodeValid(9, txtTrato);
    }

    /**
     * Valida si coicide el registro
     */
    public boolean validateMatch(EditText txtTrato, String claveDeLabor) {
        return database.isEficienciaValid(txtTrato, claveDeLabor);
    }

    /**
     * Guarda el registro de labor de mano de obra en la base de datos local
     */
    public int saveRecord(Detail record) {
        return database.insertLaborManoDeObra(record);
    }

    /**
     * Revisa si el empleado supera las horas diarias permitidas en el documento
     */
    public boolean exceedsDailyHours(String documento, String empleado, Double totalHoras) {
        return database.exceedsDailyHours(documento,empleado,totalHoras);
    }
}
