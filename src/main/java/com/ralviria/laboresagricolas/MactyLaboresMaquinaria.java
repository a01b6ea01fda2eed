/*
 * Runs the machinery-labor screen, which shows a MaquinariaListFragment in fragment_container and
 * rebuilds it whenever the view mode changes. Setup creates the toolbar, drawer, database helper
 * and settings store, starts a background version check behind a blocking progress dialog, loads
 * the user into the drawer header, checks the master data and shows the first list. The fields
 * viewMode, online, documentNumber, date, transferred, referencia and descripcion are shared
 * state: the fragment callbacks, bottom navigation and back button write them, and showFragment
 * and openLaborMaquinaria read them. Most drawer items start another activity and finish this one,
 * and logout clears local labor data and user preferences.
 */
package com.ralviria.laboresagricolas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralviria.laboresagricolas.controller.LoginController;
import com.ralviria.laboresagricolas.controller.MasterDataSync;
import com.ralviria.laboresagricolas.controller.SettingsStore;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.maquinaria.MaquinariaListFragment;
import com.ralviria.laboresagricolas.model.AppSettings;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;
import com.ralviria.laboresagricolas.util.AppVersionChecker;

public class MactyLaboresMaquinaria extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MaquinariaListFragment.MaquinariaListener {

    Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Intent intent;
    LaboresDbHelper localDatabase;
    SettingsStore preferences;
    LoginController sessionManager;
    View navHeader;
    AppVersionChecker versionChecker;
    AppUtils uiHelper = new AppUtils();
    MasterDataSync masterDataSync;
    AppConfig appInfo = AppConfig.getInstance();
    /**
     * Selects what showFragment builds: it starts at 1, onMaquinariaSelected sets 2,
     * onMaquinariaEdit sets 3, bottom navigation resets it to 1, and onBackPressed lowers it by
     * one until it reaches 1.
     */
    int viewMode = 1;
    /**
     * Set only by bottom navigation (true for the navServer item, false for any other). It is
     * passed to every fragment showFragment builds and forwarded as "onLine" by
     * openLaborMaquinaria.
     */
    boolean online = false;
    /**
     * referencia and descripcion are written only by onMaquinariaEdit (cost center and machine id)
     * and read only by the mode 3 branch of showFragment.
     */
    private String referencia = "";
    private String descripcion = "";
    private String date  = "";
    /**
     * documentNumber, date and transferred keep the values from the last fragment callback, so
     * they survive back navigation and are forwarded by openLaborMaquinaria. Before any callback
     * they are 0, "" and 0.
     */
    private int documentNumber = 0;
    private int transferred = 0;
    /**
     * Kept as a field so onDestroy can cancel the version check if the activity goes away while it
     * runs.
     */
    UpdateCheckTask updateTask;

