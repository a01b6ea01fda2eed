/*
 * Activity screen for keying in manual-labour entries against a document (folio). The user fills
 * employee, foreman, cost center, labor key, labor type and trato from catalogue dialogs, enters
 * hours or quantity, and taps save. submitLabor runs the local checks in validateForm and
 * validateTipo, copies the fields into a Detail, serialises it with buildLaborJson and sends it to
 * the "GetValidaciones" SOAP method through ValidationTask, whose onPostExecute calls saveLabor to
 * write one or two records through the presenter. pendingTarget tells the selection dialog and
 * onItemClick which field a picked item belongs to, and latitude/longitude are kept current by the
 * fused and network location callbacks and stamped on each record. onCreate must run
 * readIntentExtras before loadDocument, and setupLocationClient before onStart connects apiClient.
 */
package com.ralviria.laboresagricolas;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import org.ksoap2.serialization.PropertyInfo;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.controller.LoginController;
import com.ralviria.laboresagricolas.controller.ManoDeObraPresenter;
import com.ralviria.laboresagricolas.database.EditTextTouchListener;
import com.ralviria.laboresagricolas.model.AppSettings;
import com.ralviria.laboresagricolas.model.Detail;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.SoapClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MactyLaboresManoDeObraTecleo extends AppCompatActivity implements
        DatosAdapter.DatosListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    /**
     * Zero means no folio was passed in. submitLabor then derives one from the phone suffix and
     * folio date and stores it here, so later saves on this screen reuse the same number.
     */
    int documentNumber = 0; // Value obtained from previous activity as folio id
    AppSettings userData = new AppSettings();   // Local user data
    LoginController sessionManager;
    ManoDeObraPresenter validator;    //Presenter that contains business logic
    Detail labor;
    AppUtils utils;//Utitlities for the interface
    Intent intent;  // Intent used to return to the main menu
    SoapClient webService = new SoapClient();
    JSONArray jsonArray;
    JSONObject jsonObject;
    AppConfig appConfig = AppConfig.getInstance();
    /**
     * Holds the result of the last saveRecord call. saveLabor treats a value above 0 as success,
     * and submitLabor resets it to 0 before each server validation.
     */
    int rowCount = 0;   // Records inserted
    String fecha;
    ArrayList<WorkRecord> items = new ArrayList<>();    //Items for the selected filters
    DatosAdapter adapter; //Adapter for the combo boxes in the interface
    AlertDialog dialog;
    /**
     * Codes set by the field tap handlers: 4 for employee, 94 for employee with the attendance
     * switch on, 44 for foreman, 8 for labor type, 93 for trato, 95 for labor key and 96 for cost
     * center. The same number is passed as a string to CatalogManager.loadList and selects the
     * branch in onItemClick and in the cancel handler.
     */
    int pendingTarget = 0;  //Code used to know which field is waiting for a value
    /**
     * tratoFilter is copied from the labor key text just before the trato list opens. claveId
     * keeps the Unit of the labor key item last picked and filters the cost-center list;
     * cancelling the labor key dialog empties it.
     */
    String tratoFilter, claveId = "";   //Filters for the catalogue lists
    RecyclerView gridView;
    SwipeRefreshLayout refreshLayout;
    CatalogManager gridController;  //Loader class that manages the filtering of the catalogues


    //Variables para la ubicacion del dispositivo
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    /**
     * Stay "0" until a location fix arrives, and go back to "0" when storeLocation gets null;
     * submitLabor copies whatever values they hold at save time.
     */
    private String latitude = "0";
    private String longitude = "0";
    LocationManager locationManager;
    ValidationTask validationTask;  //Task that instance the server validation process


    /**
     * Method for the enable/disable of the fields based on the type (D,T or D,T combination)
     * @param tipo labor type
     */
    private void updateSectionVisibility(String tipo){
        // Hours are shown for "D" and "DT", trato for "T" and "DT". Overtime is shown only by the
        // shared line after the switch, which "T" and the default branch skip by returning early.
        // Example: tipo "T" hides hours, shows trato, hides overtime and returns before that line;
        // "" hides all three.
        switch (tipo) {
            case "D":
                findViewById(R.id.llyHora).setVisibility(View.VISIBLE);
                findViewById(R.id.llyTrato).setVisibility(View.GONE);
                break;
            case "T":
                findViewById(R.id.llyHora).setVisibility(View.GONE);
                findViewById(R.id.llyTrato).setVisibility(View.VISIBLE);
                findViewById(R.id.llyHorasExtras).setVisibility(View.GONE);
                return;
            case "DT":
                findViewById(R.id.llyHora).setVisibility(View.VISIBLE);
                findViewById(R.id.llyTrato).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.llyHora).setVisibility(View.GONE);
                findViewById(R.id.llyTrato).setVisibility(View.GONE);
                findViewById(R.id.llyHorasExtras).setVisibility(View.GONE);
                return;
        }
        // Reached only from the "D" and "DT" branches.
        findViewById(R.id.llyHorasExtras).setVisibility(View.VISIBLE);
    }
    private boolean isLocationEnabled() {

        // Either the GPS or the network provider counts as enabled. locationManager is assigned in
        // requestNetworkLocation before the only path that reaches this method.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean hasLocationPermission() {

        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }
    /**
     * Clears only the per-employee entry fields. Foreman, cost center, labor key, labor type and
     * date keep their values, so the next entry reuses them, and focus goes back to the employee
     * field.
     */
    private void clearFields() {
        ((EditText) findViewById(R.id.txtNumeroDeEmpleado)).setText("");
        ((EditText) findViewById(R.id.txtTrato)).setText("");
        ((EditText) findViewById(R.id.txtHoras)).setText("");
        ((EditText) findViewById(R.id.txtHorasExtrasMO)).setText("");
        ((EditText) findViewById(R.id.txtCantidad)).setText("");
        ((EditText) findViewById(R.id.txtArea)).setText("");

        (findViewById(R.id.txtNumeroDeEmpleado)).requestFocus();
    }
    //Requests the location permission at runtime
    private void requestLocationPermission() {
        // The request is made only when no rationale is to be shown; the answer comes back in
        // onRequestPermissionsResult under request code 1.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!shouldProvideRationale) {
            ActivityCompat.requestPermissions(MactyLaboresManoDeObraTecleo.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        }
    }

    private void checkLocationPermission() {
        int permissionCheck =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Called from onResume, so a missing permission is asked for again each time the screen
        // comes back, using the same request code 1.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(MactyLaboresManoDeObraTecleo.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }
    /**
     * Tries the fused last-known location first. If there is none, it falls back to network
     * provider updates, whose listener writes the coordinates later.
     */
    private void refreshLocation() {

        fetchLastLocation();
        if (lastLocation != null) {
            storeLocation(lastLocation);

        } else {
            requestNetworkLocation();
        }
    }

    private void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button opens the system location settings. Cancel only closes the dialog
        // and leaves the coordinates as they were.
        builder.setTitle("Enable Location")
                .setMessage("Su ubicación esta desactivada.\npor favor active su ubicación usa esta app")
                .setPositiveButton("Configuración de ubicación", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }
                });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Subscribes this activity to fused updates using locationRequest, after which
     * onLocationChanged stores each fix. It needs a connected apiClient; onConnected calls it
     * after connecting, and onResume calls it only when the client is already connected.
     */
    private void startLocationUpdates() {

        if (!hasLocationPermission()) {
            requestLocationPermission();
        } else {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both permission requests use code 1. On a grant the location is read at once; a denial
        // leaves latitude and longitude unchanged.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshLocation();
                }
                return;
            }
        }
    }
    /**
     * A null location resets both coordinates to "0" rather than keeping a stale fix.
     */
    private void storeLocation(Location location) {
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        } else {
            latitude = longitude = "0";
        }
    }
    /**
     * Stops at the first failing check and returns false. A true result from
     * utils.validateRequired is treated as a failed check. The order runs employee, foreman,
     * overtime default, cost center, labor key, key/center range, labor type, date, then document
     * state.
     */
    private Boolean validateForm() {
        //validates that the employee was selected
        if (utils.validateRequired((EditText) findViewById(R.id.txtNumeroDeEmpleado))){
            return false;
        }
        //validates atendance attribute
        if(((Switch) findViewById(R.id.swAsistencia)).isChecked()) {
            if(!validator.validateText((EditText) findViewById(R.id.txtNumeroDeEmpleado),((TextView) findViewById(R.id.lblFecha)).getText().toString())){
                return false;
            }
        } else if (!validator.validateEmpleado((EditText) findViewById(R.id.txtNumeroDeEmpleado))){
            return false;
        }
        //Validates foreman
        if(utils.validateRequired((EditText) findViewById(R.id.txtCaporal))){
            return false;
        }
        if(!validator.validateEmpleado((EditText) findViewById(R.id.txtCaporal))){
            return false;
        }
        // An empty overtime field is set to "0", and submitLabor later copies this text into the
        // Detail's Rate.
        if(TextUtils.isEmpty(((EditText) findViewById(R.id.txtHorasExtrasMO)).getText().toString()))
            ((EditText) findViewById(R.id.txtHorasExtrasMO)).setText("0");
        //Validates cost center
        if(utils.validateRequired((EditText) findViewById(R.id.txtCentroDeCosto))){
            return false;
        }
        if(!validator.validateCentroDeCosto((EditText) findViewById(R.id.txtCentroDeCosto))){
            return false;
        }
        //Validates Labor Key
        if(utils.validateRequired((EditText) findViewById(R.id.txtClaveDelabor))){
            return false;
        }
        if(!validator.validateClaveDeLabor((EditText) findViewById(R.id.txtClaveDelabor))){
            return false;
        }
        //Validates the labor key together with the cost center
        if(!validator.validateRange((EditText) findViewById(R.id.txtCentroDeCosto),(EditText) findViewById(R.id.txtClaveDelabor))){
            return false;
        }
        //Validates labor type
        if(utils.validateRequired((EditText) findViewById(R.id.txtTipoDeLabor))){
            return false;
        }
        // "D" and "T" are checked once each. Any other type text, such as "DT", runs the "D"
        // checks and then the "T" checks, and both must pass.
        switch (((EditText) findViewById(R.id.txtTipoDeLabor)).getText().toString()){
            case "D":
                if(!validateTipo("D")){
                    return false;
                }
                break;
            case "T":
                if(!validateTipo("T")){
                    return false;
                }
                break;
            default:
                if(!validateTipo("D")){
                    return false;
                }
                if(!validateTipo("T")){
                    return false;
                }
        }
        String fechaFolio = ((TextView) findViewById(R.id.lblFecha)).getText().toString();
        // The folio date may not be later than today.
        if(utils.isAfter(utils.parseDate(fechaFolio),utils.parseDate(utils.getCurrentDate()))){
            utils.buildMessageDialog("La fecha ingresada no puede ser mayor a la fecha actual, favor de verificar", this).show();
            return false;
        }
        // The day difference from the folio date to today must be at most 5. Example: a folio
        // dated six days back gives 6 and is rejected; five days back gives 5 and passes.
        if(Integer.valueOf(utils.getElapsedTime(utils.parseDate(fechaFolio),utils.parseDate(utils.getCurrentDate()),"D"))>5){//fecha actual
            utils.buildMessageDialog("La fecha ingresada esta fuera del limite permitido.\nLimite permitido 5 dias o menos, favor de verificar", this).show();
            return false;
        }
        // Repeats the finalized/transferred check from loadDocument at save time and hides the
        // save button when it matches.
        if(validator.validateDocumentNumber(((TextView) findViewById(R.id.lblNumeroDeDocumento)).getText().toString()) ||
                validator.hasTransferido(((TextView) findViewById(R.id.lblNumeroDeDocumento)).getText().toString())){
            (findViewById(R.id.btnGrabar)).setVisibility(View.GONE);
            utils.buildMessageDialog("El documento seleccionado ya se encuentra finalizado y transferido, ya no puede agregar mas labores.", this).show();
            return false;
        }
        return true;
    }
    /**
     * For "D", hours are required, must pass the presenter's daily check for this document and
     * employee, and may not exceed 8; the entry is then rejected if a trato "000" record already
     * exists. For "T", the trato must be valid and match the labor key, the
     * employee/trato/key/center combination must be new, quantity must be non-zero, and area, if
     * given, must be non-zero.
     */
    private boolean validateTipo(String tipo){
        switch (tipo){
            case "D":
                //Validates hours
                if(utils.validateRequired((EditText) findViewById(R.id.txtHoras))){
                    return false;
                }
                //Valiadions for max hours
                if(validator.exceedsDailyHours(((TextView) findViewById(R.id.lblNumeroDeDocumento)).getText().toString(), ((EditText) findViewById(R.id.txtNumeroDeEmpleado)).getText().toString(), Double.valueOf(((EditText) findViewById(R.id.txtHoras)).getText().toString()))){
                    (findViewById(R.id.txtHoras)).requestFocus();
                    utils.buildMessageDialog("El empleado supera las 8 horas diarias permitidas,verifique", this).show();
                    return false;
                }
                // Example: hours "8" passes this cap and "8.5" is rejected.
                if(Double.valueOf(((EditText) findViewById(R.id.txtHoras)).getText().toString())>8){
                    (findViewById(R.id.txtHoras)).requestFocus();
                    utils.buildMessageDialog("El empleado no puede tener mas de 8 horas diarias, verifique", this).show();
                    return false;
                }
                //Valiadates if the record already exists
                if(!validator.validateRecord(((TextView) findViewById(R.id.lblNumeroDeDocumento)).getText().toString(), ((EditText) findViewById(R.id.txtNumeroDeEmpleado)).getText().toString(), "000", ((EditText) findViewById(R.id.txtClaveDelabor)).getText().toString(), ((EditText) findViewById(R.id.txtCentroDeCosto)).getText().toString())){
                    return true;
                }else{
                    utils.buildMessageDialog("El empleado ya tiene grabado el trato 000 con sus horas, favor de verificar.", this).show();
                    return false;
                }
            case "T":
                //Validates trat format and if match intent of trat and labor
                if(utils.validateRequired((EditText) findViewById(R.id.txtTrato))){
                    return false;
                }
                if(!validator.validateTrato((EditText) findViewById(R.id.txtTrato)))
                    return false;
                if(!validator.validateMatch((EditText) findViewById(R.id.txtTrato), ((EditText) findViewById(R.id.txtClaveDelabor)).getText().toString()))
                    return false;

                //Valiadates if the record already exists
                if(validator.validateRecord(((TextView) findViewById(R.id.lblNumeroDeDocumento)).getText().toString(), ((EditText) findViewById(R.id.txtNumeroDeEmpleado)).getText().toString(), ((EditText) findViewById(R.id.txtTrato)).getText().toString(), ((EditText) findViewById(R.id.txtClaveDelabor)).getText().toString(), ((EditText) findViewById(R.id.txtCentroDeCosto)).getText().toString())){
                    utils.buildMessageDialog("La relacion de Empleado, trato, clave de labor y centro de costo para este documento ya existe, favor de verificar", this).show();
                    return false;
                }
                //Validates quantity and area
                if(utils.validateRequired((EditText) findViewById(R.id.txtCantidad))){
                    return false;
                }
                if(Double.valueOf(((EditText) findViewById(R.id.txtCantidad)).getText().toString())==0){
                    utils.buildMessageDialog("La cantidad ingresada debe de ser mayor que 0", this).show();
                    return false;
                }
                // Area is optional. The zero check applies only when the field has text.
                if(!((EditText) findViewById(R.id.txtArea)).getText().toString().isEmpty()){
                    if(Double.valueOf(((EditText) findViewById(R.id.txtArea)).getText().toString())==0){
                        utils.buildMessageDialog("Las unidades ingresadas deben de ser mayor que 0", this).show();
                        return false;
                    }
                }
                break;
        }
        return true;
    }
    /**
     * Each change in the search text filters the current adapter. Returning false on submit leaves
     * the default search handling in place.
     */
    private void setupSearch (View v){
        ((SearchView) v.findViewById(R.id.txtBuscador)).setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }
    /**
     * Each catalogue field opens the selection dialog on tap instead of being typed into. The tap
     * handler first sets pendingTarget so that the dialog, setupSelectionList and onItemClick all
     * act on that field.
     */
    private void setupListeners(){
        ((LinearLayout) findViewById(R.id.llyFecha)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.showDatePicker(MactyLaboresManoDeObraTecleo.this, (TextView) findViewById(R.id.lblFecha));
            }
        });
        ((EditText)findViewById(R.id.txtClaveDelabor)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)findViewById(R.id.txtClaveDelabor))){
            @Override
            public boolean onFieldClick() {
                pendingTarget = 95;
                showSelectionDialog();
                return true;
            }
        });
        // Activates cost center listener
        ((EditText)findViewById(R.id.txtCentroDeCosto)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)findViewById(R.id.txtCentroDeCosto))){
            @Override
            public boolean onFieldClick() {
                pendingTarget = 96;
                showSelectionDialog();
                return true;
            }
        });
        //Employee listener
        ((EditText)findViewById(R.id.txtNumeroDeEmpleado)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)findViewById(R.id.txtNumeroDeEmpleado))){
            @Override
            public boolean onFieldClick() {
                // With attendance on, code 94 makes setupSelectionList filter the employee list by
                // the folio date; otherwise code 4 loads it unfiltered.
                pendingTarget = ((Switch) findViewById(R.id.swAsistencia)).isChecked()?94:4;
                showSelectionDialog();
                return true;
            }
        });
        //Listener for the list of foremen
        ((EditText)findViewById(R.id.txtCaporal)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)findViewById(R.id.txtCaporal))){
            @Override
            public boolean onFieldClick() {
                pendingTarget = 44;
                showSelectionDialog();
                return true;
            }
        });
        ((EditText)findViewById(R.id.txtTipoDeLabor)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)findViewById(R.id.txtTipoDeLabor))){
            @Override
            public boolean onFieldClick() {
                pendingTarget = 8;
                showSelectionDialog();
                return true;
            }
        });
        ((EditText)findViewById(R.id.txtTrato)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)findViewById(R.id.txtTrato))){
            @Override
            public boolean onFieldClick() {
                // The trato list is filtered by whatever labor key text is in the field when the
                // trato field is tapped.
                tratoFilter = ((EditText)findViewById(R.id.txtClaveDelabor)).getText().toString();
                pendingTarget = 93;
                showSelectionDialog();
                return true;
            }
        });
        ((EditText)findViewById(R.id.txtTipoDeLabor)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Sections are updated when the labor type field loses focus, which covers typed
            // values. onItemClick updates them after a pick from the list.
            @Override
            public void onFocusChange(View v, boolean b) {
                if(!b)
                    updateSectionVisibility(((EditText)v).getText().toString());
            }
        });
        ((Button)findViewById(R.id.btnGrabar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLabor();
            }
        });
    }
    /**
     * Shows the settings dialog when both providers are off. The dialog does not block, so the
     * second check reports the state as it is right now.
     */
    private boolean ensureLocationEnabled() {
        if (!isLocationEnabled()) {
            showLocationDisabledDialog();
        }
        return isLocationEnabled();
    }
    /**
     * Records are written per labor type. Any type text other than "T", "DT" or "D" writes
     * nothing, so rowCount stays at the 0 set by submitLabor and the failure message is shown. For
     * "DT", the final rowCount comes from the day-record insert once the piece-rate insert has
     * succeeded.
     */
    private void saveLabor(){
        switch (((EditText) findViewById(R.id.txtTipoDeLabor)).getText().toString()){
            case "T":
                labor.setHours("0");
                labor.setRate("0");
                rowCount = validator.saveRecord(labor);
                break;
            // "DT" falls through into the "D" case on purpose. After the piece-rate insert, hours
            // and overtime are put back on the same Detail so the day record carries them, and the
            // "D" case then zeroes quantity and area and sets the trato to "000".
            case "DT":
                // Saved first as a piece-rate record, then as a day record with the hours
                labor.setHours("0");
                labor.setRate("0");
                rowCount = validator.saveRecord(labor);
                // A failed piece-rate insert stops here, so no day record is written and the
                // failure message follows.
                if(rowCount<=0){
                    break;
                }
                labor.setHours(((EditText) findViewById(R.id.txtHoras)).getText().toString());
                labor.setRate(((EditText) findViewById(R.id.txtHorasExtrasMO)).getText().toString());
            case "D":
                labor.setQuantity("0");
                labor.setArea("0");
                labor.setDescription("000");
                rowCount = validator.saveRecord(labor);
                break;
        }

        // On success the message is shown and the entry fields are cleared; on failure every field
        // keeps its value for correction.
        if(rowCount > 0){
            utils.buildMessageDialog("Registro grabado correctamnte", this).show();
            clearFields();
        }else{
            utils.buildMessageDialog("No se inserto el registro, favor de verificar los datos.", this).show();
        }
    }
    /**
     * Builds a dialog that cannot be dismissed by touching outside it, holding the catalogue list
     * for the current pendingTarget. The dialog is kept in the field so onItemClick can close it
     * after a pick.
     */
    private void showSelectionDialog(){
            //Crea el constructor del cuadro de diálogo
            AlertDialog.Builder builder = new AlertDialog.Builder(MactyLaboresManoDeObraTecleo.this.getWindow().getDecorView().getRootView().getContext());
            builder.setCancelable(false);       // False to disable the outside touch
            View view = getLayoutInflater().inflate(R.layout.content_datos_combos, null);   //Instance the custom view for the dialog
            setupSelectionList(view);   //Loads the list field
            setupSearch(view);          //Loads the search method
        builder.setTitle("Seleccione El Registro A Usar");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel empties the field that was waiting for a value. For 8 it also hides the
                // type sections, and for 95 it empties claveId so the cost-center filter is looked
                // up again. Code 44 has no case, so cancelling the foreman list leaves its text
                // unchanged.
                switch (pendingTarget){
                    case 4:
                        ((TextView)findViewById(R.id.txtNumeroDeEmpleado)).setText("");
                        break;
                    case 8:
                        ((TextView)findViewById(R.id.txtTipoDeLabor)).setText("");
                        updateSectionVisibility("");
                        break;
                    case 93:
                        ((TextView)findViewById(R.id.txtTrato)).setText("");
                        break;
                    case 94:
                        ((TextView)findViewById(R.id.txtNumeroDeEmpleado)).setText("");
                        break;
                    case 95:
                        ((TextView)findViewById(R.id.txtClaveDelabor)).setText("");
                        claveId ="";
                        break;
                    case 96:
                        ((TextView)findViewById(R.id.txtCentroDeCosto)).setText("");
                        break;
                }
                dialog.dismiss();
            }
        });

        builder.setView(view);    //It is assigned to the view the instantiated view Generated by getLayoutInflater ()
            dialog = builder.show();   //Display the dialog
    }
    /**
     * Its only button leaves for the main menu, so the user cannot enter labor until the profile
     * has a phone number.
     */
    private void showIncompleteProfileDialog(){
        //Create the constructor for the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(MactyLaboresManoDeObraTecleo.this.getWindow().getDecorView().getRootView().getContext());
        builder.setCancelable(false);       // False to disable the outside touch
        builder.setTitle("Perfil Incompelto");
        builder.setMessage("Los datos del perfil obtenidos estan incompleto.\nFavor de completarlos en la opcion del Perfil del menu principal.");
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToMainMenu();
            }
        });
        builder.show();    //Display the dialog
    }
    /**
     * Creates utils, which the validation and dialog methods rely on later. The date label takes
     * the passed-in date or today's date. The document number is shown only when the profile phone
     * is non-empty: the passed folio if above 0, otherwise one derived from the phone and the
     * date.
     */
    private void loadDocument(){
        utils = new AppUtils();
        sessionManager = new LoginController(this);
        userData = sessionManager.loadUser();

        ((TextView) findViewById(R.id.lblFecha)).setText(fecha != null && !fecha.isEmpty()?fecha:utils.getCurrentDate());
        //Validates that the user profile is complete
        if(userData.getPhone().isEmpty()){
            showIncompleteProfileDialog();
        }else {
            //If the value is not 0 indicates that it is adding information to the file
            if(documentNumber>0)
                ((TextView) findViewById(R.id.lblNumeroDeDocumento)).setText(String.valueOf(documentNumber));
            else{
                String documentNo = userData.getPhone();
                // substring needs at least four characters. Example: a phone ending in 5678 gives
                // "5678", which prefixWithDateCode combines with the folio date.
                documentNo = documentNo.substring(documentNo.length()-4);
                // The document number is the last four characters of the phone number with a date-based
                // prefix from the folio date. The phone number was already checked to be non-empty above.
                int documentId = Integer.valueOf(utils.prefixWithDateCode(documentNo,((TextView) findViewById(R.id.lblFecha)).getText().toString()));
                ((TextView) findViewById(R.id.lblNumeroDeDocumento)).setText(String.valueOf(documentId));
            }
        }

        //Validations for managing records
        validator = new ManoDeObraPresenter(this);
        // A finalized or transferred document hides the save button from the start.
        if(validator.validateDocumentNumber(((TextView) findViewById(R.id.lblNumeroDeDocumento)).getText().toString()) ||
                validator.hasTransferido(((TextView) findViewById(R.id.lblNumeroDeDocumento)).getText().toString())){
            (findViewById(R.id.btnGrabar)).setVisibility(View.GONE);
            utils.buildMessageDialog("El documento seleccionado ya se encuentra finalizado y transferido, ya no puede agregar mas labores.", this).show();
        }
    }
    /**
     * Each opening builds a new adapter over the shared items list and a new CatalogManager. The
     * list is filtered according to pendingTarget: 93 by the labor key text, 94 by the folio date,
     * 96 by claveId. All other codes load without a filter, and loadList receives the code as
     * text, for example "96".
     */
    private void setupSelectionList(View view){
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        gridView = (RecyclerView) view.findViewById(R.id.grdDatos);
        gridView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridView.setLayoutManager(layoutManager);
        // Stored in the field so that the search listener and onItemClick work on the same adapter
        // the list shows.
        adapter = new DatosAdapter(items,this, this);
        gridController = new CatalogManager(this,gridView,refreshLayout,adapter);

        switch (pendingTarget){
            case 93:
                gridController.setFilterCode(tratoFilter);
                break;
            case 94:
                gridController.setFilterCode(((TextView) findViewById(R.id.lblFecha)).getText().toString());
                break;
            case 96:
                // When no labor key was picked from the list in this session, the id is looked up
                // from the key text already in the field.
                if(claveId.isEmpty())
                    claveId = gridController.getDescriptionByCode(((EditText)findViewById(R.id.txtClaveDelabor)).getText().toString());
                gridController.setFilterCode(claveId);
                break;
        }
        gridController.loadList(String.valueOf(pendingTarget));
        ((TextView)view.findViewById(R.id.lblFechaActualizacion)).setText(utils.getCurrentDateTime());
    }
    /**
     * Only numeroDeDocumento and fecha are kept. Missing extras leave documentNumber at 0 and
     * fecha null, which loadDocument handles by deriving a number and using today's date.
     */
    private void readIntentExtras(){
        Bundle parametros = this.getIntent().getExtras();
        if (parametros != null) {
            parametros.getInt("IdUsuario");
            documentNumber = parametros.getInt("numeroDeDocumento");
            parametros.getInt("id");
            fecha = parametros.getString("fecha");
        }
    }
    /**
     * getLastLocation may return null when there is no cached fix, and refreshLocation then
     * switches to network updates.
     */
    private void fetchLastLocation() {
        if (!hasLocationPermission()) {
            requestLocationPermission();
        } else {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
    }
    /**
     * Registers locationListener for network fixes at most every 20000 ms and 10 m apart. onPause
     * and onStop remove it.
     */
    private void requestNetworkLocation() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!ensureLocationEnabled()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 10, locationListener);
    }

    /**
     * Only onLocationChanged does work: it overwrites both coordinates with each network fix.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Opens MactyLaboresManoDeObra and finishes this activity so it is not left on the back stack.
     */
    private void goToMainMenu(){
        intent = new Intent().setClass(MactyLaboresManoDeObraTecleo.this, MactyLaboresManoDeObra.class);
        startActivity(intent);
        finish();
    }
    /**
     * Creates a fresh presenter for each submit, validates, and fills a new Detail from the form.
     * The save does not happen here; it happens later in ValidationTask.onPostExecute after the
     * server replies.
     */
    private void submitLabor(){
        validator = new ManoDeObraPresenter(this);

        //Validates all the inserted data
        if(validateForm()){
            rowCount = 0;
            // Detail fields are reused for this screen. Code holds the date, Type the document
            // number, Name the employee, Observation the foreman, Unit the labor key, Category the
            // cost center, Rate the overtime, and Description the trato.
            // buildLaborJson and saveLabor rely on this mapping.
            labor = new Detail();
            labor.setCode(((TextView) findViewById(R.id.lblFecha)).getText().toString());
            //Sets up the folio number if not present
            if(documentNumber == 0){
                String documentNo = userData.getPhone();
                documentNo = documentNo.substring(documentNo.length()-4);
                documentNumber = Integer.valueOf(utils.prefixWithDateCode(documentNo,((TextView) findViewById(R.id.lblFecha)).getText().toString()));
            }
            ((TextView) findViewById(R.id.lblNumeroDeDocumento)).setText(String.valueOf(documentNumber));
            labor.setType(documentNumber);
            labor.setName(((EditText) findViewById(R.id.txtNumeroDeEmpleado)).getText().toString());
            labor.setObservation(((EditText) findViewById(R.id.txtCaporal)).getText().toString());
            labor.setUnit(((EditText) findViewById(R.id.txtClaveDelabor)).getText().toString());
            labor.setCategory(((EditText) findViewById(R.id.txtCentroDeCosto)).getText().toString());
            // These are the coordinates held when the user taps save, or "0" if no fix has arrived
            // yet.
            labor.setLatitude(latitude);
            labor.setLongitude(longitude);
            labor.setCount(0);
            labor.setHours(((EditText) findViewById(R.id.txtHoras)).getText().toString());
            labor.setRate(((EditText) findViewById(R.id.txtHorasExtrasMO)).getText().toString());
            labor.setQuantity(((EditText) findViewById(R.id.txtCantidad)).getText().toString());
            labor.setArea(((EditText) findViewById(R.id.txtArea)).getText().toString());
            labor.setDescription(((EditText) findViewById(R.id.txtTrato)).getText().toString());
            validateOnServer();
        }
    }
    /**
     * Once the fused client connects, takes the last known location and then subscribes to
     * continuous updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        refreshLocation();
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("android-localizacion", "Error grave al conectar con Google Play Services");
    }
    /**
     * Each fused fix replaces lastLocation and the stored coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.d("LocChang", String.format("Nueva ubicación: (%s, %s)", location.getLatitude(), location.getLongitude()));
        lastLocation = location;
        storeLocation(lastLocation);
    }

    /**
     * The client is built only once. enableAutoManage ties it to this activity. Updates are
     * requested every 1000 ms with 500 ms as the fastest interval, at high accuracy.
     */
    @SuppressLint("RestrictedApi")
    public void setupLocationClient() {

        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            builder.enableAutoManage(this, this);
            apiClient = builder.build();
        }
        LocationRequest locRequest = new LocationRequest();
        locRequest.setInterval(1000L);
        locRequest.setFastestInterval(500L);
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest = locRequest;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fused updates but keeps the client connected; onResume starts them again, and
        // onStop disconnects the client.
        if (apiClient.isConnected()) {
            disconnectLocationClient();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
    protected void disconnectLocationClient() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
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
    protected void onResume() {
        super.onResume();
        // Permission is checked again on every resume. Updates are restarted only when the client
        // is already connected, because on a first start onConnected starts them instead.
        checkLocationPermission();
        if (apiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * See the field mapping in submitLabor.
     */
    public String buildLaborJson(){
        // Produces a one-element JSON array holding one object keyed by the server's field names,
        // read from the Detail as mapped in submitLabor, with "manual" set to 0. If any put
        // throws, the object is never added and "[]" is returned.
        try{
            jsonObject = new JSONObject();
            jsonArray = new JSONArray();
            jsonObject.put("fecha", labor.getCode());
            jsonObject.put("centrodecosto", labor.getCategory());
            jsonObject.put("clavedelabor", labor.getUnit());
            jsonObject.put("numerodeempleado", labor.getName());
            jsonObject.put("caporal", labor.getObservation());
            jsonObject.put("trato", labor.getDescription());
            jsonObject.put("cantidad", labor.getQuantity());
            jsonObject.put("area", labor.getArea());
            jsonObject.put("horas", labor.getHours());
            jsonObject.put("horasextras", labor.getRate());
            jsonObject.put("manual", 0);
            jsonObject.put("numerodemovimiento", labor.getType());
            jsonObject.put("latitud", labor.getLatitude());
            jsonObject.put("longitud", labor.getLongitude());

            jsonArray.put(jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return  jsonArray.toString();
    }

    @Override
    public void onItemClick(DatosAdapter.DatosHolder holder, int posicion) {
        // Writes the picked item's code into the field for pendingTarget. For 8 the sections are
        // updated, and for 95 the item's Unit is kept in claveId for the cost-center filter. The
        // dialog is closed for every code.
        switch (pendingTarget){
            case 4:
                ((TextView)findViewById(R.id.txtNumeroDeEmpleado)).setText(adapter.items.get(posicion).getCode());
                break;
            case 8:
                ((TextView) findViewById(R.id.txtTipoDeLabor)).setText(adapter.items.get(posicion).getCode());
                updateSectionVisibility(((TextView) findViewById(R.id.txtTipoDeLabor)).getText().toString());
                break;
            case 44:
                ((TextView)findViewById(R.id.txtCaporal)).setText(adapter.items.get(posicion).getCode());
                break;
            case 93:
                ((TextView)findViewById(R.id.txtTrato)).setText(adapter.items.get(posicion).getCode());
                break;
            case 94:
                ((TextView)findViewById(R.id.txtNumeroDeEmpleado)).setText(adapter.items.get(posicion).getCode());
                break;
            case 95:
                ((TextView)findViewById(R.id.txtClaveDelabor)).setText(adapter.items.get(posicion).getCode());
                claveId = adapter.items.get(posicion).getUnit();
                break;
            case 96:
                ((TextView)findViewById(R.id.txtCentroDeCosto)).setText(adapter.items.get(posicion).getCode());
                break;
        }
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        //Calls the homologous method of the parent class
        goToMainMenu();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must come before loadDocument, which uses fecha and documentNumber.
        // loadDocument creates utils and the presenter that the listeners use. setupLocationClient
        // must come before onStart calls apiClient.connect().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_labores_mano_de_obra_tecleo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Labores M.O. Tecleo");
        readIntentExtras();
        loadDocument();
        setupListeners();
        setupLocationClient();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the home/up button is handled here, by returning to the main menu.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        goToMainMenu();
        return true;
    }

    public void validateOnServer(){
        // Sets the SOAP method name on the AppConfig instance before the call. Two string
        // parameters follow: an empty machinery payload and the labor JSON.
        appConfig.setSoapMethod("GetValidaciones");
        String laborData = buildLaborJson();
        PropertyInfo[] properties = new PropertyInfo[2];

        properties[0] = new PropertyInfo();
        properties[0].setName("JsonStringMaquinaria");
        properties[0].setValue("");
        properties[0].setType(String.class);

        properties[1] = new PropertyInfo();
        properties[1].setName("JsonStringMO");
        properties[1].setValue(laborData);
        properties[1].setType(String.class);
        validationTask = new MactyLaboresManoDeObraTecleo.ValidationTask();
        validationTask.execute(properties);
    }
    /**
     * Shows a progress dialog before the call and runs callService on a background thread. An
     * exception is logged and stored in errorMessage, so result stays "".
     */
    private class ValidationTask extends AsyncTask<PropertyInfo, Void,String>{
        private ProgressDialog progressDialog;
        String result, errorMessage;
        ValidationTask(){
            this.result = "";
            this.errorMessage = "";
        }
        @Override
        protected String doInBackground(PropertyInfo... parameters) {
            try{
                result = webService.callService(parameters);
            }catch (Exception ex){
                Log.e("Task", String.valueOf(ex.getMessage()));
                errorMessage = String.valueOf(ex.getMessage());
            }
            return result;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MactyLaboresManoDeObraTecleo.this, "Procesando Informacion", "Espere...",true, false);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A non-empty reply is parsed, and only its first object is read. A CodigoError of "0"
            // saves the record; any other code shows the code and message. A parse failure asks
            // the user to retry.
            if(!result.isEmpty()){
                try{
                    jsonArray = new JSONArray(result);
                    jsonObject = jsonArray.getJSONObject(0);
                    //Validates if the labor return the value of labor without errors
                    if(jsonObject.getString("CodigoError").equals("0")){
                        saveLabor();
                    }else{
                        //Displays the error of the labor
                        utils.buildMessageDialog("Codigo Error: "+jsonObject.getString("CodigoError")+"\nMensaje: "+jsonObject.getString("MensajeError"),MactyLaboresManoDeObraTecleo.this).show();
                    }
                }catch (JSONException e1){
                    utils.buildMessageDialog("Error en obtener respuesta del server, favor de volver a intentar",MactyLaboresManoDeObraTecleo.this).show();
                    Log.e("TSK", "JsonLabores", e1);
                }
            }else if(!errorMessage.isEmpty()){
                utils.buildMessageDialog("No se obtuvo respuesta del servidor para validar labor, favor de volver a intentar.\nError Ref.: "+errorMessage,MactyLaboresManoDeObraTecleo.this).show();
            }else{
                // An empty reply without an exception also goes on to saveLabor.
                saveLabor();
            }
        }
    }
}
