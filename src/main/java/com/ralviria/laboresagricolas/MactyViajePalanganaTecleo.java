/*
 * Provides the entry and edit form for a haul record and saves it with the device coordinates
 * attached. A positive "id" extra loads an existing record and switches the form to update mode.
 * Otherwise the form starts blank and saving inserts a new record. Each picker field stores a
 * numeric code in touchedFieldCode before opening a searchable catalog dialog. setupSelectionList
 * uses that code to choose which list to load, and onItemClick uses it to choose which field
 * receives the picked code. Location comes from two sources: fused updates through the Play
 * services client, and a fallback through the platform LocationManager. Both write into the same
 * latitude and longitude text fields that saveRecord copies into the record.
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
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.controller.LoginController;
import com.ralviria.laboresagricolas.controller.TecleoListController;
import com.ralviria.laboresagricolas.database.EditTextTouchListener;
import com.ralviria.laboresagricolas.model.Haul;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * The activity acts as its own listener for Play services connection events, fused location fixes
 * and catalog row clicks, so the same instance is handed to the client builder, the fused update
 * request and every DatosAdapter it creates.
 */
public class MactyViajePalanganaTecleo extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener, DatosAdapter.DatosListener {

    /**
     * Recreated each time a selection dialog opens, and onItemClick reads the clicked row from it,
     * so it always belongs to the dialog currently on screen.
     */
    private DatosAdapter adapter;
    /**
     * Built anew in setupSelectionList around the current dialog's grid, refresh layout and
     * adapter. It also answers the labor code description lookup used for the cost center filter.
     */
    private CatalogManager listController;
    private RecyclerView grid;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Built once in setupLocationClient, connected in onStart and disconnected in onStop. onResume
     * and onPause check isConnected before touching fused updates.
     */
    private GoogleApiClient apiClient;
    /**
     * Asks for high accuracy fixes every 1000 ms, and accepts them as often as every 500 ms.
     */
    private LocationRequest locationRequest;
    /**
     * Last known fix from getLastLocation or from a fused update. Null means no fix is known yet,
     * which makes refreshLocation fall back to platform updates.
     */
    private Location lastLocation;
    /**
     * Stays null until startLocationUpdates runs, which is why onPause and onStop check it before
     * removing the platform listener.
     */
    LocationManager locationManager;
    private AppUtils utils;
    LoginController sessionManager;
    /**
     * Replaced with a fresh controller in loadRecord and saveRecord. validateForm relies on the
     * instance already held, which initDependencies sets before any save.
     */
    private TecleoListController viajeDao;
    /**
     * Kept so onItemClick can close the picker after copying the chosen code.
     */
    private AlertDialog selectionDialog;
    /**
     * 0 means a new record and a positive value means edit mode. clearForm puts it back to 0, so
     * the next save inserts instead of updating.
     */
    private int recordId = 0;
    /**
     * Shared picker code: 95 labor code, 96 cost center, 6 vehicle, 4 pilot, 11 payment type, 14
     * material, 12 origin, 97 destination. It must be set before showSelectionDialog, because the
     * dialog's list and the field that receives the click both depend on it.
     */
    private int touchedFieldCode = 0;
    private ArrayList<WorkRecord> items = new ArrayList<>();
    /**
     * Lot type of the last labor code picked. It filters the cost center list, so a cost center
     * can only be chosen from entries tied to that labor code.
     */
    private String selectedClave = "";
    /**
     * Coordinates are kept as text and start at "0", so a record saved before any fix arrives
     * stores "0" for both.
     */
    private String latitudeText = "0";
    private String longitudeText = "0";
    AlertDialog newRecordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_viaje_palangana_tecleo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The up arrow is handled in onOptionsItemSelected, which returns to the list.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Viaje Palangana Tecleo");
        initDependencies();
        setupFieldListeners();
        readIntentRecordId();
        setupLocationClient();
    }

    /**
     * Request code 1 is the one used by requestLocationPermission and checkLocationPermission.
     * Only a grant triggers a location refresh. On a denial, the coordinates keep whatever value
     * they had, which is "0" if no fix has arrived.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshLocation();
                }
            }
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a missing or zero "id" extra leaves the form
     * in new-record mode.
     */
    private void readIntentRecordId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            recordId = extras.getInt("id");
            if (recordId > 0) {
                loadRecord();
            }
        }
    }

    /**
     * When fine location permission is missing, it asks for it and returns without touching
     * lastLocation. refreshLocation then falls through to startLocationUpdates, because
     * lastLocation is still null unless an earlier fix set it.
     */
    private void fetchLastLocation() {
        if (!hasFineLocationPermission()) {
            requestLocationPermission();
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation can return null when the fused provider has no cached fix.
        // refreshLocation handles that case.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    /**
     * Fallback source used when the fused provider has no cached fix. It assigns locationManager
     * first, because isLocationProviderEnabled and the removal calls in onPause and onStop need
     * it.
     */
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If both GPS and network providers are off, this shows the settings dialog and starts no
        // updates.
        if (!ensureLocationEnabled()) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Network provider updates arrive at most every 20000 ms, and only after a move of 10
        // metres or more.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 10, locationListener);
    }

    /**
     * Platform listener that only refreshes the coordinate text. Unlike the fused
     * onLocationChanged, it does not update lastLocation.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            longitudeText = String.valueOf(location.getLongitude());
            latitudeText = String.valueOf(location.getLatitude());
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

    };

    /**
     * Finishing here keeps the form off the back stack, so leaving the list does not return to a
     * stale form.
     */
    private void goToList() {
        startActivity(new Intent().setClass(this, MactyViajePalangana.class));
        finish();
    }

    /**
     * Nothing is written unless every check in validateForm passes. Shipment, payment type and
     * material must hold whole numbers at this point, because Integer.valueOf throws on any other
     * text.
     */
    private void saveRecord() {
        if(validateForm()) {
            viajeDao = new TecleoListController(MactyViajePalanganaTecleo.this);
            Haul record = new Haul();
            // The displayed date is converted with toIsoDate before storing. loadRecord applies
            // toDisplayDate to reverse this.
            record.setDate(utils.toIsoDate(((TextView) findViewById(R.id.lblFecha)).getText().toString()));
            record.setShipment(Integer.valueOf(((EditText) findViewById(R.id.txtEnvio)).getText().toString()));
            record.setVehicle(((EditText) findViewById(R.id.txtVehiculo)).getText().toString());
            record.setPaymentType(Integer.valueOf(((EditText) findViewById(R.id.txtTipoDePago)).getText().toString()));
            record.setPilot(((EditText) findViewById(R.id.txtPiloto)).getText().toString());
            record.setMaterial(Integer.valueOf(((EditText) findViewById(R.id.txtMaterial)).getText().toString()));
            record.setCostCenter(((EditText) findViewById(R.id.txtCentroDeCosto)).getText().toString());
            record.setLaborCode(((EditText) findViewById(R.id.txtClaveDeLabor)).getText().toString());
            record.setOrigin(((EditText) findViewById(R.id.txtOrigen)).getText().toString());
            record.setDestination(((EditText) findViewById(R.id.txtDestino)).getText().toString());
            // Empty odometer readings are stored as "0" rather than as empty text.
            if (!((EditText) findViewById(R.id.txtHubodometroInicial)).getText().toString().isEmpty()) {
                record.setStartOdometer(((EditText) findViewById(R.id.txtHubodometroInicial)).getText().toString());
            } else {
                record.setStartOdometer("0");
            }

            if (!((EditText) findViewById(R.id.txtHubodometroFinal)).getText().toString().isEmpty()) {
                record.setEndOdometer(((EditText) findViewById(R.id.txtHubodometroFinal)).getText().toString());
            } else {
                record.setEndOdometer("0");
            }
            record.setDistance(((EditText) findViewById(R.id.txtDistancia)).getText().toString());
            record.setLaborDescription(((EditText) findViewById(R.id.txtObservaciones)).getText().toString());
            // These are the latest coordinates from either location source, or "0" when no fix has
            // arrived.
            record.setLatitude(latitudeText);
            record.setLongitude(longitudeText);
            // A positive recordId updates that row and keeps its id. Otherwise a new row is
            // inserted. In both cases the user is then asked whether to start another record.
            if (recordId > 0) {
                record.setId(recordId);
                viajeDao.updateRecord(record);
            } else {
                viajeDao.insertRecord(record);
            }
            showNewRecordDialog();
        }
    }

    /**
     * True when at least one of GPS or network is enabled. It needs locationManager, which is only
     * guaranteed once startLocationUpdates has run.
     */
    private boolean isLocationProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean hasFineLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the form to a fresh new-record state and dates it today. It re-enables the shipment
     * field that loadRecord disabled, restores the GRABAR label, and clears both the stored lot
     * type and recordId.
     */
    private void clearForm() {
        ((TextView) findViewById(R.id.lblFecha)).setText(utils.getCurrentDate());
        ((EditText) findViewById(R.id.txtEnvio)).setText("");
        ((EditText) findViewById(R.id.txtEnvio)).setEnabled(true);
        ((EditText) findViewById(R.id.txtVehiculo)).setText("");
        ((EditText) findViewById(R.id.txtTipoDePago)).setText("");
        ((EditText) findViewById(R.id.txtPiloto)).setText("");
        ((EditText) findViewById(R.id.txtMaterial)).setText("");
        ((EditText) findViewById(R.id.txtCentroDeCosto)).setText("");
        ((EditText) findViewById(R.id.txtClaveDeLabor)).setText("");
        ((EditText) findViewById(R.id.txtOrigen)).setText("");
        ((EditText) findViewById(R.id.txtDestino)).setText("");
        ((EditText) findViewById(R.id.txtHubodometroInicial)).setText("");
        ((EditText) findViewById(R.id.txtHubodometroFinal)).setText("");
        ((EditText) findViewById(R.id.txtDistancia)).setText("");
        ((EditText) findViewById(R.id.txtObservaciones)).setText("");
        ((Button) findViewById(R.id.btnGrabar)).setText("GRABAR");
        selectedClave = "";
        recordId = 0;
    }

    /**
     * Asks for fine location only when the system reports no rationale is needed. When a rationale
     * should be shown, it returns without asking. The answer arrives in onRequestPermissionsResult
     * with code 1.
     */
    private void requestLocationPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
            return;
        }
    }

    /**
     * Runs on every resume. It requests fine location only when the permission is not held and no
     * rationale is due. A grant leads to refreshLocation through the result callback.
     */
    private void checkLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    /**
     * Prefers the fused provider's cached fix. For example, right after connecting with no cached
     * fix, lastLocation is null, so platform network updates start instead.
     */
    private void refreshLocation() {
        fetchLastLocation();
        if (lastLocation != null) {
            setCoordinates(lastLocation);
        } else {
            startLocationUpdates();
        }
    }

    /**
     * The positive button opens the system location settings screen. The negative button only
     * closes the dialog.
     */
    private void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enable Location");
        builder.setMessage("Su ubicación esta desactivada.\npor favor active su ubicación usa esta app");
        builder.setPositiveButton("Configuración de ubicación", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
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
     * Callers must ensure apiClient is connected: onConnected runs only after a connection, and
     * onResume checks isConnected first. Fixes arrive at this activity's onLocationChanged.
     */
    private void startFusedLocationUpdates() {
        if (!hasFineLocationPermission()) {
            requestLocationPermission();
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    /**
     * A null location resets both coordinates to "0" instead of keeping the older values.
     */
    private void setCoordinates(Location location) {
        if (location != null) {
            latitudeText = String.valueOf(location.getLatitude());
            longitudeText = String.valueOf(location.getLongitude());
        } else {
            longitudeText = "0";
            latitudeText = "0";
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. For the required-field checks, a
     * true result from validateRequired means the field failed, and focus moves to that field.
     */
    private boolean validateForm() {
        if(utils.validateRequired((EditText) findViewById(R.id.txtEnvio))) {
            ((EditText) findViewById(R.id.txtEnvio)).requestFocus();
            return false;
        }
        // The duplicate shipment lookup only applies to new records. In edit mode the shipment
        // field is disabled, so the key cannot change.
        if(recordId == 0) {
            if(viajeDao.isTransferred(Integer.valueOf(((EditText) findViewById(R.id.txtEnvio)).getText().toString()))) {
                utils.buildMessageDialog("El envio que esta ingresando ya existe, verifique", this).show();
                return false;
            }
        }

        if(utils.validateRequired((EditText)findViewById(R.id.txtVehiculo))) {
            ((EditText) findViewById(R.id.txtVehiculo)).requestFocus();
            return false;
        }

        // Each validateField call passes a numeric code together with the field. A false result
        // stops the save without moving focus here.
        if(!viajeDao.validateField(6, ((EditText) findViewById(R.id.txtVehiculo)))) {
            return false;
        }

        if(utils.validateRequired((EditText)findViewById(R.id.txtTipoDePago))) {
            ((EditText) findViewById(R.id.txtTipoDePago)).requestFocus();
            return false;
        }

        if(utils.validateRequired((EditText)findViewById(R.id.txtMaterial))) {
            ((EditText) findViewById(R.id.txtMaterial)).requestFocus();
            return false;
        }

        if(utils.validateRequired((EditText)findViewById(R.id.txtOrigen))) {
            ((EditText) findViewById(R.id.txtOrigen)).requestFocus();
            return false;
        }

        // Destination is optional. It is only checked against its catalog when something has been
        // entered.
        if(!((EditText)findViewById(R.id.txtDestino)).getText().toString().isEmpty()) {
            if (!viajeDao.validateField(13, ((EditText) findViewById(R.id.txtDestino)))) {
                return false;
            }
        }

        if(utils.validateRequired((EditText)findViewById(R.id.txtPiloto))) {
            ((EditText) findViewById(R.id.txtPiloto)).requestFocus();
            return false;
        }

        if(!viajeDao.validateField(4, ((EditText) findViewById(R.id.txtPiloto)))) {
            return false;
        }

        if(utils.validateRequired((EditText) findViewById(R.id.txtCentroDeCosto))) {
            ((EditText) findViewById(R.id.txtCentroDeCosto)).requestFocus();
            return false;
        }

        if(!viajeDao.validateField(3,((EditText) findViewById(R.id.txtCentroDeCosto)))) {
            return false;
        }
        if(utils.validateRequired((EditText) findViewById(R.id.txtClaveDeLabor))) {
            ((EditText) findViewById(R.id.txtClaveDeLabor)).requestFocus();
            return false;
        }

        if(!viajeDao.validateField(2,((EditText) findViewById(R.id.txtClaveDeLabor)))) {
            return false;
        }

        // The odometer order is only enforced when both readings are present, and equal readings
        // pass. For example, an initial reading of 120 with a final reading of 100 is rejected and
        // focus goes to the initial field.
        if(!((EditText)findViewById(R.id.txtHubodometroFinal)).getText().toString().isEmpty()) {
            if (!((EditText) findViewById(R.id.txtHubodometroInicial)).getText().toString().isEmpty()) {
                if (Double.valueOf(((EditText) findViewById(R.id.txtHubodometroFinal)).getText().toString()) <
                        Double.valueOf(((EditText) findViewById(R.id.txtHubodometroInicial)).getText().toString())) {
                    utils.buildMessageDialog("H.Inicial no puede ser Mayor a la H.Final, verifique", this).show();
                    ((EditText) findViewById(R.id.txtHubodometroInicial)).requestFocus();
                    return false;
                }
            }
        }

        // Distance is required, but it is usually filled in by updateDistance when an odometer
        // field loses focus.
        if(utils.validateRequired((EditText) findViewById(R.id.txtDistancia))) {
            ((EditText) findViewById(R.id.txtDistancia)).requestFocus();
            return false;
        }

        String entryDateText = ((TextView)findViewById(R.id.lblFecha)).getText().toString();

        // A date later than today is rejected before the age check runs.
        if(utils.isAfter(utils.parseDate(entryDateText), utils.parseDate(utils.getCurrentDate()))) {
            utils.buildMessageDialog("La fecha ingresada no puede ser mayor a la fecha actual, favor de verificar", this).show();
            return false;
        }

        Date entryDate = utils.parseDate(entryDateText);
        Date currentDate = utils.parseDate(utils.getCurrentDate());
        // getElapsedTime returns the day count as text, which is parsed here. A date 5 days back
        // passes, while one 6 or more days back is rejected.
        int days = Integer.valueOf(utils.getElapsedTime(entryDate, currentDate, "D"));

        if(days > 5) {
            utils.buildMessageDialog("La fecha ingresada esta fuera del limite permitido." +
                    "\n" +
                    "Limite permitido 5 dias o menos, favor de verificar", this).show();
            return false;
        }
        return true;
    }

    /**
     * Filters the adapter on every keystroke. Returning false leaves submit and change handling to
     * the SearchView defaults.
     */
    private void setupSearchView(View view) {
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
     * Every picker field's listener stores its code in touchedFieldCode before opening the dialog,
     * so the dialog and its click handler know which field is being filled.
     */
    private void setupFieldListeners() {
        ((TextView) findViewById(R.id.lblFecha)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes the chosen date straight into the tapped label, which
                // saveRecord and validateForm then read.
                utils.showDatePicker(MactyViajePalanganaTecleo.this, (TextView)v);
            }
        });

        ((Button) findViewById(R.id.btnGrabar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });


        ((EditText) findViewById(R.id.txtClaveDeLabor)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtClaveDeLabor))) {
            @Override
            public boolean onFieldClick() {
                touchedFieldCode = 95;
                showSelectionDialog();
                return true;
            }
        });

        ((EditText) findViewById(R.id.txtCentroDeCosto)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtCentroDeCosto))) {
            @Override
            public boolean onFieldClick() {
                touchedFieldCode = 96;
                showSelectionDialog();
                return true;
            }
        });

        ((EditText) findViewById(R.id.txtVehiculo)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtVehiculo))) {
            @Override
            public boolean onFieldClick() {
                touchedFieldCode = 6;
                showSelectionDialog();
                return true;
            }
        });
        ((EditText) findViewById(R.id.txtPiloto)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtPiloto))) {
            @Override
            public boolean onFieldClick() {
                touchedFieldCode = 4;
                showSelectionDialog();
                return true;
            }
        });

        ((EditText) findViewById(R.id.txtTipoDePago)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtTipoDePago))) {
            @Override
            public boolean onFieldClick() {
                touchedFieldCode = 11;
                showSelectionDialog();
                return true;
            }
        });
        ((EditText) findViewById(R.id.txtMaterial)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtMaterial))) {
            @Override
            public boolean onFieldClick() {
                touchedFieldCode = 14;
                showSelectionDialog();
                return true;
            }
        });

        ((EditText) findViewById(R.id.txtOrigen)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtOrigen))) {
            @Override
            public boolean onFieldClick() {
                touchedFieldCode = 12;
                showSelectionDialog();
                return true;
            }
        });

        ((EditText) findViewById(R.id.txtDestino)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtDestino))) {
            @Override
            public boolean onFieldClick() {
                touchedFieldCode = 97;
                showSelectionDialog();
                return true;
            }
        });

        ((EditText) findViewById(R.id.txtHubodometroFinal)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    updateDistance();
                }
            }
        });

        ((EditText) findViewById(R.id.txtHubodometroInicial)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    updateDistance();
                }
            }
        });
    }

    /**
     * Acts only when both readings are present. For example, an initial reading of 100.5 and a
     * final reading of 150 give 49.5, shown as 49.50. A final reading below the initial one gives
     * a negative distance, which validateForm rejects on save.
     */
    private void updateDistance() {
        if(!((EditText) findViewById(R.id.txtHubodometroInicial)).getText().toString().isEmpty() &&
                !((EditText) findViewById(R.id.txtHubodometroFinal)).getText().toString().isEmpty()) {
            double endOdometer = Double.valueOf(((EditText) findViewById(R.id.txtHubodometroFinal)).getText().toString());
            double startOdometer = Double.valueOf(((EditText) findViewById(R.id.txtHubodometroInicial)).getText().toString());
            double totalDistance = endOdometer - startOdometer;
            ((EditText) findViewById(R.id.txtDistancia)).setText(String.format("%.2f", totalDistance));
        }
    }

    /**
     * Rechecks after showing the dialog. The dialog does not block, so the result stays false
     * until the user enables a provider and this runs again.
     */
    private boolean ensureLocationEnabled() {
        if(!isLocationProviderEnabled()) {
            showLocationDisabledDialog();
        }
        return isLocationProviderEnabled();
    }
    /**
     * The dialog is not cancelable, so only Cancel or a row click closes it. A fresh view is
     * inflated each time, which makes setupSelectionList rebuild the adapter and catalog
     * controller for the current touchedFieldCode.
     */
    private void showSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.content_datos_combos, null);
        setupSelectionList(view);
        setupSearchView(view);
        builder.setTitle("Seleccione El Registro A Usar");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the labor code dialog clears the stored lot type. The next cost
                // center lookup then derives it from the labor code text instead.
                if (touchedFieldCode == 95) {
                    selectedClave = "";
                }
                dialog.dismiss();
            }
        });
        builder.setView(view);
        // Stored so onItemClick can dismiss it after a row is chosen.
        selectionDialog = builder.show();
    }

    /**
     * Fills the form from the stored record and disables the shipment field so its key stays
     * fixed. selectedClave is not set here, so a cost center lookup derives the lot type from the
     * labor code text.
     */
    private void loadRecord() {
        viajeDao = new TecleoListController(MactyViajePalanganaTecleo.this);
        Haul record = viajeDao.findRecord(recordId);
        ((EditText) findViewById(R.id.txtEnvio)).setText(String.valueOf(record.getShipment()));
        ((EditText) findViewById(R.id.txtEnvio)).setEnabled(false);
        ((TextView) findViewById(R.id.lblFecha)).setText(utils.toDisplayDate(record.getDate()));
        ((TextView) findViewById(R.id.txtVehiculo)).setText(record.getVehicle());
        ((TextView) findViewById(R.id.txtTipoDePago)).setText(String.valueOf(record.getPaymentType()));
        ((TextView) findViewById(R.id.txtPiloto)).setText(record.getPilot());
        ((TextView) findViewById(R.id.txtMaterial)).setText(String.valueOf(record.getMaterial()));
        ((TextView) findViewById(R.id.txtCentroDeCosto)).setText(record.getCostCenter());
        ((TextView) findViewById(R.id.txtClaveDeLabor)).setText(record.getLaborCode());
        ((TextView) findViewById(R.id.txtOrigen)).setText(record.getOrigin());
        ((TextView) findViewById(R.id.txtDestino)).setText(record.getDestination());
        ((TextView) findViewById(R.id.txtHubodometroInicial)).setText(record.getStartOdometer());
        ((TextView) findViewById(R.id.txtHubodometroFinal)).setText(record.getEndOdometer());
        ((TextView) findViewById(R.id.txtDistancia)).setText(record.getDistance());
        ((TextView) findViewById(R.id.txtObservaciones)).setText(record.getLaborDescription());
        ((Button) findViewById(R.id.btnGrabar)).setText("MODIFICAR");
    }

    /**
     * Runs before any listener or record load. It sets today as the default date and underlines
     * the date label, which opens the date picker when tapped.
     */
    private void initDependencies() {
        utils = new AppUtils();
        sessionManager = new LoginController(this);
        sessionManager.loadUser();
        ((TextView) findViewById(R.id.lblFecha)).setText(utils.getCurrentDate());
        ((TextView) findViewById(R.id.lblFecha)).setPaintFlags(((TextView) findViewById(R.id.lblFecha)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        viajeDao = new TecleoListController(MactyViajePalanganaTecleo.this);
    }

    /**
     * Wires a vertical list into the dialog view, then narrows some lists before loading.
     * Destination is filtered by the origin text, and cost center by the stored lot type. Other
     * codes load unfiltered.
     */
    private void setupSelectionList(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        grid = (RecyclerView) view.findViewById(R.id.grdDatos);
        grid.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        grid.setLayoutManager(llm);
        adapter = new DatosAdapter(items, this, this);
        listController = new CatalogManager(this, grid, refreshLayout, adapter);

        switch (touchedFieldCode) {
            case 97:
                // With an empty origin, no filter code is set on this new controller.
                if(!((EditText)findViewById(R.id.txtOrigen)).getText().toString().isEmpty()) {
                    listController.setFilterCode(((EditText) findViewById(R.id.txtOrigen)).getText().toString());
                }
                break;
            case 96:
                // Falls back to looking up the description of the typed labor code when no labor
                // code was picked since the form was opened or last cleared, or the pick was cancelled.
                if (selectedClave.isEmpty()) {
                    selectedClave = listController.getDescriptionByCode(((EditText) findViewById(R.id.txtClaveDeLabor)).getText().toString());
                }
                listController.setFilterCode(selectedClave);
                break;
        }
        // The picker code is passed as text. For example, touching the cost center field loads
        // list "96".
        listController.loadList(String.valueOf(touchedFieldCode));

        ((TextView) view.findViewById(R.id.lblFechaActualizacion)).setText(utils.getLastUpdateDate());
    }


    /**
     * Once connected, it takes any cached fix or starts platform updates, then subscribes to fused
     * updates.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        refreshLocation();
        startFusedLocationUpdates();
    }

    /**
     * Fused fixes overwrite both lastLocation and the coordinate text, so they also become the
     * cached fix for later refreshes.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("LocChang", String.format("Nueva ubicación: (%s, %s)",location.getLatitude(),location.getLongitude()));
        lastLocation = location;
        setCoordinates(location);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("android-localizacion", "Error grave al conectar con Google Play Services");
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    /**
     * Opens the list screen and finishes this form before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        goToList();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stops both sources while paused. onResume restarts only the fused updates, and only if the
     * client is connected.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (apiClient.isConnected()) {
            stopFusedLocationUpdates();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    protected void stopFusedLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLocationPermission();
        if (apiClient.isConnected()) {
            startFusedLocationUpdates();
        }
    }

    /**
     * Connecting is asynchronous. Location work begins in onConnected, not here.
     */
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

    /**
     * Copies the clicked row's code into the field chosen by touchedFieldCode. For the labor code,
     * it also stores the row's unit as the lot type. An unlisted code changes no field, and the
     * dialog is always dismissed.
     */
    @Override
    public void onItemClick(DatosAdapter.DatosHolder holder, int position) {
        switch (touchedFieldCode) {
            case 96:
                ((TextView)findViewById(R.id.txtCentroDeCosto)).setText(adapter.items.get(position).getCode());
                break;
            case 95:
                ((TextView)findViewById(R.id.txtClaveDeLabor)).setText(adapter.items.get(position).getCode());
                // Keeps the lot type (unit) as well, for filtering the cost center list later.
                selectedClave = adapter.items.get(position).getUnit();
                break;
            case 6:
                ((TextView)findViewById(R.id.txtVehiculo)).setText(adapter.items.get(position).getCode());
                break;
            case 4:
                ((TextView)findViewById(R.id.txtPiloto)).setText(adapter.items.get(position).getCode());
                break;
            case 11:
                ((TextView)findViewById(R.id.txtTipoDePago)).setText(adapter.items.get(position).getCode());
                break;
            case 14:
                ((TextView)findViewById(R.id.txtMaterial)).setText(adapter.items.get(position).getCode());
                break;
            case 12:
                ((TextView)findViewById(R.id.txtOrigen)).setText(adapter.items.get(position).getCode());
                break;
            case 97:
                ((TextView)findViewById(R.id.txtDestino)).setText(adapter.items.get(position).getCode());
                break;
        }
        selectionDialog.dismiss();
    }

    /**
     * Not cancelable, so the user must choose. Nuevo clears the form and stays on this screen,
     * while Cerrar returns to the list.
     */
    public void showNewRecordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Mensaje Del Sistema");
        builder.setMessage("¿Desea agregar un nuevo registro?.");
        builder.setPositiveButton("Nuevo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearForm();
            }
        });

        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToList();
            }
        });
        builder.create();
        newRecordDialog = builder.show();
    }


    /**
     * Builds the client only once and ties it to this activity through enableAutoManage, with the
     * activity as the failure listener. The location request is rebuilt on every call.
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
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
}
