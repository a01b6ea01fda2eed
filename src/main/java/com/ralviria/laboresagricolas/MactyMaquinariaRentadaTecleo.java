/*
 * Provides an Android form for entering or editing one rented-machinery record: catalog codes
 * picked from a searchable dialog list, hour-meter readings, quantity, area, the date and the
 * device position. onCreate builds the helpers, wires the field listeners, loads an existing
 * record when the intent carries a positive "id", and builds a Google Play Services location
 * client. A catalog field's touch listener sets activeFieldCode before opening the picker.
 * setupList then uses that code to choose a filter and load the list, and onItemClick uses it to
 * decide which field receives the chosen code. Fused location updates, or a fallback
 * network-provider listener, write the latitud/longitud strings that saveRecord stores. saveRecord
 * validates the form, updates or inserts through RentalController, then asks whether to start a
 * new entry or return to the list.
 */
package com.ralviria.laboresagricolas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.controller.RentalController;
import com.ralviria.laboresagricolas.database.EditTextTouchListener;
import com.ralviria.laboresagricolas.model.RentedMachinery;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

public class MactyMaquinariaRentadaTecleo extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener,
        DatosAdapter.DatosListener{

    /**
     * Holds the dialog shown after a save.
     */
    AlertDialog messageDialog;
    /**
     * Coordinates are kept as text and start at "0". storeLocation puts them back to "0" when
     * given a null location, so a record saved before any fix carries "0", "0".
     */
    private String latitud = "0", longitud="0";
    /**
     * Created in initViews and created again in saveRecord and loadRecord. validateForm uses it
     * for the catalog checks.
     */
    private RentalController database;
    private AppUtils formHelper;
    /**
     * 0 means a new record. A positive value comes from the intent extra "id" and makes saveRecord
     * update instead of insert. clearForm sets it back to 0.
     */
    private int recordId = 0;
    /**
     * Holds the code of the field whose picker is open: 95 labor, 96 cost center, 6 machinery, 15
     * billing type, 98 service type, 99 supplier, 18 origin/destination. The touch listeners write
     * it; setupList, the picker's Cancel button and onItemClick read it.
     */
    private int activeFieldCode = 0;
    // Filtro para las listas de las diferentes tablas pasar valor
    // para filtrar por clave de Labor
    private String selectedLaborKey = "",  selectedMachinery;
    /**
     * Assigned only in startLocationUpdates and null until then, which is why onPause and onStop
     * check it before removing updates.
     */
    LocationManager locationManager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the open selection dialog so onItemClick can dismiss it once a row is chosen.
     */
    private AlertDialog pickerDialog;
    private CatalogManager listController;
    /**
     * A new adapter is built each time the picker opens. onItemClick reads adapter.items by
     * position from this current instance.
     */
    private DatosAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to every new DatosAdapter.
     */
    private ArrayList<WorkRecord> items = new ArrayList<>();
    /**
     * Created once in initLocationClient, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Holds the last fix from either getLastLocation or the fused updates, and stays null while
     * neither has supplied one.
     */
    private Location lastLocation;
    /**
     * Fallback listener that startLocationUpdates registers with the network provider. It writes
     * the coordinates directly rather than through storeLocation.
     */
    private final LocationListener locationListener = new LocationListener()
    {
        @Override public void onLocationChanged(Location location)
        {
            longitud = String.valueOf(location.getLongitude());
            latitud = String.valueOf(location.getLatitude());

        }

        @Override public void onProviderDisabled(String provider) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onStatusChanged(String provider, int status,
                                              Bundle extras) { }
    };

    /**
     * Reads the fused provider's cached fix into lastLocation when fine location is granted.
     * Without it, the method asks for the permission and leaves lastLocation unchanged.
     */
    private void fetchLastLocation()
    {
        if (hasLocationPermission()) {

            if (ContextCompat
                    .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat
                    .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // TODO: Consider calling
                //    ActivityCompat#requestPermissions(Activity, String[], int)
                // to request the missing permissions, and then overriding
                //   ActivityCompat#onRequestPermissionsResult(int, String[], int[])
                // to handle the case where the user grants the permission. See the documentation
                // for ActivityCompat#requestPermissions(Activity, String[], int) for more details.
                return;
            }
            // getLastLocation can return null when no fix is cached; refreshLastLocation handles
            // that case by starting the fallback listener.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } else {
            // Sino tiene permisos, requerimos al usuario
            // los permisos para poder acceder al GPS
            requestLocationPermission();
        }
    }

    /**
     * Gets the LocationManager first, so ensureLocationEnabled can query providers. It stops if no
     * provider is on (a settings dialog is shown) or no location permission is held; otherwise it
     * registers the network listener.
     */
    private void startLocationUpdates()
    {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Verificar si el GPS está activado
        if(!ensureLocationEnabled()) {
            return;

        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {

            // TODO: Consider calling
            //    ActivityCompat#requestPermissions(Activity, String[], int)
            // to request the missing permissions, and then overriding
            //   ActivityCompat#onRequestPermissionsResult(int, String[], int[])
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions(Activity, String[], int) for more details.
            return;

        }
        // The arguments are the minimum time between updates, 20000 ms (20 seconds), and the
        // minimum distance, 10 metres.
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                20000,
                10, locationListener);
    }

    /**
     * Opens the list screen and finishes this one, so the form is not left on the back stack.
     */
    private void goToList(){
        Intent intent = new Intent().setClass(this, MactyMaquinariaRentada.class);
        startActivity(intent);
        finish();
    }

    /**
     * Resets every input for a fresh entry and sets the date label to today's date.
     */
    private void clearForm(){
        ((TextView) findViewById(R.id.lblFecha)).setText(formHelper.getCurrentDate());

        ((EditText) findViewById(R.id.txtTipoDeFacturacion)).setText("");
        ((EditText) findViewById(R.id.txtTipoDeServicio)).setText("");
        ((EditText) findViewById(R.id.txtProveedor)).setText("");
        ((EditText) findViewById(R.id.txtOrigenDestino)).setText("");
        ((EditText) findViewById(R.id.txtMaquinaria)).setText("");
        ((Switch)   findViewById(R.id.swPagoHrs)).setChecked(false);
        ((EditText) findViewById(R.id.txtCentroDeCosto)).setText("");
        ((EditText) findViewById(R.id.txtClaveDeLabor)).setText("");
        ((EditText) findViewById(R.id.txtHorometroInicial)).setText("");//num
        ((EditText) findViewById(R.id.txtHorometroFinal)).setText("");//num
        ((EditText) findViewById(R.id.txtCantidad)).setText("");
        ((EditText) findViewById(R.id.txtArea)).setText("");
        // Resetting the id is what makes the next save insert instead of update.
        recordId = 0;
    }

    /**
     * Asks for fine location with request code 1, which onRequestPermissionsResult matches. When
     * the system reports that a rationale should be shown, it asks nothing.
     */
    private void requestLocationPermission(){
        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
            ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        }}

    /**
     * Runs on each onResume and asks only when fine location is not yet granted.
     */
    private void checkLocationPermission(){

        int state = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Si es diferente a 0 quiere decir que no tiene permisos de localizacion.
        // Si no se tiene permiso se le pide, salvo que el usuario ya lo haya rechazado antes
        // (entonces corresponde mostrar la explicacion y no se le pide de nuevo).
        if(state != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
            // Requerimos al usuario que acepte el requerimiento.

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Prefers the fused provider's cached fix. When none is available it falls back to
     * network-provider updates.
     */
    private void refreshLastLocation() {
        fetchLastLocation();
        if (lastLocation != null) {
            storeLocation(lastLocation);
        }
        else{
            // Si no ha sido posible obtener la última ubicación entonces
            startLocationUpdates();
        }
    }

    /**
     * The positive button opens the system location settings. The negative button does nothing
     * beyond the dialog closing itself.
     */
    private void showEnableLocationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enable Location");
        builder.setMessage("Su ubicación esta desactivada.\npor favor active su ubicación usa esta app");
        builder.setPositiveButton("Configuración de ubicación", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        builder.show();
    }
    /**
     * Sends fused updates, at the rate set in locationRequest, to this activity's
     * onLocationChanged. Called from onConnected, and from onResume while the client is connected.
     */
    private void startFusedLocationUpdates()
    {
        if (hasLocationPermission()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            // Sino tiene permisos, requerimos al usuario
            // los permisos para poder acceder al GPS
            requestLocationPermission();
        }
    }
    /**
     * Called from onPause only when the client is connected.
     */
    protected void stopFusedLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }
    /**
     * Turns the coordinate doubles into text; for example, latitude 19.4326 becomes "19.4326".
     */
    private void storeLocation(Location location) {
        //Si tengo ubicación
        if (null != location) {
            //Obtengo esa latitud
            latitud = String.valueOf(location.getLatitude());
            //Obtengo esa longitud
            longitud = String.valueOf(location.getLongitude());
        }
        else {
            //Si no tengo ubicación dejo las variables con "0"
            latitud = "0";
            longitud = "0";
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, focusing that field. A true result
     * from validateRequired counts as a failure. Catalog fields must also pass validateField
     * with their own code.
     */
    private boolean validateForm(){
        // Check order: billing type (15), service type (16), supplier (17), origin/destination
        // (18, only if filled), machinery (6), cost center (3), labor (2), then the hour meters,
        // quantity and area.
        if (formHelper.validateRequired((EditText) findViewById(R.id.txtTipoDeFacturacion))){
            ((EditText) findViewById(R.id.txtTipoDeFacturacion)).requestFocus();
            return false;
        }else{
            // When validateField fails, this method returns without requesting focus on the field.
            if(!database.validateField(15, (EditText) findViewById(R.id.txtTipoDeFacturacion)))
                return false;
        }

        if (formHelper.validateRequired((EditText) findViewById(R.id.txtTipoDeServicio))){
            ((EditText)findViewById(R.id.txtTipoDeServicio)).requestFocus();
            return false;
        }else{
            // Service type is validated under code 16, although its picker opens with code 98.
            if(!database.validateField(16, (EditText) findViewById(R.id.txtTipoDeServicio)))
                return false;
        }

        if (formHelper.validateRequired((EditText) findViewById(R.id.txtProveedor))){
            ((EditText)findViewById(R.id.txtProveedor)).requestFocus();
            return false;
        }else{
            // Supplier is validated under code 17, while its picker uses 99.
            if(!database.validateField(17, (EditText) findViewById(R.id.txtProveedor)))
                return false;
        }
        // Origen / Destino puede estar vacío, si lo esta consideramos como si se hubiera escrito un "0"
        if(!((EditText)findViewById(R.id.txtOrigenDestino)).getText().toString().isEmpty()) {
            // An empty origin/destination skips the catalog check; saveRecord later writes "0"
            // into it.
            if (!database.validateField(18, (EditText) findViewById(R.id.txtOrigenDestino)))
                return false;
        }
        if (formHelper.validateRequired((EditText) findViewById(R.id.txtMaquinaria))){
            ((EditText)findViewById(R.id.txtMaquinaria)).requestFocus();
            return false;
        }else{
            // Machinery uses code 6 both for validation and for its picker.
            if(!database.validateField(6, (EditText) findViewById(R.id.txtMaquinaria)))
                return false;
        }

        if (formHelper.validateRequired((EditText) findViewById(R.id.txtCentroDeCosto))) {
            ((EditText)findViewById(R.id.txtCentroDeCosto)).requestFocus();
            return false;
        }else{
            // Cost center is validated under code 3, while its picker uses 96.
            if(!database.validateField(3, (EditText) findViewById(R.id.txtCentroDeCosto)))
                return false;
        }

        if (formHelper.validateRequired((EditText) findViewById(R.id.txtClaveDeLabor))){
            ((EditText)findViewById(R.id.txtClaveDeLabor)).requestFocus();
            return false;
        }else{
            // Labor is validated under code 2, while its picker uses 95.
            if(!database.validateField(2, (EditText) findViewById(R.id.txtClaveDeLabor)))
                return false;
        }

        //Validar Que las horas final sea mayor o igual a la inicial
        if (formHelper.validateRequired((EditText) findViewById(R.id.txtHorometroInicial)))
        {
            ((EditText)findViewById(R.id.txtHorometroInicial)).requestFocus();
            return false;
        }
        if (formHelper.validateRequired((EditText) findViewById(R.id.txtHorometroFinal)))
        {
            ((EditText)findViewById(R.id.txtHorometroFinal)).requestFocus();
            return false;
        }
        // Both readings are known to be filled by this point. They are parsed with Double.valueOf,
        // so both must hold numeric text.
        if(!formHelper.validateRequired((EditText) findViewById(R.id.txtHorometroFinal))
                &&  !formHelper.validateRequired((EditText) findViewById(R.id.txtHorometroInicial)))
        {
           // Example: start 120.5, end 118. Since 118 < 120.5, the message is shown and focus
           // moves to the start reading.
           if((Double.valueOf(((EditText)findViewById(R.id.txtHorometroFinal)).getText().toString())
                   < Double.valueOf(((EditText)findViewById(R.id.txtHorometroInicial)).getText().toString())))
           {
               formHelper.buildMessageDialog("H.Inicial no puede ser Mayor a la H.Final, verifique",this).show();
               ((EditText)findViewById(R.id.txtHorometroInicial)).requestFocus();
               return false;
           }
        }



        // Checamos si es check de pago por hora
        if( ( Double.valueOf(
                ((EditText) findViewById(R.id.txtHorometroFinal)).getText().toString())

                -  Double.valueOf(((EditText)findViewById(R.id.txtHorometroInicial)).getText().toString())
                > 24)
                && ( ((Switch)findViewById(R.id.swPagoHrs)).isChecked()))
        {
            ((EditText)findViewById(R.id.txtHorometroFinal)).requestFocus();
            // Reached only when hourly pay is on and end minus start exceeds 24. Start 100 and end
            // 125 gives 25 and is rejected; end 124 gives exactly 24 and passes.
            formHelper.buildMessageDialog("La diferencia de lectura inicial y final no puede ser mayor a 24 Hrs. verifique.",this).show();
            return false;

        }

        // Quantity and area are only checked for presence; they are stored as text without
        // parsing.
        if (formHelper.validateRequired((EditText) findViewById(R.id.txtCantidad))){
            ((EditText)findViewById(R.id.txtCantidad)).requestFocus();
            return false;

        }


        if (formHelper.validateRequired((EditText) findViewById(R.id.txtArea))){
            ((EditText)findViewById(R.id.txtArea)).requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Each keystroke in the dialog's search box filters the current adapter. Returning false from
     * submit leaves submit handling to the SearchView.
     */
    private void setupSearch(View view){
        SearchView searchView = (SearchView) view.findViewById(R.id.txtBuscador);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return false;
            }
        });
    }

    /**
     * The date label opens a date picker that writes back into that label. Each catalog field sets
     * activeFieldCode before showSelectionDialog, because setupList reads that code while the
     * dialog is built.
     */
    private void setupFieldTouchListeners(){
        ((TextView)findViewById(R.id.lblFecha)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formHelper.showDatePicker(MactyMaquinariaRentadaTecleo.this, (TextView) view);
            }
        });

        ((Button)findViewById(R.id.btnGrabar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRecord();
            }
        });

        // Labores (búsqueda)
        ((EditText)findViewById(R.id.txtClaveDeLabor)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener((EditText)findViewById(R.id.txtClaveDeLabor)) {
            @Override
            public boolean onFieldClick() {

                // Labor uses picker code 95. onItemClick for 95 also stores the row's unit, which
                // later filters the cost-center list.
                activeFieldCode = 95;
                showSelectionDialog();
                return true;
            }
        });

        // Centro Costo
        ((EditText)findViewById(R.id.txtCentroDeCosto)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener((EditText)findViewById(R.id.txtCentroDeCosto)) {
            @Override
            public boolean onFieldClick() {

                // Cost center uses picker code 96, which setupList filters by the labor key.
                activeFieldCode = 96;
                showSelectionDialog();
                return true;
            }
        });

        // Maquinaria (búsqueda)
        ((EditText)findViewById(R.id.txtMaquinaria)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener((EditText)findViewById(R.id.txtMaquinaria)) {
            @Override
            public boolean onFieldClick() {

                activeFieldCode = 6;
                showSelectionDialog();
                return true;
            }
        });

        // Tipo de Facturación (búsqueda)
        ((EditText)findViewById(R.id.txtTipoDeFacturacion)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener((EditText)findViewById(R.id.txtTipoDeFacturacion)) {
            @Override
            public boolean onFieldClick() {

                activeFieldCode = 15;
                showSelectionDialog();
                return true;
            }
        });

        // Tipo de Servicio (búsqueda)
        ((EditText)findViewById(R.id.txtTipoDeServicio)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener((EditText)findViewById(R.id.txtTipoDeServicio)) {
            @Override
            public boolean onFieldClick() {

                // Service type uses picker code 98, which setupList filters by the billing-type
                // field.
                activeFieldCode = 98;
                showSelectionDialog();
                return true;
            }
        });
        // Proveedor (búsqueda)
        ((EditText)findViewById(R.id.txtProveedor)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener((EditText)findViewById(R.id.txtProveedor)) {
            @Override
            public boolean onFieldClick() {

                // Supplier uses picker code 99, which setupList filters by the machinery field.
                activeFieldCode = 99;
                showSelectionDialog();
                return true;
            }
        });
        // Origen/Destino (búsqueda)
        ((EditText)findViewById(R.id.txtOrigenDestino)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener((EditText)findViewById(R.id.txtOrigenDestino)) {
            @Override
            public boolean onFieldClick() {

                activeFieldCode = 18;
                showSelectionDialog();
                return true;
            }
        });


    }

    /**
     * Shows the settings dialog when no provider is on, then returns the provider state queried
     * again. locationManager must already be assigned, which startLocationUpdates does first.
     */
    private boolean ensureLocationEnabled() {
        if (!isGpsEnabled()) {
            showEnableLocationDialog();
        }
        return  isGpsEnabled();
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    private boolean isGpsEnabled(){
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Checks only the fine-location permission; coarse alone does not count here.
     */
    private boolean hasLocationPermission() {
        return
                ContextCompat
                        .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Builds a RentedMachinery from the form after validation. Service type and origin/destination
     * are parsed with Integer.valueOf, the date goes through toIsoDate, and the other values stay
     * as text.
     */
    private void saveRecord(){
        if(validateForm()){
            database = new RentalController(this);
            RentedMachinery r = new RentedMachinery();
            r.setDate(formHelper.toIsoDate(((TextView) findViewById(R.id.lblFecha)).getText().toString()));
            r.setBillingType(((EditText) findViewById(R.id.txtTipoDeFacturacion)).getText().toString());
            r.setServiceType(Integer.valueOf(((EditText) findViewById(R.id.txtTipoDeServicio)).getText().toString()));
            r.setSupplier(((EditText)findViewById(R.id.txtProveedor)).getText().toString());
            // An empty origin/destination is written back into the field as "0", so
            // Integer.valueOf gets a number and the form then shows 0.
            if(((EditText)findViewById(R.id.txtOrigenDestino)).getText().toString().isEmpty()) {
                ((EditText) findViewById(R.id.txtOrigenDestino)).setText("0");
            }
            r.setOriginDestination(Integer.valueOf(((EditText) findViewById(R.id.txtOrigenDestino)).getText().toString()));
            r.setMachinery(((EditText)findViewById(R.id.txtMaquinaria)).getText().toString());
            // A checked switch is stored as 1 and an unchecked one as 0; loadRecord treats any
            // value above 0 as checked.
            r.setHourlyRate( ((Switch)findViewById(R.id.swPagoHrs)).isChecked() ? 1 : 0);
            r.setCostCenter(((EditText)findViewById(R.id.txtCentroDeCosto)).getText().toString());
            r.setLaborCode(((EditText)findViewById(R.id.txtClaveDeLabor)).getText().toString());
            r.setStartHourMeter(((EditText)findViewById(R.id.txtHorometroInicial)).getText().toString());
            r.setEndHourMeter(((EditText)findViewById(R.id.txtHorometroFinal)).getText().toString());
            r.setUnits(((EditText)findViewById(R.id.txtCantidad)).getText().toString());
            r.setHectares(((EditText)findViewById(R.id.txtArea)).getText().toString());
            // The coordinates are whatever the location callbacks stored last, or "0" if none
            // arrived.
            r.setLatitude(latitud);
            r.setLongitude(longitud);
            // An existing id updates that rental. Otherwise the record is handed to
            // insertRental.
            if(recordId > 0){
                r.setId(recordId);
                database.updateRental(r);
            }else{
                database.insertRental(r);
            }

            // Shown after either an update or an insert.
            showSaveResultDialog();
        }

    }

    /**
     * The dialog is not cancelable, so it closes only through Cancel or a row pick. setupList
     * fills it according to activeFieldCode, and setupSearch hooks up its search box.
     */
    private void showSelectionDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        View dialogView = getLayoutInflater().inflate(R.layout.content_datos_combos, null);
        setupList(dialogView);
        setupSearch(dialogView);

        builder.setTitle("Seleccione El Registro A Usar");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Se deja vacio el filtro para no filtrar nada más

                switch (activeFieldCode){
                    // Clearing selectedLaborKey under code 95 makes the next cost-center picker
                    // look the key up again from the labor field in setupList.
                    case 6:
                        selectedMachinery = "";
                        break;
                    case 95:
                        selectedLaborKey = "";
                        break;
                }
                dialogInterface.dismiss();
            }
        });
        builder.setView(dialogView);
        // builder.show returns the displayed dialog, which is kept so onItemClick can dismiss it.
        pickerDialog = builder.show();
    }

    /**
     * Loads the rental with id recordId and shows its date in display form via toDisplayDate.
     * Relabelling the save button as "MODIFICAR" marks edit mode, in which saveRecord updates.
     */
    private void loadRecord(){
        database = new RentalController(this);
        RentedMachinery r = database.findRental(recordId);
        ((TextView) findViewById(R.id.lblFecha)).setText(formHelper.toDisplayDate(r.getDate()));

        ((TextView) findViewById(R.id.txtTipoDeFacturacion)).setText(r.getBillingType());
        ((TextView) findViewById(R.id.txtTipoDeServicio)).setText(String.valueOf(r.getServiceType()));
        ((TextView) findViewById(R.id.txtProveedor)).setText(r.getSupplier());
        ((TextView) findViewById(R.id.txtOrigenDestino)).setText(String.valueOf(r.getOriginDestination()));
        ((TextView)findViewById(R.id.txtMaquinaria)).setText(r.getMachinery());
        // Any positive stored rate checks the switch; the switch is not unchecked here.
        if(r.getHourlyRate() > 0) {
            ((Switch) findViewById(R.id.swPagoHrs)).setChecked(true);
        }
        ((TextView) findViewById(R.id.txtCentroDeCosto)).setText(r.getCostCenter());
        ((TextView) findViewById(R.id.txtClaveDeLabor)).setText(r.getLaborCode());
        ((TextView) findViewById(R.id.txtHorometroInicial)).setText(r.getStartHourMeter());
        ((TextView) findViewById(R.id.txtHorometroFinal)).setText(r.getEndHourMeter());
        ((TextView) findViewById(R.id.txtCantidad)).setText(r.getUnits());
        ((TextView) findViewById(R.id.txtArea)).setText(r.getHectares());

        ((Button) findViewById(R.id.btnGrabar)).setText("MODIFICAR");
    }

    /**
     * Must run before setupFieldTouchListeners and loadRecordFromIntent, since both rely on
     * formHelper and database. The date label is underlined, and setupFieldTouchListeners makes it
     * clickable.
     */
    private void initViews(){

        formHelper = new AppUtils();
        ((TextView)findViewById(R.id.lblFecha)).setText(formHelper.getCurrentDate());
        ((TextView) findViewById(R.id.lblFecha)).setPaintFlags(((TextView) findViewById(R.id.lblFecha)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        database = new RentalController(this);
    }

    /**
     * Builds a vertical RecyclerView with a new adapter and CatalogManager each time the picker
     * opens. It sets a filter that depends on activeFieldCode, then loads the list for that code.
     */
    private void setupList(View dialogView){
        swipeRefresh = (SwipeRefreshLayout)dialogView.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView)dialogView.findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new DatosAdapter(items, this, this);
        listController = new CatalogManager(this, recyclerView, swipeRefresh, adapter);

        switch (activeFieldCode){
            case 96:{// CENTRO DE COSTO
                //Preparar el filtro por clave de labor
                if(selectedLaborKey.isEmpty()){
                    // When no labor key was captured from a picked row (for example, the labor
                    // code came from a loaded record), it is looked up from the labor field's code
                    // with getDescriptionByCode.
                    selectedLaborKey = listController.getDescriptionByCode(((EditText) findViewById(R.id.txtClaveDeLabor)).getText().toString());
                }
                listController.setFilterCode(selectedLaborKey);
                break;
            }
            case 99:{// PROVEEDOR
                //Preparar el filtro
                if(!((EditText) findViewById(R.id.txtMaquinaria)).getText().toString().isEmpty()){

                    // The supplier list is filtered by the machinery code only when machinery is
                    // filled; otherwise no filter is set.
                    listController.setFilterCode(((EditText)findViewById(R.id.txtMaquinaria)).getText().toString());

                }
                break;
            }
            case 98:// TIPO DE SERVICIO
                //Preparar el filtro
                if(!((EditText) findViewById(R.id.txtTipoDeFacturacion)).getText().toString().isEmpty()){

                    // The service-type list is filtered by the billing-type code only when that
                    // field is filled.
                    listController.setFilterCode(((EditText)findViewById(R.id.txtTipoDeFacturacion)).getText().toString());

                }
                break;
        }
        // The field code is passed as text; for example, 96 becomes "96".
        listController.loadList(String.valueOf(activeFieldCode));
        ((TextView)dialogView.findViewById(R.id.lblFechaActualizacion)).setText(formHelper.getCurrentDateTime());
    }

    /**
     * Bundle.getInt returns 0 when "id" is absent, so only a positive id loads a record; otherwise
     * the form starts empty.
     */
    private void loadRecordFromIntent(){
        Bundle b = this.getIntent().getExtras();
        if (b != null)
        {
            int id = b.getInt("id");
            if(id > 0){
                this.recordId = id;
                loadRecord();
            }
        }
    }

    /**
     * goToList starts the list screen and finishes this activity before the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        goToList();
        super.onBackPressed();
    }

    /**
     * Writes the picked row's code into the field that matches activeFieldCode, then dismisses the
     * picker. Codes 16 and 98 both fill the service-type field.
     */
    @Override
    public void onItemClick(DatosAdapter.DatosHolder holder, int pos) {
        switch (activeFieldCode){

            case 6:
                ((TextView) findViewById(R.id.txtMaquinaria)).setText(adapter.items.get(pos).getCode());
                break;
            case 96:
                //Obtengo el registro seleccionado
                ((TextView) findViewById(R.id.txtCentroDeCosto)).setText(adapter.items.get(pos).getCode());
                break;
            case 99:{
                ((TextView) findViewById(R.id.txtProveedor)).setText(adapter.items.get(pos).getCode());
                break;
            }
            case 95:{
                ((TextView)findViewById(R.id.txtClaveDeLabor)).setText(adapter.items.get(pos).getCode());
                // This unit value becomes the cost-center filter in setupList's case 96.
                selectedLaborKey = adapter.items.get(pos).getUnit();
                break;
            }
            case 18: {
                ((TextView) findViewById(R.id.txtOrigenDestino)).setText(adapter.items.get(pos).getCode());
                break;
            }
            case 15: {
                ((TextView) findViewById(R.id.txtTipoDeFacturacion)).setText(adapter.items.get(pos).getCode());
                break;
            }
            case 16: {
                ((TextView) findViewById(R.id.txtTipoDeServicio)).setText(adapter.items.get(pos).getCode());
                break;
            }
            case 98: {
                ((TextView) findViewById(R.id.txtTipoDeServicio)).setText(adapter.items.get(pos).getCode());
                break;
            }

        }
        // Dismissal runs for every code, including one not listed above.
        pickerDialog.dismiss();
    }

    /**
     * setContentView must come before any findViewById. Location is only prepared here; the client
     * connects in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_maquinaria_rentada_tecleo);
        // Bloquear la orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Maquinaria Rentada Tecleo");
        initViews();
        setupFieldTouchListeners();
        loadRecordFromIntent();

        //Inicializa el client de localización;
        initLocationClient();
    }

    /**
     * Receives the fused updates requested in startFusedLocationUpdates and stores each fix as
     * lastLocation and as the coordinate strings.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("LocChang", String.format("Nueva ubicación: (%s, %s)",
                location.getLatitude(),
                location.getLongitude()));
        lastLocation = location;
        storeLocation(lastLocation);
    }

    /**
     * The up arrow enabled in onCreate returns to the list screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            goToList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops both update sources: the fused one only while connected, and the manager listener only
     * once locationManager exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (apiClient.isConnected()) {
            stopFusedLocationUpdates();
        }
        if(locationManager != null){
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Request code 1 is the code both permission requests use. On a grant, it tries the cached fix
     * again or falls back to network updates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permisos, int[] grantResults) {
        switch (requestCode) {
            case 1 : {
                // Si se ha concedido el permiso se obtiene la ubicación
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    // Habilitar la ubicación
                    refreshLastLocation();

                }
            }
        }
    }

    /**
     * Restarts the fused updates that onPause stopped. If the client is not connected yet,
     * onConnected starts them instead.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkLocationPermission();
        if (apiClient.isConnected()) {
            startFusedLocationUpdates();
        }

    }

    /**
     * connect is asynchronous; the result arrives in onConnected or onConnectionFailed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    /**
     * Disconnects the client and removes the network listener, so no updates arrive while the
     * screen is stopped.
     */
    @Override protected void onStop() {
        super.onStop();
        if (apiClient.isConnected()) {
            apiClient.disconnect();//Desconectamos el apiClient
        }
        if(locationManager != null){
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Only logs; updates are not restarted from here.
     */
    @Override public void onConnectionSuspended(int i) {
        Log
                .e("android-localizacion",
                        "Error grave al conectar con Google Play Services");
    }

    /**
     * First tries the cached fix (or the network fallback), then starts regular fused updates.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        refreshLastLocation();

        startFusedLocationUpdates();
    }
    @Override
    public void onConnectionFailed(ConnectionResult
    result) {
    }

    /**
     * Non-cancelable dialog. "Nuevo" clears the form and stays on this screen with recordId 0;
     * "Cerrar" returns to the list.
     */
    public void showSaveResultDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        builder.setTitle("Mensaje Del Sistema");
        builder.setMessage("¿Desea agregar un nuevo registro?.");
        builder.setPositiveButton("Nuevo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                clearForm();
            }
        });
        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                goToList();
            }
        });
        builder.create();
        messageDialog = builder.show();
    }

    /**
     * Builds the client only once; enableAutoManage ties its connection to this activity. The
     * request asks for high accuracy every 1000 ms.
     */
    @SuppressLint("RestrictedApi")
    public void initLocationClient(){

        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .enableAutoManage(this, this)
                    .build();
        }
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        // 1000 / 2 gives a fastest interval of 500 ms.
        locationRequest.setFastestInterval(1000 / 2);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
}
