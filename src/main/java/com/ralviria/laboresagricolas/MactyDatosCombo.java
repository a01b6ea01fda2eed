/*
 * Shows one catalog at a time in a searchable list, chosen from a navigation drawer, and lets the
 * user reload or download it. Each drawer entry stores a section number in currentSection and
 * calls updateTitle, which sets the toolbar title for that number and then calls refreshData, so
 * every section change reloads the list. refreshData and downloadData pass the same number, as a
 * string, to CatalogManager. The list, its adapter, the swipe layout and the presenter are all
 * built in setupToolbarAndDrawer, so it must run before the listeners and the first title update
 * in onCreate. Back, the home entry and the efficiency entry leave by starting another activity
 * and finishing this one.
 */
package com.ralviria.laboresagricolas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.controller.LoginController;
import com.ralviria.laboresagricolas.controller.SettingsStore;
import com.ralviria.laboresagricolas.model.AppSettings;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

/**
 * Acts as both the adapter's row listener and the drawer's item listener; setupToolbarAndDrawer
 * registers this instance for each.
 */
public class MactyDatosCombo   extends AppCompatActivity
        implements
            DatosAdapter.DatosListener,
            NavigationView.OnNavigationItemSelectedListener {


    /**
     * Built over items; search text filters it, and onItemClick reads the tapped row from its
     * items list.
     */
    DatosAdapter adapter;
    RecyclerView grid;
    CatalogManager presenter;
    AppUtils utils=new AppUtils();
    SwipeRefreshLayout swipeRefresh;
    LoginController userSession;
    Intent intent;
    DrawerLayout drawer;
    ActionBarDrawerToggle drawerToggle;
    Toolbar toolbar;
    NavigationView navigationView;
    View headerView;
    /**
     * Section number sent to the presenter. It starts at 1, which updateTitle names Claves de
     * Tiempos Perdidos, the same title setupToolbarAndDrawer sets first.
     */
    int currentSection=1;
    /**
     * Backing list handed to the adapter when the adapter is constructed.
     */
    ArrayList<WorkRecord> items=new ArrayList<>();
    AppSettings userInfo=new AppSettings();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_datos_combo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Order matters: the listeners and updateTitle use the views, adapter and presenter made
        // here, and updateTitle also performs the first load, for section 1.
        this.setupToolbarAndDrawer();
        this.setupListeners();
        this.updateTitle();
        // Runs last because updateHeader needs navigationView, which setupToolbarAndDrawer
        // assigns.
        this.loadUserData();
    }
    @Override
    public void onItemClick(DatosAdapter.DatosHolder holder, int position) {
        // Shows the tapped row's code and name joined by a hyphen, so code 12 with name Riego
        // reads "12-Riego".
        utils.buildMessageDialog(adapter.items.get(position).getCode()+"-"+adapter.items.get(position).getName(),this).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A menu pick also closes an open drawer before the default handling runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the drawer open only closes it. The event is passed to super, which hands it
        // to onBackPressed, and that one alone leaves for the main screen.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Section numbers do not follow the order of these cases; for example, nav_tipo_factura
        // sets 15 and nav_tipo_pago sets 11. Each number needs a matching case in updateTitle, or
        // the title falls to No Encontrado.
        switch (id) {
            case R.id.nav_principal:
                // Leaves for a main screen and finishes this activity.
                this.openMainScreen();
                break;
            case R.id.nav_clave_tiempo:
                this.currentSection=1;
                this.updateTitle();
                break;
            case R.id.nav_clave_labor:
                this.currentSection=2;
                this.updateTitle();
                break;

            case R.id.nav_centro_costo:
                this.currentSection=3;
                this.updateTitle();
                break;

            case R.id.nav_persona:
                this.currentSection=4;
                this.updateTitle();
                break;
            case R.id.nav_implemento:
                this.currentSection=5;
                this.updateTitle();
                break;
            case R.id.nav_maquinaria:
                this.currentSection=6;
                this.updateTitle();
                break;
            case R.id.nav_tipo_operador:
                this.currentSection=7;
                this.updateTitle();
                break;
            case R.id.nav_tipo_labor:
                this.currentSection=8;
                this.updateTitle();
                break;
            case R.id.nav_trato:
                this.currentSection=9;
                this.updateTitle();
                break;
            case  R.id.nav_tipo_factura:
                this.currentSection=15;
                this.updateTitle();
                break;
            case R.id.nav_tipo_servicio:
                this.currentSection=16;
                this.updateTitle();
                break;
            case  R.id.nav_tipo_pago:
                this.currentSection=11;
                this.updateTitle();
                break;
            case R.id.nav_proveedor:
                this.currentSection=17;
                this.updateTitle();
                break;
            case R.id.nav_clave_labor_riego:
                this.currentSection=10;
                this.updateTitle();
                break;
            case R.id.nav_origen:
                this.currentSection=12;
                this.updateTitle();
                break;
            case R.id.nav_destino:
                this.currentSection=13;
                this.updateTitle();
                break;
            case R.id.nav_distancia:
                this.currentSection=18;
                this.updateTitle();
                break;
            case R.id.nav_material:
                this.currentSection=14;
                this.updateTitle();
                break;
            case R.id.nav_eficiencias_labores:
                // Starts the efficiency screen and finishes this one. updateTitle is not called
                // here, so no list load is requested for 111.
                this.openEficiencias();
                this.currentSection=111;
                break;
            default:
                // An unmapped entry only shows a notice; currentSection and the list stay as they
                // were.
                utils.buildMessageDialog("Opcion en Mantenimiento",this).show();
                break;
        }
        // The drawer is closed after every choice, including choices that finish the activity.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // openMainScreen has already started the next screen and called finish before the
            // default back handling runs.
            this.openMainScreen();
            super.onBackPressed();
        }
    }

    private void setupListeners(){
        // Pull to refresh reloads the current section through refreshData without changing the
        // title.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        FloatingActionButton fabDownload = (FloatingActionButton) findViewById(R.id.fabDowload);
        // The download button only forwards to downloadData.
        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadData();
            }
        });
        SearchView txtBuscado = (SearchView) findViewById(R.id.txtBuscador);
        // Filtering runs on each keystroke. Returning false from submit leaves the SearchView's
        // default submit behavior in place.
        txtBuscado.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });

    }

    private void setupToolbarAndDrawer(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Matches section 1, the starting value of currentSection.
        toolbar.setTitle("Claves de Tiempos Perdidos");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Passing the toolbar lets the toggle put its drawer icon there; syncState then draws the
        // icon for the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        // Registering this activity sends drawer picks to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        this.swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        this.grid = (RecyclerView)findViewById(R.id.grdDatos);
        this.grid.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.grid.setLayoutManager(layoutManager);
        // The adapter gets this activity as its listener, which is how taps reach onItemClick.
        this.adapter = new DatosAdapter(this.items,this,this);
        // One presenter is kept for the life of the activity and reused for every load and
        // download.
        this.presenter=new CatalogManager(this,this.grid,this.swipeRefresh,this.adapter);
        // Keeps the soft keyboard hidden when the window gets focus; updateTitle sets the same
        // mode again on each section change.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void refreshData(){
        // The section goes out as text; for example, section 18 is sent as "18".
        this.presenter.loadList(String.valueOf(currentSection));
        TextView lblfecha=(TextView)findViewById(R.id.lblFechaActualizacion);
        // The update label is set as soon as loadList returns, not when data arrives.
        lblfecha.setText(this.utils.getCurrentDateTime());
    }
    private void downloadData(){
        // Sends the same section string that refreshData uses. The list is not reloaded after the
        // download request.
        this.presenter.startDownload(String.valueOf(currentSection));
    }


    private void loadUserData(){
        this.userSession=new LoginController(this);
        // loadUser's result replaces the default AppSettings before the header reads its initials.
        this.userInfo=this.userSession.loadUser();
        this.updateHeader();
    }

    private void openMainScreen(){
        SettingsStore settingsPreference=new SettingsStore(this);
        // The stored setting picks the main screen: when checkId("1") is true the machinery labor
        // screen opens, otherwise the manual labor one.
        if(settingsPreference.checkId("1")) {
            this.intent = new Intent().setClass(this, MactyLaboresMaquinaria.class);
        }else{
            this.intent = new Intent().setClass(this, MactyLaboresManoDeObra.class);
        }
        this.startActivity(this.intent);
        // Finishing keeps this screen off the back stack, so Back from the main screen does not
        // return here.
        finish();

    }
    private void updateTitle(){
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A number with no case, such as 111, shows No Encontrado; the list is reloaded either
        // way.
        switch (currentSection){
            case 1:
                toolbar.setTitle("Claves de Tiempos Perdidos");
                break;
            case 2:
                toolbar.setTitle("Claves de Labor");
                break;
            case 3:
                toolbar.setTitle("Fincas y Lotes");
                break;
            case 4:
                toolbar.setTitle("Personal");
                break;
            case 5:
                toolbar.setTitle("Implementos");
                break;
            case 6:
                toolbar.setTitle("Maquinaria");
                break;
            case 7:
                toolbar.setTitle("Tipo Operador");
                break;
            case 8:
                toolbar.setTitle("Tipo Labor");
                break;
            case 9:
                toolbar.setTitle("Trato");
                break;
            case 10:
                toolbar.setTitle("Clave de Labor Riego");
                break;
            case 11:
                toolbar.setTitle("Tipo De Pago");
                break;
            case 12:
                toolbar.setTitle("Origen");
                break;
            case 13:
                toolbar.setTitle("Destino");
                break;
            case 14:
                toolbar.setTitle("Material");
                break;
            case 15:
                toolbar.setTitle("Tipo De Factura");
                break;
            case 16:
                toolbar.setTitle("Tipo De Servicio");
                break;
            case 17:
                toolbar.setTitle("Proveedor");
                break;
            case 18:
                toolbar.setTitle("Distancia");
                break;
            default:
                toolbar.setTitle("No Encontrado");
                break;
        }
        // Every title change reloads, so picking the current section again still refreshes the
        // list.
        this.refreshData();
    }
    private void updateHeader(){
        // Index 0 is the first header view of the navigation drawer.
        this.headerView = navigationView.getHeaderView(0);
        TextView iniciales=(TextView)headerView.findViewById(R.id.lblInicialesheader);
        iniciales.setText(userInfo.getInitials());
        TextView lblVersion=(TextView)headerView.findViewById(R.id.lblVersion);
        lblVersion.setText(utils.getAppVersion(this));
        //viersion number
    }
    private void  openEficiencias(){
        // The efficiency screen returns by starting this activity again, so on return this screen
        // starts over at section 1.
        this.intent = new Intent().setClass(this, MactyEficienciaTratoClaveDeLabor.class);
        startActivity(this.intent);
        finish();
    }

}
