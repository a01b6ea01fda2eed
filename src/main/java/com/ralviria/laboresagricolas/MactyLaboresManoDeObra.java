/*
 * Shows labor (mano de obra) records in one fragment container, behind a side drawer and a bottom
 * navigation bar. The list fragment reports a document or a centro being picked through the
 * listener callbacks. Those callbacks store the selection in fields and raise viewMode, and
 * showFragment rebuilds the fragment from that state. Back steps viewMode down one level and
 * rebuilds the fragment. Setup order matters: the user must be loaded before the drawer header
 * reads its initials, and the first fragment is shown while the toolbar and drawer are still being
 * set up.
 */
package com.ralviria.laboresagricolas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.ralviria.laboresagricolas.manodeobra.ManoDeObraListFragment;
import com.ralviria.laboresagricolas.model.AppSettings;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

/**
 * Serves as the drawer's item listener and as the fragment's callback target; onAttachFragment
 * links each new list fragment back to this activity.
 */
public class MactyLaboresManoDeObra extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ManoDeObraListFragment.ManoDeObraListener
{
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    View navHeader;
    android.support.v7.widget.Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    LaboresDbHelper localDatabase;
    private MasterDataSync masterSync;
    SettingsStore settings;
    Intent intent;
    AppUtils utils = new AppUtils();
    AppConfig appInfo = AppConfig.getInstance();
    private LoginController loginController;
    /**
     * Set only by the bottom bar and passed to every fragment built afterwards, so drill-down and
     * back keep the last choice; false until a bottom item is tapped.
     */
    boolean online = false;
    /**
     * Drill-down level: 1 is the plain list, 2 follows onDocumentSelected, 3 follows
     * onCentroSelected; showFragment sends any other value down the level-1 path.
     */
    int viewMode = 1;
    /**
     * Selection state written by the two selection callbacks and read only by showFragment at
     * levels 2 and 3.
     */
    int selectedPosition = 0;
    String documentNumber = "";
    String descripcion = "";
    AppSettings userInfo = new AppSettings();

