/*
 * Keeps the context of one machinery labor document, tracks the device position and checks each
 * saved labor with the server before storing it. The document number, line id, flags and date come
 * from the launching intent. They are read before the first fragment and the bottom tabs are
 * built, because every tab fragment is created from those fields. Device coordinates are kept as
 * strings, starting at "0". They are fed by the fused location client once it connects in onStart,
 * or by a network-provider fallback when no cached fix exists. When MachineryLaborFragment reports
 * a save, onSave stamps the document number and the current coordinates on the Workday.
 * ValidateLaborTask then sends it as JSON to GetValidaciones off the UI thread, and on a passing
 * reply it stores the labor locally and moves to the lost time tab.
 */
package com.ralviria.laboresagricolas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralviria.laboresagricolas.controller.LaborMaquinariaPresenter;
import com.ralviria.laboresagricolas.controller.LoginController;
import com.ralviria.laboresagricolas.maquinaria.LostTimeFragment;
import com.ralviria.laboresagricolas.maquinaria.MachineryLaborFragment;
import com.ralviria.laboresagricolas.maquinaria.MaquinariaPersonalFragment;
import com.ralviria.laboresagricolas.model.AppSettings;
import com.ralviria.laboresagricolas.model.Workday;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Activity to capture a machinery labor, validate it against the server and
 * attach the device location to it.
 */
