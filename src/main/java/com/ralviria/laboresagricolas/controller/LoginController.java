/*
 * Drives sign-in and account editing against a SOAP service, and keeps the signed-in account in
 * the "Usuario" SharedPreferences file. fetchUser sends the credentials held in the shared
 * AppConfig session through GetUserTask. onUserFetched stores the returned profile, then
 * registerDeviceToken sends the device id and Firebase token through RegisterTokenTask, whose
 * callback opens one of two main screens. saveUser takes its own path through SaveUserTask and
 * onUserSaved, ending on the login screen. Each request sets its method name on the session before
 * its task starts, and every callback parses into the same responseArray and responseObject
 * fields.
 */
package com.ralviria.laboresagricolas.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import org.ksoap2.serialization.PropertyInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralviria.laboresagricolas.MactyLaboresManoDeObra;
import com.ralviria.laboresagricolas.MactyLaboresMaquinaria;
import com.ralviria.laboresagricolas.MactyLogin;
import com.ralviria.laboresagricolas.model.AppSettings;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController extends AppUtils {
    /**
     * Must be an Activity, because dialogs, the ANDROID_ID lookup and finish() all cast it.
     */
    Context context;
    SoapClient service = new SoapClient();
    /**
     * Shared singleton holding the employee name and password used by every request, plus the SOAP
     * method name that is set before each call.
     */
    AppConfig session = AppConfig.getInstance();
    SharedPreferences prefs;
    SettingsStore settings;
    /**
     * Reused by every response handler; each callback overwrites this and responseObject with the
     * first element of the reply array.
     */
    JSONArray responseArray;
    JSONObject responseObject;
    /**
     * Each task field holds the most recent task for its request; a new instance is made per call
     * because an AsyncTask can only be executed once.
     */
    GetUserTask fetchTask;
    SaveUserTask saveTask;
    RegisterTokenTask tokenTask;

    public LoginController(Context context){
        this.context = context;
        // Mode 0 is MODE_PRIVATE; the same file is written by saveUserPrefs, blanked by
        // clearUserPrefs and read by loadUser.
        this.prefs = context.getSharedPreferences("Usuario",0);
        this.settings = new SettingsStore(context);
    }

    /**
     * Second login step, called only from onUserFetched after the profile is saved, that registers
     * this device and app token against the employee. The role comes from the freshly fetched
     * profile, while the user and password come from the session. The five parameters go in the
     * order device, token, user, hashed password, role.
     */
    private void registerDeviceToken(AppSettings userData){
        PropertyInfo serviceParams[];
        PropertyInfo deviceParam = new PropertyInfo();
        PropertyInfo appParam = new PropertyInfo();
        PropertyInfo userParam = new PropertyInfo();
        PropertyInfo passParam = new PropertyInfo();
        PropertyInfo roleParam = new PropertyInfo();
        String appToken = "";
        // ANDROID_ID is the per-device identifier from Settings.Secure, sent as "Dispositivo".
        String deviceId = Settings.Secure.getString(((Activity) this.context).getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        this.session.setSoapMethod("SetEmpleadoToken");

        appToken =  FirebaseInstanceId.getInstance().getToken();
        deviceParam.setName("Dispositivo");
        deviceParam.setValue(deviceId);
        deviceParam.setType(String.class);

        appParam.setName("AppToken");
        appParam.setValue(appToken);
        appParam.setType(String.class);

        userParam.setName("Usuario");
        userParam.setValue(this.session.getUserName());
        userParam.setType(String.class);

        passParam.setName("Identificacion");
        // The password is sent only as its digest from AppUtils.md5, the same way the other
        // requests in this class send it.
        passParam.setValue(md5(this.session.getPassword()));
        passParam.setType(String.class);

        roleParam.setName("IdRol");
        roleParam.setValue(userData.getRoleId());
        roleParam.setType(String.class);

        serviceParams = new PropertyInfo[]{deviceParam,appParam,userParam,passParam,roleParam};
        this.tokenTask = new RegisterTokenTask();
        this.tokenTask.execute(serviceParams);
    }

    /**
     * Handles the GetUsuario reply, a JSON array whose first object carries "Exito": "0" means
     * rejection and any other value means success. On success the profile fields are copied into a
     * new AppSettings with remember set, written to preferences, and token registration begins. On
     * rejection the server's "Mensaje" is shown. A missing key or a malformed body falls into the
     * JSONException branch, which shows an error dialog instead.
     */
    private void onUserFetched(String response){
        AlertDialog alert;
        AppSettings userData;

        try{
            this.responseArray = new JSONArray(response);
            this.responseObject = this.responseArray.getJSONObject(0);

            if(!this.responseObject.getString("Exito").equals("0")){
                //obtencion de informacion de cuenta recibida correctamente
                userData = new AppSettings();
                userData.setUserId(this.responseObject.getString("idUsuario"));
                userData.setUserName(this.responseObject.getString("Usuario"));
                userData.setInitials(this.responseObject.getString("Iniciales"));
                userData.setName(this.responseObject.getString("Nombre"));
                userData.setDescription(this.responseObject.getString("Descripcion"));
                userData.setRoleId(this.responseObject.getString("idRol"));
                userData.setEmail(this.responseObject.getString("CorreoElectronico"));
                userData.setPhone(this.responseObject.getString("Telefono"));
                //creacionn de usuario en la aplicacion
                userData.setRemember(true);

                // Saving before registerDeviceToken means the account stays stored even if token
                // registration later fails.
                this.saveUserPrefs(userData);
                this.registerDeviceToken(userData);
            }else{
                //ERROR: Usuario no validado
                alert = buildMessageDialog(this.responseObject.getString("Mensaje"), (Activity) this.context);
                alert.show();
            }

        }catch (JSONException ex){
            ex.printStackTrace();
            alert = buildErrorDialog(ex.getMessage(), (Activity) this.context);
            alert.show();
        }

    }

    /**
     * Opens the login screen and finishes the current activity so that Back does not return to it.
     */
    private void goToLogin(){
        Intent intent;

        intent = new Intent().setClass(this.context, MactyLogin.class);
        this.context.startActivity(intent);
        ((Activity) this.context).finish();
    }

    /**
     * Picks the landing screen: when settings.checkId accepts "1" the MactyLaboresMaquinaria
     * screen opens, otherwise MactyLaboresManoDeObra does. The current activity is finished either
     * way.
     */
    private void goToMainScreen(){
        Intent intent;

        if(this.settings.checkId("1"))
            intent = new Intent().setClass(this.context,MactyLaboresMaquinaria.class);
        else
            intent = new Intent().setClass(this.context,MactyLaboresManoDeObra.class);

        this.context.startActivity(intent);
        ((Activity) this.context).finish();
    }

    /**
     * Handles the SetUsuario reply. The server's "Mensaje" is always shown, and the app moves to
     * the login screen only when "Exito" is not "0", so a rejected save leaves the user where they
     * are.
     */
    private void onUserSaved(String response){
        AlertDialog alert;

        try{

            this.responseArray = new JSONArray(response);
            this.responseObject = this.responseArray.getJSONObject(0);

            alert = buildMessageDialog(this.responseObject.getString("Mensaje"), (Activity) this.context);
            alert.show();

            if(!this.responseObject.getString("Exito").equals("0")){
                this.goToLogin();
            }

        }catch (JSONException ex){
            ex.printStackTrace();
            alert = buildErrorDialog(ex.getMessage(), (Activity) this.context);
            alert.show();
        }
    }

    /**
     * Final login step: shows the server message as a snackbar and opens the main screen whatever
     * "Exito" holds. Only a reply that cannot be parsed stops here with an error dialog.
     */
    private void onTokenRegistered(String response){
        AlertDialog alert;

        try{
            this.responseArray = new JSONArray(response);
            this.responseObject = this.responseArray.getJSONObject(0);

            showSnackbar(responseObject.getString("Mensaje"),this.context);

            this.goToMainScreen();

        }catch (JSONException ex){
            ex.printStackTrace();
            alert = buildErrorDialog(ex.getMessage(), (Activity) this.context);
            alert.show();
        }
    }

    /**
     * Writes the fetched profile plus the session's employee name and password under the keys
     * loadUser reads back. commit() writes synchronously, so the values are stored before token
     * registration starts.
     */
    private void saveUserPrefs(AppSettings userData){
        SharedPreferences.Editor editor;

        try{
            editor = this.prefs.edit();
            editor.putString("idUsuario",userData.getUserId());
            editor.putString("usuario",userData.getUserName());
            // "empleado" and "identificacion" come from the session, not from the server reply.
            editor.putString("empleado",this.session.getUserName());
            editor.putString("identificacion",this.session.getPassword());
            editor.putString("iniciales",userData.getInitials());
            editor.putString("nombre",userData.getName());
            editor.putString("descripcion",userData.getDescription());
            editor.putString("idRol",userData.getRoleId());
            editor.putString("correo",userData.getEmail());
            editor.putString("telefono",userData.getPhone());
            editor.putBoolean("recordar",userData.isRemember());
            editor.commit();
        }catch(Exception ex){
            ex.printStackTrace();
            buildErrorDialog(ex.getMessage(), (Activity) this.context).show();
        }
    }

    /**
     * Blanks the stored profile strings and sets "recordar" to false, so a later loadUser yields
     * empty values for these keys.
     */
    public void clearUserPrefs(){
        SharedPreferences.Editor editor;

        try {
            editor = this.prefs.edit();
            editor.putString("idUsuario","");
            editor.putString("usuario","");
            editor.putString("empleado","");
            editor.putString("iniciales","");
            editor.putString("nombre","");
            editor.putString("descripcion","");
            editor.putString("idRol","");
            editor.putString("correo","");
            editor.putString("telefono","");
            editor.putBoolean("recordar",false);
            editor.commit();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sends the edited profile to SetUsuario; the reply is handled by onUserSaved. Profile fields
     * come from userData, but the employee number and hashed password come from the session, so a
     * login or loadUser must have filled the session first.
     */
    public void saveUser(AppSettings userData){
        PropertyInfo serviceParams[];
        PropertyInfo userIdParam = new PropertyInfo();
        PropertyInfo userParam = new PropertyInfo();
        PropertyInfo nameParam = new PropertyInfo();
        PropertyInfo descriptionParam = new PropertyInfo();
        PropertyInfo passParam = new PropertyInfo();
        PropertyInfo employeeParam = new PropertyInfo();
        PropertyInfo emailParam = new PropertyInfo();
        PropertyInfo phoneParam = new PropertyInfo();

        this.session.setSoapMethod("SetUsuario");

        userIdParam.setName("IdUsuario");
        userIdParam.setValue(userData.getUserId());
        userIdParam.setType(String.class);

        userParam.setName("Usuario");
        userParam.setValue(userData.getUserName());
        userParam.setType(String.class);

        nameParam.setName("Nombre");
        nameParam.setValue(userData.getName());
        nameParam.setType(String.class);

        descriptionParam.setName("Descripcion");
        descriptionParam.setValue(userData.getDescription());
        descriptionParam.setType(String.class);

        passParam.setName("Contrasenia");
        passParam.setValue(md5(this.session.getPassword()));
        passParam.setType(String.class);

        employeeParam.setName("NumeroDeEmpleado");
        employeeParam.setValue(this.session.getUserName());
        employeeParam.setType(String.class);

        emailParam.setName("CorreoElectronico");
        emailParam.setValue(userData.getEmail());
        emailParam.setType(String.class);

        phoneParam.setName("Telefono");
        phoneParam.setValue(userData.getPhone());
        phoneParam.setType(String.class);

        serviceParams = new PropertyInfo[]{userIdParam,userParam,nameParam,descriptionParam,passParam,employeeParam,emailParam,phoneParam};
        this.saveTask = new SaveUserTask();
        this.saveTask.execute(serviceParams);
    }

    /**
     * First login step: queries GetUsuario with the session's user name, the hashed password and
     * the fixed module code "LAB".
     */
    public void fetchUser(AppSettings userData){
        PropertyInfo serviceParams[];
        PropertyInfo userParam = new PropertyInfo();
        PropertyInfo passParam = new PropertyInfo();
        PropertyInfo moduleParam = new PropertyInfo();

        this.session.setSoapMethod("GetUsuario");

        userParam.setName("Usuario");
        userParam.setValue(this.session.getUserName());
        userParam.setType(String.class);

        passParam.setName("Identificacion");
        passParam.setValue(md5(this.session.getPassword()));
        passParam.setType(String.class);

        moduleParam.setName("Modulo");
        moduleParam.setValue("LAB");
        moduleParam.setType(String.class);

        serviceParams = new PropertyInfo[]{userParam,passParam,moduleParam};
        this.fetchTask = new GetUserTask();
        this.fetchTask.execute(serviceParams);
    }

    /**
     * Rebuilds an AppSettings from preferences, defaulting each string to "" and "recordar" to
     * false when absent. It also restores the session's user name and password, so later requests
     * send the remembered credentials. A read error shows an error dialog and returns whatever
     * fields were filled.
     */
    public AppSettings loadUser(){
        AppSettings userData = new AppSettings();

        try {
            userData.setUserId(prefs.getString("idUsuario",""));
            userData.setUserName(prefs.getString("usuario",""));
            this.session.setUserName(prefs.getString("empleado",""));
            this.session.setPassword(prefs.getString("identificacion",""));
            userData.setInitials(prefs.getString("iniciales",""));
            userData.setName(prefs.getString("nombre",""));
            userData.setDescription(prefs.getString("descripcion",""));
            userData.setRoleId(prefs.getString("idRol",""));
            userData.setEmail(prefs.getString("correo",""));
            userData.setPhone(prefs.getString("telefono",""));
            userData.setRemember(prefs.getBoolean("recordar",false));
        }catch(Exception ex){
            ex.printStackTrace();
            buildErrorDialog(ex.getMessage(), (Activity) this.context).show();
        }

        return userData;
    }

    /**
     * Runs GetUsuario off the UI thread. When the call throws, doInBackground returns the initial
     * "" and records the exception text. onPostExecute then treats a recorded error as a server
     * failure, and an empty reply without one as an unregistered user.
     */
    private class GetUserTask extends AsyncTask<PropertyInfo,Void,String> {
        private String result = "";
        private String errorMessage = "";
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(PropertyInfo... params) {
            try{
                this.result = service.callService(params);
            }catch (Exception ex){
                Log.e("Task",String.valueOf(ex.getMessage()));
                this.errorMessage = String.valueOf(ex.getMessage());
            }

            return this.result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The dialog is created cancelable, so the user may already have closed it.
            if(this.progressDialog.isShowing())
                this.progressDialog.dismiss();
            if(!response.isEmpty()){
                onUserFetched(response);
            }
            else{
                if(!this.errorMessage.isEmpty())
                    buildMessageDialog("No se encontro respuesta del servidor, favor de verificar nuevamente...", (Activity) context).show();
                else
                    buildMessageDialog("El usuario ingresado no esta registrado para esta aplicacion, favor de verificar", (Activity) context).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The two true arguments make the dialog indeterminate and cancelable.
            progressDialog = ProgressDialog.show(context,"Consultando","Espere...",true,true);
        }
    }

    /**
     * Same pattern for SetEmpleadoToken; on an empty result, a recorded exception text is shown
     * with a request to try again.
     */
    private class RegisterTokenTask extends AsyncTask<PropertyInfo,Void,String> {
        private String result = "";
        private String errorMessage = "";
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(PropertyInfo... params) {
            try{
                this.result = service.callService(params);
            }catch (Exception ex){
                Log.e("Task",String.valueOf(ex.getMessage()));
                this.errorMessage = String.valueOf(ex.getMessage());
            }

            return this.result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(this.progressDialog.isShowing())
                this.progressDialog.dismiss();
            if(!response.isEmpty()){
                onTokenRegistered(response);
            }
            else{
                if(!this.errorMessage.isEmpty())
                    buildMessageDialog(this.errorMessage + ".\nFavor de volver a intentar", (Activity) context).show();
                else
                    buildMessageDialog("Ocurrio un problema con el servidor, favor de volver a intentar", (Activity) context).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context,"Consultando","Espere...",true,true);
        }
    }

    /**
     * Same pattern for SetUsuario; a recorded exception message is shown as is, and an empty reply
     * without one gets a generic server error.
     */
    private class SaveUserTask extends AsyncTask<PropertyInfo,Void,String> {
        private String result = "";
        private String errorMessage = "";
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(PropertyInfo... params) {
            try{
                this.result = service.callService(params);
            }catch (Exception ex){
                Log.e("Task",String.valueOf(ex.getMessage()));
                this.errorMessage = String.valueOf(ex.getMessage());
            }

            return this.result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(this.progressDialog.isShowing())
                this.progressDialog.dismiss();
            if(!response.isEmpty()){
                onUserSaved(response);
            }
            else{
                if(!this.errorMessage.isEmpty())
                    buildMessageDialog(this.errorMessage, (Activity) context).show();
                else
                    buildMessageDialog("Ocurrio un problema con el servidor, favor de volver a intentar", (Activity) context).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context,"Procesando Informacion","Espere...",true,true);
        }
    }
}
