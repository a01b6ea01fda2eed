/*
 * Lists Haul records for the date in lblFecha and lets the user refresh, add, open, delete or send
 * them. initViews sets up the date label and the list, and setupListeners wires the refresh
 * gesture and the buttons. loadData gives a new ViajePalanganaAdapter and TecleoListController the
 * converted date, and the controller fills the list. Each row action reads lblFecha again and
 * works through the controller from the latest load. Back and the up arrow open one of two labor
 * screens, chosen by SettingsStore, and close this one.
 */
package com.ralviria.laboresagricolas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviria.laboresagricolas.adapters.ViajePalanganaAdapter;
import com.ralviria.laboresagricolas.controller.SettingsStore;
import com.ralviria.laboresagricolas.controller.TecleoListController;
import com.ralviria.laboresagricolas.model.Haul;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

public class MactyViajePalangana extends AppCompatActivity implements ViajePalanganaAdapter.ViajeActionListener {

    private Intent intent;
    private AppUtils utils;

    /**
     * This list is also replaced in initViews and on each loadData, so each adapter gets the list
     * created together with it.
     */
    private ArrayList<Haul> items = new ArrayList<>();
    private TecleoListController loader;
    private ViajePalanganaAdapter adapter;

    private void setupListeners() {
        SwipeRefreshLayout refresh = findViewById(R.id.swipeRefresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        FloatingActionButton addButton = findViewById(R.id.fabAgregar);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewRecord();
            }
        });

        ((TextView) findViewById(R.id.lblFecha)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.showDatePicker(MactyViajePalangana.this, (TextView)v);
            }
        });
        ((Button)findViewById(R.id.btnBuscar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        ((Button)findViewById(R.id.btnEnviar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRecords();
            }
        });
    }

    /**
     * Rebuilds the list, adapter and controller together on each call. The update label is stamped
     * with the current time right after loadList is called.
     */
    private void loadData() {
        items = new ArrayList<>();
        adapter = new ViajePalanganaAdapter(items, this, this);
        loader = new TecleoListController(this, (RecyclerView)findViewById(R.id.grdDatos),
                (SwipeRefreshLayout)findViewById(R.id.swipeRefresh), adapter);
        // The lblFecha text goes through toIsoDate before it reaches the controller, the same way
        // as in the row actions.
        loader.loadList(utils.toIsoDate(((TextView)findViewById(R.id.lblFecha)).getText().toString()));
        ((TextView)findViewById(R.id.lblFechaActualizacion)).setText(utils.getCurrentDateTime());
    }

    private void sendRecords() {
        // Sends with id 0, where onTransfer sends the id of a single row.
        loader.sendRecords(0, utils.toIsoDate(((TextView)findViewById(R.id.lblFecha)).getText().toString()));
    }

    private void initViews() {
        utils = new AppUtils();
        ((TextView)findViewById(R.id.lblFecha)).setText(utils.getCurrentDate());
        ((TextView)findViewById(R.id.lblFecha)).setPaintFlags(((TextView)findViewById(R.id.lblFecha)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ((RecyclerView)findViewById(R.id.grdDatos)).setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView)findViewById(R.id.grdDatos)).setLayoutManager(llm);
        // onCreate calls loadData right after setupListeners, which replaces these with new
        // instances.
        items = new ArrayList<>();
        adapter = new ViajePalanganaAdapter(items, this, this);
        loader = new TecleoListController(MactyViajePalangana.this, (RecyclerView)findViewById(R.id.grdDatos),
                (SwipeRefreshLayout)findViewById(R.id.swipeRefresh), adapter);
    }

    private void navigateHome() {
        SettingsStore settings = new SettingsStore(this);
        // checkId("1") picks MactyLaboresMaquinaria; any other result goes to
        // MactyLaboresManoDeObra.
        if (settings.checkId("1"))
            intent = new Intent().setClass(this, MactyLaboresMaquinaria.class);
        else
            intent = new Intent().setClass(this, MactyLaboresManoDeObra.class);
        startActivity(intent);
        finish();
    }

    private void openNewRecord() {
        intent = new Intent().setClass(this, MactyViajePalanganaTecleo.class);
        // A new record opens with id 0 and this screen finishes, so starting it again rebuilds it
        // through onCreate with a fresh load.
        intent.putExtra("id", 0);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTransfer(ViajePalanganaAdapter.ViajeViewHolder holder, int position) {
        // position indexes the adapter's own items list, which was built in the same load as the
        // current loader.
        loader.sendRecords(adapter.items.get(position).getId(), utils.toIsoDate(((TextView)findViewById(R.id.lblFecha)).getText().toString()));
    }

    @Override
    public void onBackPressed() {
        navigateHome();
        // By the time super runs, navigateHome has already started the home screen and called
        // finish.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.macty_viaje_palangana);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Viajes Palangana");

        // initViews creates utils, which the listeners and loadData rely on, so it must run first.
        initViews();
        setupListeners();
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        // Only the up arrow is handled here; other menu items fall through to the default
        // handling.
        if (i != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        navigateHome();
        return true;
    }

    @Override
    public void onOpen(ViajePalanganaAdapter.ViajeViewHolder holder, int position) {
        loader.showDetailDialog(adapter.items.get(position));
    }

    @Override
    public void onDelete(ViajePalanganaAdapter.ViajeViewHolder holder, int position) {
        // The date sent is whatever lblFecha shows now, even if it was changed after the last
        // search.
        loader.confirmDelete(adapter.items.get(position).getId(), utils.toIsoDate(((TextView)findViewById(R.id.lblFecha)).getText().toString()));
    }
}