public class MactyLaboresMaquinariaTecleo extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener,
        MachineryLaborFragment.LaborSaveListener
{

    /**
     * Besides building message dialogs, this helper supplies the current date and the
     * date-prefixed code that loadLabor and onSave turn into a document number.
     */
    AppUtils dialogHelper = new AppUtils();
    /**
     * loadLabor replaces this with the stored user. onSave reads its phone, so it relies on
     * loadLabor having run first.
     */
    AppSettings profile = new AppSettings();

    Intent intent;
    /**
     * Filled from the intent extras, and 0 when absent. A 0 document number stays 0 until onSave
     * assigns the derived number, and later tab switches pass the new value to their fragments.
     */
    int documentNumber = 0;
    int lineId = 0;
    int transferred = 0;
    int copy = 0;
    /**
     * Null when the intent carries no "fecha". For an existing line, onSave copies this value into
     * the workday.
     */
    String date;
    boolean online = false;
    /*-------------- CONTROLLERS */
    SoapClient remoteService = new SoapClient();
    AppConfig appConfig = AppConfig.getInstance();
    LoginController sessionManager;
    /**
     * Written by the fused callback, by the network listener and by updateCoordinates, so
     * whichever reports last wins. A null fix passed to updateCoordinates puts both back to "0".
     */
    private String latitude = "0";
    private String longitude = "0";
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private Location lastLocation;
    LocationManager locationManager;
    // Escuchador de Eventos del LocationManager
    private final LocationListener locationListener = new LocationListener() {
        // Fallback registered by requestNetworkLocationUpdates. It only overwrites the two
        // coordinate strings and never sets lastLocation.
        public void onLocationChanged(Location location) {

            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());

        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /*--------------------DATA STORAGE -------------------*/
    LaborMaquinariaPresenter laborStore;
    /*--------------------END DATA STORAGE -------------------*/
    /*-------------- SERVER COMM and JSON ---------------*/
    // Workday object containing a job before remote service call
    Workday labor;
    /**
     * Reused both to build the request in buildLaborJson and to parse the reply in onPostExecute,
     * so after a round trip they hold the server reply.
     */
    JSONArray responseArray;
    JSONObject responseObject;
    ValidateLaborTask validationTask;
    /*--------------END SERVER COMM and JSON ---------------*/

    private void setupBottomNavigation() {
        // Each selection builds a new fragment from the current field values, so a documentNumber
        // or lineId changed by onSave is picked up on the next switch. Any item other than the two
        // named tabs falls through to MachineryLaborFragment, the only one that also receives copy
        // and date.
        BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);

        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Fragment selectedFragment = null;

                        switch (item.getItemId()) {
                            case R.id.nav_TiempoPerdido:
                                selectedFragment = LostTimeFragment.newInstance(
                                        documentNumber, lineId, transferred, online);
                                break;

                            case R.id.nav_Personal:
                                selectedFragment = MaquinariaPersonalFragment.newInstance(
                                        documentNumber, lineId, transferred, online);
                                break;

                            default:
                                selectedFragment = MachineryLaborFragment.newInstance(
                                        documentNumber, lineId, transferred, copy, date, online);
                                break;

                        }
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, selectedFragment);
                        fragmentTransaction.commit();
                        return true;
                    }
                });
    }

    /// GOOGLE SERVICES
    /////////Location Listeners///////////////////////////
    private boolean ensureLocationEnabled() {
        // Needs locationManager to be set already. The second check runs while the settings dialog
        // is still open, so a disabled state returns false and the caller gives up for this round.
        if (!isLocationEnabled()) {
            showLocationDisabledDialog();
        }

        return isLocationEnabled();
    }

    private void showIncompleteProfileDialog() {
        // The dialog cannot be dismissed by back or outside taps. Its only button leaves for the
        // main menu.
        android.support.v7.app.AlertDialog.Builder dialog =
                new android.support.v7.app.AlertDialog.Builder(getWindow().getDecorView().getRootView().getContext());
        dialog.setCancelable(false);
        dialog.setTitle("Perfil Incompelto");
        dialog.setMessage("Los datos del perfil obtenidos estan incompleto.\nFavor de completarlos en la opcion del Perfil del menu principal.");
        dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goToMainMenu();
            }
        });
        dialog.show();
    }

    private void loadLabor() {
        // The number derived for a new document is only displayed here. documentNumber itself
        // stays 0, so the fragment committed below is still built with 0.
        sessionManager = new LoginController(this);
        profile = sessionManager.loadUser();
        laborStore = new LaborMaquinariaPresenter(this);
        if (profile.getPhone().isEmpty()) {
            showIncompleteProfileDialog();
        } else {
            if (documentNumber == 0) {
                // The phone number must be at least four characters here; a shorter non-empty value
                // throws. For "ABC1234" the code is "1234".
                String code = profile.getPhone().substring(profile.getPhone().length() - 4);
                // The date-prefixed text must parse as an int, or Integer.valueOf throws
                // NumberFormatException.
                int docNum = Integer.valueOf(dialogHelper.prefixWithDateCode(code,dialogHelper.getCurrentDate()));
                ((TextView) findViewById(R.id.lblNumeroDeDocumento)).setText(String.valueOf(docNum));
            } else {
                ((TextView) findViewById(R.id.lblNumeroDeDocumento)).setText(String.valueOf(documentNumber));
            }

        }
        // Runs in both branches, so the labor form sits under the incomplete-profile dialog as
        // well.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, MachineryLaborFragment.newInstance(
                documentNumber, lineId, transferred, copy, date, online));
        fragmentTransaction.commit();
    }

    private void readIntentExtras() {
        // Missing keys read as 0, false or null. With no extras at all, the field defaults remain.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.lineId = extras.getInt("id");
            this.documentNumber = extras.getInt("numeroDeDocumento");
            this.transferred = extras.getInt("transferido");
            this.copy = extras.getInt("copiar");
            this.date = extras.getString("fecha");
            this.online = extras.getBoolean("onLine");
        }
    }

    @SuppressLint("RestrictedApi")
    public void setupLocationClient() {
        // The client is built only once. enableAutoManage ties it to this activity. The request is
        // rebuilt on each call: 1000 ms interval, 500 ms fastest and high accuracy. onStart,
        // onResume, onPause and onStop all dereference apiClient, so this must run in onCreate.
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            builder.enableAutoManage(this, this /* OnConnectionFailedListener */);
            apiClient = builder.build();
        }
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(500L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * With fine permission, this reads the cached fused fix, which can be null when none exists
     * yet. Without it, the permission is requested with code 1, and a later grant reaches
     * refreshLocation through onRequestPermissionsResult.
     */
    private void fetchLastLocation() {

        if (hasFineLocationPermission()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } else {
            requestLocationPermission();
        }

    }

    private void requestNetworkLocationUpdates() {
        // Assigned before ensureLocationEnabled because isLocationEnabled queries it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!ensureLocationEnabled()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Asks for at most one network fix every 20000 ms or every 10 m moved. onPause and onStop
        // remove the listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 10,
                locationListener);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each MachineryLaborFragment attached, including those created by tab switches, gets this
        // activity as its save listener. That is how onSave is reached.
        if (fragment instanceof MachineryLaborFragment) {
            ((MachineryLaborFragment) fragment).setSaveListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The main menu is started and this activity finished before the default back handling
        // runs.
        goToMainMenu();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_labores_maquinaria_tecleo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Labor Agricola");
        // Extras must be read before loadLabor and setupBottomNavigation, which build fragments
        // from them. setupLocationClient must run before onStart connects the client.
        readIntentExtras();
        loadLabor();
        setupBottomNavigation();
        setupLocationClient();

    }

    @Override
    public void onLocationChanged(Location location) {

        Log.d("LocChang", String.format("Nueva ubicación: (%s, %s)", location.getLatitude(),
                location.getLongitude()));
        // Fused updates keep lastLocation current, so a later refreshLocation can use it directly.
        lastLocation = location;
        updateCoordinates(location);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            goToMainMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fused updates are only stopped when connected. onResume restarts them under the same
        // condition. The network listener is registered again only through refreshLocation.
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 1 is the one used by requestLocationPermission and checkLocationPermission. A grant
        // retries the location lookup, and any other code is ignored.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshLocation();

                }
                return;
            }
        }
    }

    private void requestLocationPermission() {
        // Once a rationale is due after a denial, nothing is requested and the location stays at
        // its last value.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    private boolean hasFineLocationPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void showLocationDisabledDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Enable Location");
        builder.setMessage("Su ubicación esta desactivada.\npor favor active su ubicación usa esta app");
        builder.setPositiveButton("Configuración de ubicación", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
            }
        });
        builder.show();
    }

    private void refreshLocation() {
        // Trace without permission: fetchLastLocation asks for it and leaves lastLocation
        // unchanged. If it is still null, requestNetworkLocationUpdates returns at its own
        // permission check.
        fetchLastLocation();
        if (lastLocation != null) {
            updateCoordinates(lastLocation);
        } else {
            requestNetworkLocationUpdates();
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    private void startLocationUpdates() {
        if (hasFineLocationPermission()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,
                    this);
        } else {
            requestLocationPermission();
        }

    }

    private boolean isLocationEnabled() {
        // True when either the GPS or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A missing permission is requested once; after a denial, when a rationale is due, it is not
     * asked for again.
     */
    private void checkLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

// If the permission is not granted, request it.

        if (permissionState != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale
                (this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);

        }
    }

    /**
     * A fix at latitude 19.5 and longitude -99.1 becomes "19.5" and "-99.1" through
     * String.valueOf.
     */
    private void updateCoordinates(Location location) {
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());

        } else {
            latitude = "0";
            longitude = "0";
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Takes the cached fix right away, then keeps receiving fused updates at the interval set
        // in setupLocationClient.
        refreshLocation();
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("android-localizacion", "Error grave al conectar con Google Play Services");
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start. onStop disconnects and also removes the network listener.
        apiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLocationPermission();
        if (apiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onSave(Workday workday) {
        // An id of 0 marks a new line. Its document number is derived from the phone number plus
        // the date text, and date keeps only the part before the first space.
        if (workday.getId() == 0) {
            String code = profile.getPhone().substring(profile.getPhone().length() - 4);
            int docNum = Integer.valueOf(dialogHelper.prefixWithDateCode(code,workday.getDate()));
            ((TextView) findViewById(R.id.lblNumeroDeDocumento)).setText(String.valueOf(docNum));
            documentNumber = docNum;
            date = workday.getDate().split(" ")[0];

        }else{
            // An existing line keeps the document date from the extras or from the first save, not
            // the date the fragment sent.
            workday.setDate(date);
        }
        // For an existing line, this is the number from the extras.
        workday.setDocumentNumber(documentNumber);
        // Coordinates travel in latitude and longitude, which buildLaborJson sends as Latitud and
        // Longitud. They must be set before the JSON is built.
        workday.setLatitude(latitude);
        workday.setLongitude(longitude);
        saveLaborAndValidate(workday);

    }

    public void saveLaborAndValidate(Workday workday) {
        // Kept in a field because onPostExecute stores it later. A second save before the reply
        // arrives replaces it.
        labor = workday;
        // The method name is set on the shared AppConfig instance before the task starts.
        appConfig.setSoapMethod("GetValidaciones");
        String laborJson = buildLaborJson(workday);
        PropertyInfo maquinaria = new PropertyInfo();
        maquinaria.setName("JsonStringMaquinaria");
        maquinaria.setValue(laborJson);
        maquinaria.setType(String.class);
        PropertyInfo mo = new PropertyInfo();
        mo.setName("JsonStringMO");
        mo.setValue("");
        mo.setType(String.class);
        validationTask = new ValidateLaborTask();
        // The machinery JSON and an empty JsonStringMO are passed to callService in this order.
        validationTask.execute(maquinaria, mo);
    }


    /**
     * Builds a one-element array holding one object. Id and document number are sent as strings.
     * Getters that return null leave their key out, because org.json's put with a null value
     * removes the key. If a JSONException occurs, the array as built so far is returned, which is
     * "[]" when the object was never added.
     */
    public String buildLaborJson(Workday workday) {

        try {

            responseObject = new JSONObject();
            responseArray = new JSONArray();
            responseObject.put("IdLabor", String.valueOf(workday.getId()));//idLabor
            responseObject.put("NumeroDeDocumento", String.valueOf(workday.getDocumentNumber()));//numeroDeDocumento
            responseObject.put("ClaveDeLabor", workday.getLaborKey());
            responseObject.put("Fecha", workday.getDate());
            responseObject.put("TipoMaquina", workday.getMachineType());
            responseObject.put("Contratista", workday.getContractor());
            responseObject.put("Contrato", workday.getContract());
            responseObject.put("OperadorMaquina", workday.getOperator());
            responseObject.put("IdMaquina", workday.getMachineId());
            responseObject.put("Implemento", workday.getImplement());
            responseObject.put("CentroDeCosto", workday.getCostCenter());
            responseObject.put("LecturaInicialHorometro", workday.getStartHourMeter());
            responseObject.put("LecturaFinalHorometro", workday.getEndHourMeter());
            responseObject.put("Horas", workday.getFormattedHours());
            responseObject.put("Area", workday.getArea());
            responseObject.put("Observaciones", workday.getRemarks());
            responseObject.put("CaudalimetroInicial", workday.getStartFlowMeter());
            responseObject.put("CaudalimetroFinal", workday.getEndFlowMeter());
            responseObject.put("HorasCaudalimetro", workday.getFlowMeterHours());
            responseObject.put("Latitud", workday.getLatitude());
            responseObject.put("Longitud", workday.getLongitude());
            responseArray.put(responseObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseArray.toString();
    }


    /**
     * One instance runs per save. A non-cancelable progress dialog covers the call. If the reply's
     * first element has CodigoError "0", the labor is stored and onSaveInputs runs; any other code
     * shows the code and message. An unparsable reply or a failed call shows a retry message.
     */
    private class ValidateLaborTask extends AsyncTask<PropertyInfo, Void, String> {
        String result = "";
        String errorMessage = "";
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(PropertyInfo... param) {
            try {
                result = remoteService
                        .callService(param);
            } catch (Exception ex) {
                Log.e("Task", String.valueOf(ex.getMessage()));
                // String.valueOf turns a null message into "null", so errorMessage is non-empty
                // after any exception.
                errorMessage = String.valueOf(ex.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            AlertDialog messageDialog;
            super.onPostExecute(result);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (!result.isEmpty()) {
                try {
                    responseArray = new JSONArray(result);
                    responseObject = responseArray.getJSONObject(0);
                    // getString throws JSONException when the key is missing. That exception is
                    // caught below and shown as the retry message.
                    if (!responseObject.getString("CodigoError").equals("0")) {
                        messageDialog = dialogHelper.buildMessageDialog("Codigo Error: " + responseObject.getString
                                        ("CodigoError") + "\nMensaje: " +
                                        responseObject.getString
                                                ("MensajeError")
                                , MactyLaboresMaquinariaTecleo.this);
                        messageDialog.show();
                    } else {
                        laborStore.saveLabor(labor);
                        onSaveInputs();
                    }
                } catch (JSONException ex) {
                    messageDialog = dialogHelper.buildMessageDialog("Error en obtener respuesta del server, favor de volver a intentar", MactyLaboresMaquinariaTecleo.this);
                    messageDialog.show();
                    Log.e("TSK", "JsonLabores", ex);
                }
            } else {

                // An empty reply with no exception is handled as a passing validation, and the
                // labor is stored.
                if (!errorMessage.isEmpty()) {
                    messageDialog = dialogHelper.buildMessageDialog("No se obtuvo respuesta del servidor para " +
                                    "validar labor, favor de volver a intentar.\nError Ref.: " +
                                    errorMessage
                            ,
                            MactyLaboresMaquinariaTecleo.this);
                    messageDialog.show();
                } else{
                    laborStore.saveLabor(labor);

                    onSaveInputs();
                }


            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user cannot act until onPostExecute
            // dismisses it.
            this.progressDialog = ProgressDialog.show(MactyLaboresMaquinariaTecleo.this, "Procesando Informacion",
                    "Espere...", true, false);
        }

    }

    // After a saved labor, moves to the lost time tab or warns that the document is closed
    private void onSaveInputs() {
        // A positive line id selects the lost time tab, whose listener builds LostTimeFragment
        // with this lineId.
        lineId = labor.getId();
        // The id is read after laborStore.saveLabor has run on the same Workday object.
        if (lineId > 0) {

            BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id
                    .bottom_navigation);
            bottomNavigation.setSelectedItemId(R.id.nav_TiempoPerdido);
        } else {
            AlertDialog
                    messageDialog = dialogHelper.buildMessageDialog("El numero de documento que desea operarya se encuentra transferido y finalizado, ya no se pueden grabar mas lineas.", this);
            messageDialog.show();
        }
    }

    private void goToMainMenu() {
        // Finishing makes back from the main menu skip this screen.
        intent = new Intent().setClass(this, MactyLaboresMaquinaria.class);
        startActivity(intent);
        finish();
    }
}
