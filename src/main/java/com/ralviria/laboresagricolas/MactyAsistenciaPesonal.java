/*
 * An Android screen that records employee attendance from scanned badge barcodes and lets the user
 * list, filter, delete and submit the day's records. Each record is stamped with today's date and
 * the latest latitude and longitude strings. Two sources write those strings: the fused location
 * provider, started once the Play services client connects, and a platform network-provider
 * listener used only when the fused provider has no last location. onCreate must run setupViews
 * before setupListeners and loadAttendance, because both use the views and adapter it creates. A
 * scan result comes back through onActivityResult, which saves the record and reloads the list.
 * Back and home open one of two labor screens, chosen by a stored setting, and finish this one.
 */
package com.ralviria.laboresagricolas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralviria.laboresagricolas.adapters.AsistenciaAdapter;
import com.ralviria.laboresagricolas.controller.AttendanceLaborManager;
import com.ralviria.laboresagricolas.controller.SettingsStore;
import com.ralviria.laboresagricolas.model.Labor;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

/**
 * Row actions from the adapter arrive in onItemAction. The Play services client reports to this
 * activity through the connection callbacks. Fused location updates call onLocationChanged on this
 * activity, while the platform updates go to the separate locationListener field.
 */
public class MactyAsistenciaPesonal extends AppCompatActivity implements AsistenciaAdapter.AsistenciaListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    Toolbar toolbar;
    /**
     * The same list object is passed to every AsistenciaAdapter built by setupViews and
     * loadAttendance.
     */
    ArrayList<Labor> items = new ArrayList<>();
    Labor labor;
    AsistenciaAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Reassigned by loadAttendance, registerAttendance, confirmSend and the delete handler. The
     * save and delete paths build it with the activity only. The load and submit paths also pass
     * the list views and the adapter.
     */
    AttendanceLaborManager syncer;
    android.support.design.widget.AppBarLayout appBar;
    android.support.v4.widget.SwipeRefreshLayout swipeRefresh;
    LocationManager locationManager;
    private GoogleApiClient apiClient;
    private Location lastLocation;
    private LocationRequest locationRequest;
    /**
     * Both coordinates stay "0" until a fix arrives. Either listener can overwrite them, and
     * registerAttendance reads them when a scan is processed, so a record carries whichever fix
     * came in last.
     */
    private String longitude = "0";
    private String latitude = "0";
    AppUtils helper = new AppUtils();
    /**
     * Registered only by startLocationUpdates, on the network provider, and removed again in both
     * onPause and onStop.
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * A null location resets both values to "0", so a record never keeps a stale fix after this
     * call. A latitude of -12.05 is stored as the string "-12.05".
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
    /**
     * The search listener reads the adapter field when the query changes, so it filters whichever
     * adapter loadAttendance installed last.
     */
    private void setupListeners() {
        // Swipe refresh listener
        swipeRefresh.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadAttendance();
            }
        });

        // FAB listener
        final FloatingActionButton fabAgregar = (FloatingActionButton) findViewById(R.id.fabAgregar);
        fabAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan opens MactyScanner with the orientation locked. Its result is delivered
                // to onActivityResult.
                IntentIntegrator scanIntegrator = new IntentIntegrator(MactyAsistenciaPesonal.this);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.setCaptureActivity(MactyScanner.class);
                scanIntegrator.initiateScan();
            }
        });

        // Search button listener
        ImageView imgvwbuscador = (ImageView) findViewById(R.id.imgvwbuscador);
        imgvwbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. Hiding the search view also swaps the icon back and clears the
                // query text. Showing it swaps in the cancel icon and gives the view focus.
                if (((SearchView) findViewById(R.id.txtBuscador)).getVisibility() == View.VISIBLE) {
                    ((SearchView) findViewById(R.id.txtBuscador)).setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.buscar);
                    ((SearchView) findViewById(R.id.txtBuscador)).setQuery("", false);
                } else {
                    ((SearchView) findViewById(R.id.txtBuscador)).setVisibility(View.VISIBLE);
                    ((ImageView) v).setImageResource(R.drawable.cancel);
                    ((SearchView) findViewById(R.id.txtBuscador)).requestFocus();
                }
            }
        });

        // Search view listener
        SearchView searchView = (SearchView) findViewById(R.id.txtBuscador);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering runs on every keystroke. Returning false leaves the SearchView's
                // default handling in place.
                adapter.getFilter().filter(s);
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
    }

    /**
     * The settings dialog does not block, so the second check runs right away and normally sees
     * the same provider state as the first. A provider the user enables from the dialog is only
     * picked up on a later call.
     */
    private boolean ensureLocationEnabled() {
        if ( !isLocationProviderEnabled() )
            showLocationSettingsDialog();

        return isLocationProviderEnabled();
    }

    /**
     * Builds a fresh adapter and manager over the shared items list, then loads today's records
     * into the recycler view. It runs on create, on swipe refresh and after every save or delete.
     * The label shows when this call ran, not when the data arrived.
     */
    private void loadAttendance() {
        adapter = new AsistenciaAdapter(items, this, MactyAsistenciaPesonal.this);
        syncer = new AttendanceLaborManager(MactyAsistenciaPesonal.this, recyclerView, swipeRefresh, adapter);
        syncer.loadRecords(helper.getCurrentDate());
        TextView lblFechaActualizacion = (TextView) findViewById(R.id.lblFechaActualizacion);
        lblFechaActualizacion.setText(helper.getCurrentDateTime());
    }

    /**
     * Stores today's date with the current latitude and longitude. Without
     * a fix both are "0".
     */
    private void registerAttendance(String carnetEmpleado) {
        // A manager without views is enough to save. loadAttendance then rebuilds a view-bound
        // manager to show the new row.
        syncer = new AttendanceLaborManager(MactyAsistenciaPesonal.this);
        labor = new Labor();
        labor.setEmployeeNumber(carnetEmpleado);
        labor.setDate(helper.getCurrentDate());
        labor.setLatitude(latitude);
        labor.setLongitude(longitude);
        syncer.saveRecord(labor);
        loadAttendance();
    }

    /**
     * Asks for confirmation before sending today's records. Cancel only closes the dialog.
     */
    private void confirmSend() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MactyAsistenciaPesonal.this.getWindow().getDecorView().getRootView().getContext());
        builder.setCancelable(false);
        builder.setTitle("Mensaje del Sistema");
        builder.setMessage("¿Esta seguro de enviar la asistencia?.\n");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The Accept handler reads this field when it is clicked, not when the dialog is built. A
        // refresh between showing the dialog and clicking Accept therefore replaces the manager
        // that does the send.
        syncer = new AttendanceLaborManager(MactyAsistenciaPesonal.this, recyclerView, swipeRefresh, adapter);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The update label is set as soon as this call returns.
                syncer.submitLaboresForDate(helper.getCurrentDate());
                TextView lblFechaActualizacion = (TextView) findViewById(R.id.lblFechaActualizacion);
                lblFechaActualizacion.setText(helper.getCurrentDateTime());
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Binds the toolbar and list views and gives the recycler view a vertical linear layout. It
     * also creates the first adapter, which setupListeners needs before loadAttendance replaces
     * it.
     */
    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Asistencia Personal");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line above, which enables the home
        // arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init views
        appBar = (android.support.design.widget.AppBarLayout) findViewById(R.id.app_bar);
        swipeRefresh = (android.support.v4.widget.SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new AsistenciaAdapter(items, this, MactyAsistenciaPesonal.this);
    }
    /**
     * Location counts as enabled when either the GPS or the network provider is on.
     */
    private boolean isLocationProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    /**
     * Without fine-location permission it only requests it and leaves lastLocation unchanged.
     * Otherwise it reads the fused provider's last known location, which can be null.
     */
    private void requestLocation() {
        if (!hasFineLocationPermission()) {
            requestLocationPermission();
            return;
        }

        // Returns only when both fine and coarse permissions are denied.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }
    private boolean hasFineLocationPermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
    /**
     * The permission prompt is shown only when the system does not ask for a rationale. When a
     * rationale is due, nothing is requested here. The answer arrives in
     * onRequestPermissionsResult with request code 1.
     */
    private void requestLocationPermission() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (!shouldProvideRationale) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }
    /**
     * Called from onResume. It prompts only when fine location is not granted and no rationale is
     * due.
     */
    private void checkLocationPermission() {
        int hasLocationPermission =
                android.support.v4.content.ContextCompat
                        .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (hasLocationPermission != android.content.pm.PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }
    @Override
    public void onItemAction(AsistenciaAdapter.AsistenciaHolder holder, int posicion, int tipoclick) {
        // Only action type 1 is handled; it asks to delete the row at posicion. The dialog names
        // the employee as "number-name", built from the adapter's items list.
        if (tipoclick == 1) {
            String id = String.valueOf(adapter.items.get(posicion).getId());
            String nombre = adapter.items.get(posicion).getEmployeeNumber() + "-" + adapter.items.get(posicion).getEmployeeName();
            confirmDelete(id, nombre);
        }
    }
    /**
     * id is final because the Accept handler uses it after this method returns.
     */
    private void confirmDelete(final String id, String nombre) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MactyAsistenciaPesonal.this.getWindow().getDecorView().getRootView().getContext());
        builder.setCancelable(false);
        builder.setTitle("Mensaje del Sistema");
        builder.setMessage("¿Esta seguro de eliminar la asistencia de " + nombre + " ?.\nAl eliminar el registro ya no podra recuperarlo");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Ejecuta Proceso de Eliminación
                syncer = new AttendanceLaborManager(MactyAsistenciaPesonal.this);
                // Deletes by record id with a manager that has no views, then reloads the list to
                // drop the row.
                syncer.deleteRecord(id);
                loadAttendance();
                dialog.dismiss();
            }
        });
        builder.show();
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not scans, and those go to the
        // superclass.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            // Contents are null when no code was read, for example when the scan is cancelled.
            String scanContent = scanningResult.getContents();
            if (scanContent != null) {
                // Only the part before the first hyphen is used as the badge number, so
                // "12345-ABC" registers "12345". The split yields an empty array only when the
                // content is all hyphens, such as "---", and that case shows the invalid-code
                // message.
                String values[] = scanContent.split("-");
                if (values.length > 0) {
                    registerAttendance(values[0]);
                } else {
                    helper.buildMessageDialog("El codigo de barras leido no es correcto, favor de volver a intentar o validar carnet", MactyAsistenciaPesonal.this).show();
                }
            } else {
                helper.buildMessageDialog("No se leyo ningun codigo de barras, favor de volver a intentar...", MactyAsistenciaPesonal.this).show();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    /**
     * A stored id of "1" leads to the machinery labor screen. Any other value leads to the manual
     * labor screen. This activity finishes in both cases.
     */
    private void openNextActivity() {
        SettingsStore settings = new SettingsStore(MactyAsistenciaPesonal.this);
        Intent intent;
        if (settings.checkId("1")) {
            intent = new Intent().setClass(this, MactyLaboresMaquinaria.class);
        } else {
            intent = new Intent().setClass(this, MactyLaboresManoDeObra.class);
        }
        startActivity(intent);
        finish();
    }
    /**
     * The next screen is started and this one finished before the default back handling runs.
     */
    public void onBackPressed() {
        openNextActivity();
        super.onBackPressed();
    }
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed to portrait right after the layout is set.
        setContentView(R.layout.macty_asistencia_pesonal);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Setup views and navigation
        setupViews();
        // Setup listeners
        setupListeners();

        //Location Section - Setup location client
        setupLocationClient();
        //Configure Attendance Labor
        loadAttendance();
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_enviar, menu);
        return super.onCreateOptionsMenu(menu);
    }
    public void onLocationChanged(Location location) {
        // Fused updates arrive here, about every 1000 ms once startGmsUpdates has run.
        Log.d("LocChang", String.format("Nueva ubicación: (%s, %s)", location.getLatitude(), location.getLongitude()));
        lastLocation = location;
        // Keeps lastLocation and the coordinate strings in step.
        updateCoordinates(location);
    }
    public void onConnectionSuspended(int cause) {
        Log.e( "android-localizacion","Error grave al conectar con Google Play Services");
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow leaves the same way as the back button.
            case android.R.id.home:
                openNextActivity();
                return true;
            case R.id.nav_enviar:
                confirmSend();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    protected void onPause(){
        super.onPause();
        // Fused updates run only between onResume and onPause while the client is connected. The
        // platform listener is removed as well.
        if( apiClient.isConnected() )
            stopGmsUpdates();

        if( locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // Only the first result is checked. A grant immediately tries to get a location.
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                    fetchLastLocation();
        }
    }
    protected void onResume() {
        super.onResume();

        // Asks for permission again each time the screen comes back to the front, unless it is
        // already granted or a rationale is due.
        checkLocationPermission();

        // On the first resume the client is usually not connected yet, and onConnected starts the
        // updates instead.
        if( apiClient.isConnected())
            startGmsUpdates();

    }
    protected void onStart(){
        super.onStart();
        // The connection result arrives in onConnected or onConnectionFailed.
        apiClient.connect();
    }
    protected void onStop() {
        super.onStop();
        // Stopping disconnects the client and removes the platform listener. onStart connects the
        // client again.
        if( apiClient.isConnected() )
            apiClient.disconnect();

        if( locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
    @SuppressLint("RestrictedApi")
    public void setupLocationClient() {
        // The client is built once per activity instance. The location request is rebuilt on every
        // call: high accuracy, a 1000 ms interval and at most one update every 500 ms.
        if( apiClient == null ) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .enableAutoManage(this, this)
                    .build();
        }
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }
    private void startGmsUpdates(){
        if (hasFineLocationPermission()) {
            // Returns only when both fine and coarse permissions are denied.
            if( android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED ) {
                return;
            }
            // Updates are delivered to onLocationChanged on this activity.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            // Without fine permission it only asks for it. Updates begin later, on the next
            // connection or resume.
            requestLocationPermission();
        }
    }
    protected void stopGmsUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    @Override
    public void onConnected(Bundle connectionHint) {
        // Seeds the coordinates from the last known fix first, then starts the stream of updates.
        fetchLastLocation();
        startGmsUpdates();
    }
    /**
     * If the fused provider has no last location, either because permission is missing or no fix
     * exists, it falls back to platform updates.
     */
    private void fetchLastLocation() {
        requestLocation();
        if (lastLocation != null) {
            updateCoordinates(lastLocation);
        } else {
            startLocationUpdates();
        }
    }
    private void startLocationUpdates(){

        // The location manager is only obtained here. Until this runs, the null checks in onPause
        // and onStop skip removeUpdates.
        locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
        if ( !ensureLocationEnabled() )
            return;

        // The platform listener gets updates at most every 20000 ms and only after a move of at
        // least 10 m.
        int minTime = 20000;
        // Minimum distance between reception of notifications (in meters)
        float minDist = 10;
        if( android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED ) {
            return;
        }
        // Only the network provider is registered, even when GPS is enabled.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDist, locationListener);
    }
    private void showLocationSettingsDialog() {
        // The positive button opens the system location settings. The negative button just closes
        // the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enable Location")
                .setMessage("Su ubicación esta desactivada.\npor favor active su ubicación usa esta app")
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
                });
        builder.show();
    }
}