    /**
     * Placeholder until loadUserInfo replaces it with the stored user.
     */
    AppSettings userInfo = new AppSettings();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_labores_maquinaria);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setupToolbarAndDrawer also creates the database helper, settings store, version task,
        // user data, header and first fragment, so every later use of those fields depends on it
        // running first.
        setupToolbarAndDrawer();
        setupBottomNavigation();

    }


    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_predeterminar, menu);
        // preferences already exists here because the options menu is created after onCreate has
        // run setupToolbarAndDrawer.
        setPredeterminedMenuCheck(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (updateTask != null) {
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and
            // onCancelled dismisses the progress dialog before the window is gone.
            updateTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each known item opens its screen or action. Any other id only shows a snackbar. In every
        // case the drawer is closed afterwards, and returning true keeps the item shown as
        // selected.
        switch (item.getItemId()) {
            case R.id.nav_maestros:
                openMaestros();
                break;
            case R.id.nav_cerrar_sesion:
                confirmLogout();
                break;
            case R.id.nav_compartir_api:
                shareApp();
                break;
            case R.id.nav_actualizacion:
                openActualizacion();
                break;
            case R.id.nav_usuario:
                openUsuario();
                break;
            case R.id.nav_viaje_palangana:
                openViajePalangana();
                break;
            case R.id.nav_maquinaria_rentada:
                openMaquinariaRentada();
                break;
            case R.id.nav_labor_personal:
                openLaborPersonal();
                break;
            case R.id.nav_labor_maquinaria:
                openLaborMaquinaria();
                break;
            case R.id.nav_asistencia_personal:
                openAsistenciaPersonal();
                break;
            default:
                uiHelper.showSnackbar("Opcion en mantenimiento",
                        this);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Back steps down one mode at a time instead of using a fragment back stack. For
            // example, after an edit (mode 3), back rebuilds mode 2 with the same documentNumber
            // and date, a second back shows mode 1, and a third leaves the activity.
            if (viewMode > 1) {
                viewMode--;
                showFragment();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Marks this screen as the default by saving target id "1" for report type
        // "LaboresMaquinaria". setPredeterminedMenuCheck looks up the same "1", so the check mark
        // also appears the next time the menu is created.
        if (item.getItemId() == R.id.nav_predeterimnar) {
            savePreference("1", "LaboresMaquinaria");
            item.setChecked(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // Attaches this activity as listener to every list fragment, including ones the framework
        // recreates, so the edit and selection callbacks below reach it.
        if (fragment instanceof MaquinariaListFragment) {
            ((MaquinariaListFragment) fragment).setListener(this);
        }
    }

    /**
     * Verifica si hay una nueva version de la app
     */
    protected void showUpdateWarning() {
        // Reads the state that checkLatestVersion left in versionChecker, so it is called from
        // onPostExecute only after the background check has finished.
        if (versionChecker.isUpdateRequired()) {
            uiHelper.buildMessageDialog(
                    "La Aplicacion no cuenta "
                            + "con la ultima version, debe actualizarla",
                    this)
                    .show();
        }
    }


    @Override
    public void onMaquinariaEdit(int documentNumber, @NonNull String costCenter,
                                 @NonNull String machineId, @NonNull String fecha, int transferred ){
        this.documentNumber = documentNumber;
        // The cost center goes into referencia and the machine id into descripcion. Mode 3 passes
        // both to the fragment along with the document data.
        this.referencia = costCenter;
        this.descripcion = machineId;
        this.date = fecha;
        this.transferred = transferred;
        viewMode = 3;
        showFragment();
    }



    @Override
    public void onMaquinariaSelected(int documentNumber,
                                     @NonNull String fecha, int transferred) {
        // Leaves referencia and descripcion untouched. Mode 2 sends empty strings for them anyway.
        this.documentNumber = documentNumber;
        this.date = fecha;
        this.transferred = transferred;
        viewMode = 2;
        showFragment();
    }


    private void savePreference(@NonNull String targetId,
                                @NonNull String reportType) {
        preferences.saveSettings(targetId, reportType);
    }

    ///////////////////////////////////////////////////////////////////////////
   //                                                                       //
  //                      PRIVATE METHODS                                  //
 //                                                                       //
///////////////////////////////////////////////////////////////////////////

    private void confirmLogout() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getWindow()
                .getDecorView().getRootView().getContext());

        // Not cancelable, so the user has to answer Si or No. Only Si runs logout, which deletes
        // local labor data.
        builder.setCancelable(false);
        builder.setTitle("Cerrar Sesion");
        builder.setMessage("Al cerrar sesion se eliminara informacion "
                + "previamente guardada en el dispotiivo y no "
                + "se podran recuperar.\n"
                + "¿Desea cerrar sesion?");

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton("Si",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                });
        builder.show();
    }

    /**
     * Configura barra de herramientas y barra de navegación
     */
    private void setupToolbarAndDrawer() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Labores Maquinaria");
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match whether the drawer starts open or closed.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        localDatabase = new LaboresDbHelper(this, null, null, 1);
        preferences = new SettingsStore(this);

        // Verifica si hay una nueva version de la app
        versionChecker = new AppVersionChecker(this);
        // The version check runs on a background thread. Its onPreExecute shows the progress
        // dialog at once on the UI thread.
        updateTask = new UpdateCheckTask();
        updateTask.execute();

        // Order matters: setupNavHeader reads the initials from userInfo, so loadUserInfo must run
        // first. showFragment comes last because it sets the toolbar title and uses viewMode's
        // starting value of 1.
        loadUserInfo();
        setupNavHeader();
        checkDatabase();
        showFragment();
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNav =
                (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // viewMode is reset to 1 first, so listOnline below is always true in the
                        // navServer branch and always false in the other branch. Either way the
                        // fragment matches what showFragment's default case would build with the
                        // new online value.
                        viewMode = 1;
                        toolbar.setTitle("Labores Maquinaria");

                        if (item.getItemId() == R.id.navServer) {
                            // Storing online here lets later showFragment calls and
                            // openLaborMaquinaria keep using the chosen source.
                            online = true;
                            Boolean listOnline = viewMode == 1;

                            MaquinariaListFragment frag = MaquinariaListFragment.newInstance(
                                    viewMode,
                                    listOnline,
                                    0,
                                    "",
                                    "",
                                    0,
                                    "", 0);

                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, frag);
                            transaction.commit();
                        } else  {
                            online = false;
                            Boolean listOnline = viewMode != 1;
                            MaquinariaListFragment frag = MaquinariaListFragment.newInstance(
                                    viewMode,
                                    listOnline,
                                    0,
                                    "",
                                    "",
                                    0,
                                    "", 0);

                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, frag);
                            transaction.commit();
                        }
                        return true;
                    }
                });
    }

    private void setPredeterminedMenuCheck(@NonNull Menu menu) {
        // Same id that onOptionsItemSelected saves as the target id.
        final String id = "1";
        if (preferences.checkId(id)) {
            menu.findItem(R.id.nav_predeterimnar).setChecked(true);
        }
    }

    // Carga los datos del usuario
    private void loadUserInfo() {
        sessionManager = new LoginController(this);
        // Replaces the default AppSettings created at field initialization with the user data that
        // LoginController stores.
        userInfo = sessionManager.loadUser();
    }

    private void showFragment() {
        MaquinariaListFragment fragment;
        // Modes 2 and 3 title the toolbar with the document number, so document 45 shows "L.M.
        // (45)". Mode 3 also passes referencia and descripcion. Any other value, including 1,
        // builds the plain list with zero and empty arguments. The sixth argument is 0 in every
        // branch. Each call replaces the container's fragment without adding a back stack entry.
        switch (viewMode) {
            case 2 :
                toolbar.setTitle("L.M. (" + documentNumber + ")");
                fragment = MaquinariaListFragment.newInstance(
                        viewMode,
                        online,
                        documentNumber,
                        "",
                        "",
                        0,
                        date, transferred);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container,
                        fragment);
                transaction.commit();
                break;
            case 3 :
                toolbar.setTitle("L.M. (" + documentNumber + ")");
                fragment = MaquinariaListFragment.newInstance(
                        viewMode,
                        online,
                        documentNumber,
                        referencia,
                        descripcion,
                        0,
                        date, transferred);

                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.fragment_container,
                        fragment);
                transaction2.commit();
                break;
            default :
                toolbar.setTitle("Labores Maquinaria");
                fragment = MaquinariaListFragment.newInstance(
                        viewMode,
                        online,
                        0,
                        "",
                        "",
                        0,
                        "", 0);
                FragmentTransaction transaction3 = getSupportFragmentManager().beginTransaction();
                transaction3.replace(R.id.fragment_container, fragment);
                transaction3.commit();
        }
    }

    // Muestra las iniciales del usuario y las versiones en el encabezado
    private void setupNavHeader() {
        // Header view 0 holds the labels for the user's initials, the app version and the database
        // version.
        navHeader = navigationView.getHeaderView(0);
        TextView mIniciales = navHeader.findViewById(R.id.lblInicialesheader);
        TextView mVersion = navHeader.findViewById(R.id.lblVersion);
        TextView mVersionDb = navHeader.findViewById(R.id.lblVersionDb);
        mIniciales.setText(userInfo.getInitials());
        mVersion.setText(uiHelper.getAppVersion(this));
        mVersionDb.setText(uiHelper.getDatabaseVersion(this));
    }

    // Verifica si los maestros se encuentran actualizados
    private void checkDatabase() {
        masterDataSync = new MasterDataSync(this);
        // If the master data is not up to date, MasterDataSync offers its update dialog right
        // away.
        if (!masterDataSync.isMastersUpdated()) {
            masterDataSync.showUpdateDialog();
        }
    }


    private void openAsistenciaPersonal() {
        // Each open method starts the target activity and finishes this one, so pressing back
        // there does not return to this screen.
        intent = new Intent().setClass(this, MactyAsistenciaPesonal.class);
        startActivity(intent);
        finish();
    }

    private void openLaborMaquinaria() {
        intent = new Intent().setClass(this,
                MactyLaboresMaquinariaTecleo.class);
        // "id" and "copiar" are fixed at 0. The document number, transferred flag and date come
        // from the last fragment callback, and "onLine" from the last bottom navigation choice.
        // With no selection yet, they are 0, 0 and "".
        intent.putExtra("id", 0);
        intent.putExtra("numeroDeDocumento", documentNumber);
        intent.putExtra("transferido", transferred);
        intent.putExtra("copiar", 0);
        intent.putExtra("fecha", date);
        intent.putExtra("onLine", online);
        startActivity(intent);
        finish();
    }

    private void openLaborPersonal() {
        intent = new Intent().setClass(this, MactyLaboresManoDeObra.class);
        startActivity(intent);
        finish();
    }

    private void openMaestros() {
        intent = new Intent().setClass(this, MactyDatosCombo.class);
        startActivity(intent);
        finish();
    }

    private void openMaquinariaRentada() {
        intent = new Intent().setClass(this, MactyMaquinariaRentada.class);
        startActivity(intent);
        finish();
    }

    private void openUsuario() {
        intent = new Intent().setClass(this, MactyUsuario.class);
        // "crear" is sent as the string "0", not as an int.
        intent.putExtra("crear", "0");
        startActivity(intent);
        finish();
    }

    private void openActualizacion() {
        intent = new Intent().setClass(this, MactyActualizacionApi.class);
        startActivity(intent);
        finish();
    }

    private void openViajePalangana() {
        intent = new Intent().setClass(this, MactyViajePalangana.class);
        startActivity(intent);
        finish();
    }

    private void shareApp() {
        // Sends the APK URL as plain text through the system chooser, whose title names the APK
        // file. This activity is not finished, so the user comes back here afterwards.
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, appInfo.getApkUrl());
        startActivity(Intent.createChooser(intent, "Compartir "
                + appInfo.getApkFileName()));
    }

    private void logout() {
        // Labor data and user preferences are cleared before the login screen starts, and
        // finishing removes this screen so back cannot return to it after logout.
        localDatabase.clearLaborData();
        sessionManager = new LoginController(this);
        sessionManager.clearUserPrefs();
        intent = new Intent().setClass(this, MactyLogin.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs checkLatestVersion off the UI thread. It records any failure in errorMessage and
     * reports it on the UI thread once the check ends. The task takes no parameters and has no
     * result.
     */
    private class UpdateCheckTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog progressDialog;
        private String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable. It stays up until onPostExecute,
            // or onCancelled when onDestroy cancels the task, dismisses it.
            progressDialog = ProgressDialog.show(
                    MactyLaboresMaquinaria.this,
                    "Obteniendo la Ultima Version",
                    "Espere...",
                    true,
                    false);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                versionChecker.checkLatestVersion();

            } catch (Exception e){
                e.printStackTrace();
                // String.valueOf turns a null message into the text "null", so errorMessage is
                // never empty after a failure and the error dialog still shows.
                errorMessage = String.valueOf(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Checking isShowing before dismissing keeps the dismiss from running on a dialog that
            // has already been closed.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (!errorMessage.isEmpty())
                uiHelper.buildErrorDialog(errorMessage,
                        MactyLaboresMaquinaria.this).show();
            // Runs even when the check failed, using whatever state versionChecker holds.
            showUpdateWarning();
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when onDestroy cancels the task, so neither the error
            // dialog nor the update warning is shown.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }


}
