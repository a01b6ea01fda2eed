/*
 * Runs a screen where the user adds labor records to one document and then finalizes that
 * document. The document number and date come from the launching intent, and the document's
 * existing records are loaded into a list through ManoDeObraPresenter. Tapping the employee, labor
 * code or trato field opens a searchable selection dialog; lookupMode records which field the
 * picked code goes back to. Saving validates the form and stores a Detail that carries the current
 * latitude and longitude strings. Those strings are kept fresh by the fused Google location client
 * and, when that has no last fix, by network-provider updates from LocationManager.
 */
package com.ralviria.laboresagricolas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.adapters.LaborAdapter;
import com.ralviria.laboresagricolas.adapters.ManoDeObraResumenAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.controller.ManoDeObraPresenter;
import com.ralviria.laboresagricolas.database.EditTextTouchListener;
import com.ralviria.laboresagricolas.model.Detail;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

/**
 * Row taps in the selection dialog arrive through DatosAdapter.DatosListener (onItemClick), and
 * row actions in the main list arrive through LaborAdapter.LaborListener (onItemAction). The
 * Google API client reports connection events and fused location fixes to this activity.
 */
public class MactyLaboresManoDeObraFinalizar extends AppCompatActivity implements DatosAdapter.DatosListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener, LaborAdapter.LaborListener {


    /**
     * Stays 0 until readIntentExtras finds extras. It is sent as a string to loadByDocument and
     * saveLabores, and stored as the type of each saved Detail.
     */
    int documentNumber = 0;

    Intent intent;
    /**
     * Replaced by a new presenter in loadRecords, saveRecord and finalizeRecords. validateForm
     * uses whichever instance is current at that moment.
     */
    ManoDeObraPresenter controller;
    /**
     * Created once in initViews over items. saveRecord reads adapter.items to count the rows from
     * the last load.
     */
    LaborAdapter adapter;
    RecyclerView grid;
    /**
     * Holds the selection dialog that is open, so onItemClick can dismiss it after a pick.
     */
    android.support.v7.app.AlertDialog dialog;
    RecyclerView dialogGrid;
    SwipeRefreshLayout refreshLayout;
    SwipeRefreshLayout dialogRefreshLayout;
    DatosAdapter dialogAdapter;
    ArrayList<Detail> items = new ArrayList<>();
    AppUtils util;
    AppConfig session = AppConfig.getInstance();
    String date;
    /**
     * Every new DatosAdapter built in initDialogViews shares this one list.
     */
    ArrayList<WorkRecord> dialogItems = new ArrayList<>();
    CatalogManager presenter;
    /**
     * Holds the labor code text captured when the trato field is tapped. initDialogViews uses it
     * as the catalog filter in mode 93.
     */
    String tratoValue;
    // field being picked in the selection dialog: 4 employee, 2 labor code, 93 trato
    int lookupMode = 0;

    private GoogleApiClient apiClient;

    /**
     * Latitude and longitude are kept as strings and start at "0" until a fix arrives. The fused
     * callback and the platform listener both write them.
     */
    private String longitudeValue = "0";
    private String latitudeValue = "0";
    /**
     * Stays null until requestLocationUpdates assigns it, which is why onPause and onStop check
     * for null before removing updates.
     */
    LocationManager locationManager;

    private LocationRequest locationRequest;
    /**
     * Holds the latest fused fix, or null when getLastLocation had none.
     */
    private Location lastLocation;

    /**
     * Returns true when either the GPS or the network provider is on. Callers must assign
     * locationManager first; ensureLocationEnabled is only reached after requestLocationUpdates
     * does so.
     */
    private boolean isGpsOrNetworkEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Checks only fine location. The other location methods use this to decide whether to ask for
     * permission.
     */
    private boolean hasFineLocationPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Clears the five entry fields after a successful save. The employee number is left as it is,
     * so consecutive records keep the same employee.
     */
    private void clearFormFields() {
        ((EditText) findViewById(R.id.txtClaveDelabor)).setText("");
        ((EditText) findViewById(R.id.txtCentroDeCosto)).setText("");
        ((EditText) findViewById(R.id.txtTrato)).setText("");
        ((EditText) findViewById(R.id.txtCantidad)).setText("");
        ((EditText) findViewById(R.id.txtArea)).setText("");
    }