    /**
     * Replaces the empty default AppSettings with the user stored by LoginController, which
     * confirmLogout later also needs for clearing prefs.
     */
    private void initLoginController()
    {
        this.loginController = new LoginController(this);
        userInfo = loginController.loadUser();
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_labores_mano_de_obra);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This call ends by showing the first fragment, so the level-1 list appears before the
        // bottom bar listener is attached.
        setupToolbarAndDrawer();
        setupBottomNavigation();
    }

    private void setupBottomNavigation()
    {
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any bottom tap resets to level 1 and drops the drill-down; the two branches
                // differ only in the online flag.
                viewMode = 1;
                Fragment fragment = null;

                if (item.getItemId() == R.id.navServer) {
                    online = true;
                    fragment = ManoDeObraListFragment.newInstance(viewMode, online, "", "","");
                } else {
                    online = false;
                    fragment = ManoDeObraListFragment.newInstance(viewMode, online, "", "","");
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace keeps at most one list fragment in the container, and each new instance
                // gets its listener in onAttachFragment.
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commit();

                return true;
            }
        });

    }

    private void setupToolbarAndDrawer()
    {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Labores Agricolas M.O.");
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Kept as a field because logout clears labor data through it.
        localDatabase = new LaboresDbHelper(this,null,null,1);
        settings = new SettingsStore(this);

        // Must run before setupNavHeader, which reads the initials from the userInfo loaded
        // here.
        initLoginController();
        setupNavHeader();
        // May open the master-data update dialog over the screen while the first fragment loads.
        checkMasterData();

        // During onCreate viewMode is still 1 and online false, so this shows the blank local
        // list.
        showFragment();
    }

    @Override public boolean onCreateOptionsMenu (Menu menu)
    {
        getMenuInflater().inflate(R.menu.mnu_predeterminar, menu);
        setPredeterminedMenuCheck(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected (MenuItem item)
    {
        // Any options item closes the drawer first if it is open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        switch (item.getItemId())
        {
            case R.id.nav_predeterimnar:
                // Saves "2" with "LaboresPersonal"; setPredeterminedMenuCheck tests the same "2",
                // so the item shows checked when the menu is next built.
                savePreference("2","LaboresPersonal");
                item.setChecked(true);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void setPredeterminedMenuCheck(Menu menu)
    {
        if (settings.checkId("2"))
        {
            menu.findItem(R.id.nav_predeterimnar).setChecked(true);
        }
    }

    /**
     * Builds a fresh fragment from the stored state. For example, after onDocumentSelected("A12",
     * 4) it calls newInstance(2, online, "A12", "4", ""); level 3 also passes descripcion; every
     * other level passes blanks.
     */
    private void showFragment()
    {

        if (viewMode == 2)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = ManoDeObraListFragment.newInstance(viewMode, online, documentNumber, String.valueOf(selectedPosition),"");
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();

        }else if (viewMode == 3){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = ManoDeObraListFragment.newInstance(viewMode, online, documentNumber, String.valueOf(selectedPosition),descripcion);
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();

        }else{
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = ManoDeObraListFragment.newInstance(viewMode, online, "", "","");
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    private void savePreference (String pref, String action)
    {
        settings.saveSettings(pref,action);
    }

    private void setupNavHeader()
    {
        // Reads header index 0, so the drawer layout must define a header that holds these three
        // labels.
        navHeader = navigationView.getHeaderView(0);
        TextView view = (TextView) navHeader.findViewById(R.id.lblInicialesheader);
        view.setText(userInfo.getInitials());
        view = (TextView) navHeader.findViewById(R.id.lblVersion);
        view.setText(utils.getAppVersion(this));
        view = (TextView) navHeader.findViewById(R.id.lblVersionDb);
        view.setText(utils.getDatabaseVersion(this));
    }

    /**
     * Most items open another screen and finish this one; share and the logout confirmation keep
     * it; unknown ids show a snackbar. The drawer closes after every item.
     */
    @Override public boolean onNavigationItemSelected (@NonNull MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.nav_actualizacion:
               openActualizacion();
                break;
            case R.id.nav_asistencia_personal:
                openAsistenciaPersonal();
                break;
            case R.id.nav_compartir_api:
                shareApp();
                break;
            case R.id.nav_cerrar_sesion:
                confirmLogout();
                break;
            case R.id.nav_labor_maquinaria:
               openLaborMaquinaria();
                break;
            case R.id.nav_labor_personal:
                openLaborManoDeObra();
                break;
            case R.id.nav_maestros:
                openMaestros();
                break;
            case R.id.nav_maquinaria_rentada:
               openMaquinariaRentada();
                break;
            case R.id.nav_usuario:
                openUsuario();
                break;
            case R.id.nav_viaje_palangana:
                openViajePalangana();
                break;
            default:
                utils.showSnackbar("Opcion en mantenimiento",this);
                break;
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openAsistenciaPersonal()
    {
        // finish() drops this activity, so back from the new screen does not return here.
        intent = new Intent().setClass(this, MactyAsistenciaPesonal.class);
        startActivity(intent);
        finish();

    }

    private void confirmLogout()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getWindow().getDecorView().getRootView().getContext());
        // Not cancelable, so the dialog only closes through Si or No.
        builder.setCancelable(false);
        builder.setTitle("Cerrar Sesion");
        builder.setMessage("Al cerrar sesion se eliminara informacion previamente guardada en el dispotiivo y" +
                " no se podran recuperar.\n" +
                "¿Desea cerrar sesion?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override public void onClick (DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener()
        {
            @Override public void onClick (DialogInterface dialog, int which)
            {
                logout();
            }
        });
        builder.show();
    }

    private void logout()
    {
        // Labor data and user prefs are cleared before login opens, and finish() stops back from
        // returning to this session.
        localDatabase.clearLaborData(); //clear application labores data
        loginController.clearUserPrefs();
        intent = new Intent().setClass(this, MactyLogin.class);
        startActivity(intent);
        finish();
    }

    private void shareApp()
    {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares the APK URL as plain text through the system chooser, titled with the APK file
        // name.
        intent.putExtra(Intent.EXTRA_TEXT, appInfo.getApkUrl());
        startActivity(Intent.createChooser(intent, "Compartir " + appInfo.getApkFileName()));
    }

    private void openMaestros()
    {
        intent = new Intent().setClass(this, MactyDatosCombo.class);
        startActivity(intent);
        finish();
    }

    private void openActualizacion()
    {
        intent = new Intent().setClass(this, MactyActualizacionApi.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts a new copy of this same activity and finishes the current one, which resets viewMode,
     * online and the selection.
     */
    private void openLaborManoDeObra()
    {
        intent = new Intent().setClass(this, MactyLaboresManoDeObra.class);
        startActivity(intent);
        finish();
    }

    private void openLaborMaquinaria()
    {
        intent = new Intent().setClass(this, MactyLaboresMaquinaria.class);
        startActivity(intent);
        finish();
    }

    private void openMaquinariaRentada()
    {
        intent = new Intent().setClass(this, MactyMaquinariaRentada.class);
        startActivity(intent);
        finish();
    }

    private void openUsuario()
    {
        intent = new Intent().setClass(this, MactyUsuario.class);
        // Hands the user screen the extra "crear" with value "0".
        intent.putExtra("crear","0");
        startActivity(intent);
        finish();
    }

    private void openViajePalangana()
    {
        intent = new Intent().setClass(this, MactyViajePalangana.class);
        startActivity(intent);
        finish();
    }

    private void checkMasterData()
    {
        masterSync = new MasterDataSync(this);

        // The update dialog is shown only when MasterDataSync reports the masters as not updated;
        // otherwise nothing happens.
        if (!masterSync.isMastersUpdated())
        {
            masterSync.showUpdateDialog();
        }
    }

    @Override
    public void onCentroSelected(String documentNumber, int position, String name) {
        selectedPosition = position;
        this.documentNumber = documentNumber;
        this.viewMode = 3;  // indica que estás en tercer nivel
        this.descripcion = name;


        showFragment();

    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment)
    {
        super.onAttachFragment(fragment);
        // The activity gives the fragment a reference to itself
        if (fragment instanceof ManoDeObraListFragment)
        {
            ((ManoDeObraListFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onDocumentSelected(String documentNumber, int position)
    {
        selectedPosition = position;
        this.documentNumber = documentNumber;
        this.viewMode = 2;

        showFragment();

    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (viewMode > 1) {
                viewMode--;
                showFragment();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onRecordEdit (int id, String date, int documentNumber, String costCenter, String employeeNumber)
    {
        StringBuilder info = new StringBuilder("");
        info.append("Id: " + String.valueOf(id));
        info.append("\n" + "Empleado: " + employeeNumber);

        utils.buildMessageDialog(info.toString(), this).show();
    }

}