    /**
     * Requests permission only when the system says no rationale is needed; otherwise it does
     * nothing. Request code 1 is the code that onRequestPermissionsResult handles.
     */
    private void requestLocationPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Same request as requestLocationPermission, but made only when fine location is not yet
     * granted. onResume calls it each time the screen resumes.
     */
    private void checkLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
    }

    /**
     * Tries the fused last-known location first. When that is null, it falls back to
     * network-provider updates through LocationManager, and the coordinates stay at their current
     * values until a fix arrives.
     */
    private void fetchLocation() {
        fetchLastLocation();

        if (lastLocation != null) {
            updateCoordinates(lastLocation);
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * Shown when neither the GPS nor the network provider is enabled. The positive button opens
     * the system location settings, and Cancel only closes the dialog.
     */
    private void showLocationSettingsDialog() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        dialogBuilder
                .setTitle("Enable Location")
                .setMessage("Su ubicación esta desactivada.\n" +
                        "por favor active su ubicación usa esta app")
                .setPositiveButton("Configuración de ubicación", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Registers this activity with the fused API, so fixes arrive at onLocationChanged(Location).
     * The client must be connected, which is why it is called only from onConnected and from
     * onResume when isConnected is true.
     */
    private void startLocationUpdates() {
        if (hasFineLocationPermission()) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                // request a location update using the fused API client
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            }
        } else {
            requestLocationPermission();
        }
    }

    /**
     * A null location resets both coordinates to "0" rather than keeping the old values.
     */
    private void updateCoordinates(Location location) {
        if (location != null) {
            latitudeValue = String.valueOf(location.getLatitude());
            longitudeValue = String.valueOf(location.getLongitude());
        } else {
            latitudeValue = "0";
            longitudeValue = "0";
        }
    }

    /**
     * Checks fields in order and stops at the first failure. A true result from
     * util.validateRequired is treated as a failed field, and each controller check must return
     * true to continue. The last check pairs the trato field with the labor code text.
     */
    private Boolean validateForm() {

        if (util.validateRequired((EditText) findViewById(R.id.txtNumeroDeEmpleado))) {
            return false;
        }

        if (!controller.validateEmpleado((EditText) findViewById(R.id.txtNumeroDeEmpleado))) {
            return false;
        }

        if (util.validateRequired((EditText) findViewById(R.id.txtArea))) {
            return false;
        }
        if (util.validateRequired((EditText) findViewById(R.id.txtCantidad))) {
            return false;
        }
        if (util.validateRequired((EditText) findViewById(R.id.txtNumeroDeEmpleado))) {
            return false;
        }
        if (util.validateRequired((EditText) findViewById(R.id.txtCentroDeCosto))) {
            return false;
        }
        if (!controller.validateCentroDeCosto((EditText) findViewById(R.id.txtCentroDeCosto))) {
            return false;
        }
        if (util.validateRequired((EditText) findViewById(R.id.txtClaveDelabor))) {
            return false;
        }
        if (!controller.validateClaveDeLabor((EditText) findViewById(R.id.txtClaveDelabor))) {
            return false;
        }
        if (util.validateRequired((EditText) findViewById(R.id.txtTrato))) {
            return false;
        }
        if (!controller.validateTrato((EditText) findViewById(R.id.txtTrato))) {
            return false;
        }
        if (!controller.validateMatch((EditText) findViewById(R.id.txtTrato), ((EditText) findViewById(R.id.txtClaveDelabor)).getText().toString())) {
            return false;
        }
        return true;

    }

    /**
     * Each keystroke re-filters dialogAdapter. Returning false on submit leaves the default
     * SearchView handling in place.
     */
    private void setupSearchView(View view) {
        SearchView buscador = view.findViewById(R.id.txtBuscador);
        buscador.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                dialogAdapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    /**
     * Each of the three lookup fields sets lookupMode before opening the dialog. This order
     * matters because initDialogViews reads lookupMode to choose which catalog list to load. Must
     * run after initViews, because it uses refreshLayout.
     */
    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
        ((EditText) findViewById(R.id.txtNumeroDeEmpleado)).
                setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtNumeroDeEmpleado))) {
                    @Override
                    public boolean onFieldClick() {
                        lookupMode = 4;
                        showSelectionDialog();
                        return true;
                    }
                });

        ((EditText) findViewById(R.id.txtClaveDelabor))
                .setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtClaveDelabor))) {
                    @Override
                    public boolean onFieldClick() {
                        lookupMode = 2;
                        showSelectionDialog();
                        return true;
                    }
                });
        ((EditText) findViewById(R.id.txtTrato))
                .setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText) findViewById(R.id.txtTrato))) {
                    @Override
                    public boolean onFieldClick() {
                        // Captured before the dialog is built, so the trato catalog is filtered by
                        // the labor code that is currently typed.
                        tratoValue = ((EditText) findViewById(R.id.txtClaveDelabor)).getText().toString();
                        lookupMode = 93;
                        showSelectionDialog();
                        return true;
                    }
                });

        findViewById(R.id.btnGrabar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });

        findViewById(R.id.btnTransferir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmFinalize();
            }
        });
    }

    /**
     * Builds a fresh presenter bound to the main grid, swipe layout and adapter. It loads the
     * document's records for the session user and stamps the refresh time.
     */
    private void loadRecords() {
        controller = new ManoDeObraPresenter(this, grid, refreshLayout, adapter);
        controller.loadByDocument(String.valueOf(documentNumber), session.getUserName());
        TextView update = findViewById(R.id.lblFechaActualizacion);
        update.setText(util.getCurrentDateTime());


    }

    /**
     * When both providers are off, it shows the settings dialog and then reads the provider state
     * again. The dialog does not block, so the result normally stays false in that case.
     */
    private boolean ensureLocationEnabled() {
        if (!isGpsOrNetworkEnabled()) {
            // neither gps nor network provider is enabled
            showLocationSettingsDialog();
        }

        return isGpsOrNetworkEnabled();
    }


    /**
     * The dialog is not cancelable, so the only ways out are Cancel or a row tap in onItemClick.
     * initDialogViews starts the catalog load before the view is attached.
     */
    private void showSelectionDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getWindow().getDecorView().getRootView().getContext());
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.content_datos_combos, null);
        initDialogViews(dialogView);
        setupSearchView(dialogView);
        builder.setTitle("Seleccione El Registro A Usar");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel blanks only the field that the current lookupMode targets. Any other mode
                // value clears nothing.
                switch (lookupMode) {
                    case 4:
                        ((TextView) findViewById(R.id.txtNumeroDeEmpleado)).setText("");
                        break;
                    case 2:
                        ((TextView) findViewById(R.id.txtClaveDelabor)).setText("");
                        break;
                    case 93:
                        ((TextView) findViewById(R.id.txtTrato)).setText("");
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        dialog = builder.show();
    }

    /**
     * A non-cancelable confirmation dialog; only Aceptar runs finalizeRecords.
     */
    private void confirmFinalize() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getWindow().getDecorView().getRootView().getContext());
        builder.setCancelable(false);
        builder.setTitle("Finalizar Labores M.O.");
        builder.setMessage("Esta seguro de finalizar labores mano de obra para el documento seleccionado, si lo finaliza ya no podra agregar mas labores para este documento..\n¿Desea finalizar la labor?");
        builder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finalizeRecords();
                    }
                });

        builder.show();
    }

    /**
     * Uses a presenter built over an empty ManoDeObraResumenAdapter to call saveLabores for the
     * document. Both buttons are then hidden, so this screen instance accepts no further saves or
     * finalization.
     */
    private void finalizeRecords() {
        controller = new ManoDeObraPresenter(this, grid, refreshLayout, new ManoDeObraResumenAdapter(new ArrayList<Detail>(), this, null));

        controller.saveLabores(String.valueOf(documentNumber));

        findViewById(R.id.btnTransferir).setVisibility(View.GONE);
        findViewById(R.id.btnGrabar).setVisibility(View.GONE);
    }

    /**
     * Creates util, which loadRecords and validateForm depend on, so this must run before them.
     * The employee field is prefilled with the session user name.
     */
    private void initViews() {
        util = new AppUtils();
        refreshLayout = findViewById(R.id.swipeRefresh);
        grid = findViewById(R.id.grdDatos);
        grid.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        grid.setLayoutManager(manager);
        items = new ArrayList<>();
        adapter = new LaborAdapter(items, this, this);
        EditText txtNumeroDeEmpleado = findViewById(R.id.txtNumeroDeEmpleado);
        txtNumeroDeEmpleado.setText(session.getUserName());
    }

    /**
     * Builds a new adapter and CatalogManager each time the dialog opens. The list is requested by
     * lookupMode as a string, e.g. "4", "2" or "93". In mode 93 the filter code is set before
     * loadList.
     */
    private void initDialogViews(View view) {
        dialogRefreshLayout = view.findViewById(R.id.swipeRefresh);
        dialogGrid = view.findViewById(R.id.grdDatos);
        dialogGrid.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        dialogGrid.setLayoutManager(manager);
        dialogAdapter = new DatosAdapter(dialogItems, this, this);
        presenter = new CatalogManager(this, dialogGrid, dialogRefreshLayout, dialogAdapter);
        if (lookupMode == 93) {
            presenter.setFilterCode(tratoValue);
        }
        presenter.loadList(String.valueOf(lookupMode));
        TextView update = view.findViewById(R.id.lblFechaActualizacion);
        update.setText(util.getCurrentDateTime());
    }

    /**
     * Reads the extras "numeroDeDocumento" and "fecha". Without extras, documentNumber stays 0 and
     * date stays null.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            documentNumber = extras.getInt("numeroDeDocumento");
            date = extras.getString("fecha");
        }
    }

    /**
     * getLastLocation can return null when the fused provider has no cached fix; fetchLocation
     * handles that case. The API client should already be connected.
     */
    private void fetchLastLocation() {
        if (hasFineLocationPermission()) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            }
        } else {
            requestLocationPermission();
        }
    }

    /**
     * locationManager is assigned first because ensureLocationEnabled reads it. Network updates
     * are requested with a 20000 ms minimum time and a 10 m minimum distance, and are delivered to
     * locationListener.
     */
    private void requestLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!ensureLocationEnabled()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 10, locationListener);
        }
    }

    /**
     * Starts the document list screen and finishes this one.
     */
    private void goBackToList() {
        intent = new Intent().setClass(this, MactyLaboresManoDeObra.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds one record from the form.
     */
    private void saveRecord() {
        // Builds a presenter without list views, and validateForm then runs its checks through
        // this instance.
        controller = new ManoDeObraPresenter(this);
        int result = 0;

        if (validateForm()) {
            // Maps the form into Detail: date goes to code, the document number to type, the
            // employee to name, the labor code to unit, the cost center to category, and trato to
            // description. Count is 1, transferred is 0 and hours are "0".
            Detail detail = new Detail();
            detail.setCode(date);
            detail.setType(documentNumber);
            detail.setName(((EditText) findViewById(R.id.txtNumeroDeEmpleado)).getText().toString());
            detail.setUnit(((EditText) findViewById(R.id.txtClaveDelabor)).getText().toString());
            detail.setCategory(((EditText) findViewById(R.id.txtCentroDeCosto)).getText().toString());
            detail.setLatitude(latitudeValue);
            detail.setLongitude(longitudeValue);
            detail.setCount(1);
            detail.setTransferred(0);
            detail.setHours("0");
            detail.setQuantity(((EditText) findViewById(R.id.txtCantidad)).getText().toString());
            detail.setArea(((EditText) findViewById(R.id.txtArea)).getText().toString());
            detail.setDescription(((EditText) findViewById(R.id.txtTrato)).getText().toString());
            result = controller.saveRecord(detail);

            // adapter.items still holds the list from the last load, taken before this save. When
            // it has exactly one row and the first save succeeded, a second record is written from
            // the same object with 8 hours, zero quantity and area, and description "000".
            // result then holds the outcome of this second save.
            if (result > 0 && adapter.items.size() == 1) {
                detail.setHours("8");
                detail.setQuantity("0");
                detail.setArea("0");
                detail.setDescription("000");
                detail.setTransferred(0);
                detail.setCount(1);
                result = controller.saveRecord(detail);
            }

            // A positive result counts as success. After any validated attempt, loadRecords
            // refreshes the list so that adapter.items matches what is stored.
            if (result > 0) {
                util.buildMessageDialog("Registro grabado correctamnte", this).show();
                clearFormFields();
            } else {
                util.buildMessageDialog("No se inserto el registro, favor de verificar los datos.", this).show();
            }
            loadRecords();
        }
    }

    /**
     * Once the fused client connects, it reads or requests an initial fix and then starts
     * continuous high-accuracy updates.
     */
    @Override
    public void onConnected(Bundle bundle) {

        fetchLocation();
        // start location updates
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("android-localizacion", "Error grave al conectar con Google Play Services");
    }

    /**
     * Removes the fused updates registered in startLocationUpdates. onPause calls this only while
     * the client is connected.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                apiClient, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Copies the code of the tapped dialog row into the field chosen by lookupMode, then closes
     * the dialog.
     */
    @Override
    public void onItemClick(DatosAdapter.DatosHolder holder, int position) {

        switch (lookupMode) {
            case 4:
                ((TextView) findViewById(R.id.txtNumeroDeEmpleado)).setText(dialogAdapter.items.get(position).getCode());
                break;
            case 2:
                ((TextView) findViewById(R.id.txtClaveDelabor)).setText(dialogAdapter.items.get(position).getCode());
                break;
            case 93:
                ((TextView) findViewById(R.id.txtTrato)).setText(dialogAdapter.items.get(position).getCode());
                break;
        }

        dialog.dismiss();
    }

    /**
     * The client is built only once and auto-managed by this activity. The location request is
     * rebuilt on every call, with high-accuracy priority.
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

        // create new location request
        locationRequest = new LocationRequest();
        // Interval 1000 ms, fastest 500 ms.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * A fused fix replaces lastLocation, and both coordinate strings are updated from it.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("LocChang", String.format("Nueva ubicación: (%s, %s)",
                location.getLatitude(),
                location.getLongitude()));
        lastLocation = location;
        updateCoordinates(lastLocation);
    }

    /**
     * Copies the cost center, quantity and area of the tapped list row into the form. Commas are
     * removed from the formatted values, e.g. "1,250.50" becomes "1250.50".
     */
    @Override
    public void onItemAction(LaborAdapter.LaborHolder holder, int position, int action) {
        ((EditText) findViewById(R.id.txtCentroDeCosto)).setText(adapter.items.get(position).getCategory());
        ((EditText) findViewById(R.id.txtCantidad)).setText(String.valueOf(adapter.items.get(position).getFormattedTax()).replace(",", ""));
        ((EditText) findViewById(R.id.txtArea)).setText(String.valueOf(adapter.items.get(position).getFormattedSubtotal()).replace(",", ""));
    }

    /**
     * Starts the list screen and finishes this one before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        goBackToList();
        super.onBackPressed();
    }

    /**
     * The order matters here. Extras are read before loadRecords uses documentNumber, and views
     * are built before the listeners and the load. The location client is created before onStart
     * calls connect on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_labores_mano_de_obra_finalizar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setTitle("Labores M.O. Finalizar");
        readIntentExtras();
        initViews();
        setupListeners();
        setupLocationClient();
        loadRecords();
    }

    /**
     * The up arrow returns to the list screen the same way the back button does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBackToList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stops both location sources while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Only request code 1 is handled. A granted result immediately tries to obtain a fix.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();

                }
            }
        }
    }

    /**
     * Asks for the permission again if it is missing, and restarts fused updates when the client
     * is already connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkLocationPermission();

        // if connected to Play Services, start location updates
        if (apiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // apiClient must have been built in onCreate through setupLocationClient before this runs.
        apiClient.connect();
    }

    /**
     * Disconnects the fused client and removes network-provider updates once the screen is no
     * longer visible.
     */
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
     * A platform listener used by requestLocationUpdates. Only onLocationChanged acts, writing
     * both coordinate strings directly without touching lastLocation.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            longitudeValue = String.valueOf(location.getLongitude());
            latitudeValue = String.valueOf(location.getLatitude());
        }
    };


}
