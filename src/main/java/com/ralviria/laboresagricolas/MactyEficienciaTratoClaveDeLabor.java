/*
 * Lists pairs of trato and clave de labor, each with a description, and lets the user add, edit,
 * delete or download them through TratosPresenter. The mode field steers one shared dialog: 1
 * downloads, 2 adds and 3 edits. showEditDialog builds the dialog for the current mode, and its
 * save button runs saveRecord, which validates, acts, then resets mode and recordId to 0. recordId
 * marks the record being edited or deleted, with 0 meaning a new one, and persistRecord uses it to
 * choose between add and update. After each write or download, refreshList builds a new list-bound
 * presenter and reloads.
 */
package com.ralviria.laboresagricolas;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.laboresagricolas.adapters.EficienciaAdapter;
import com.ralviria.laboresagricolas.controller.TratosPresenter;
import com.ralviria.laboresagricolas.model.Transport;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

/**
 * Registered as the adapter's listener in setupToolbarAndList, so row edit and delete actions
 * arrive in onItemAction.
 */
public class MactyEficienciaTratoClaveDeLabor  extends AppCompatActivity implements EficienciaAdapter.EficienciaListener{

    Toolbar toolbar;
    AppBarLayout appBar;
    RecyclerView grid;
    SwipeRefreshLayout swipeRefresh;
    EficienciaAdapter adapter;
    Intent intent;
    AppUtils utils=new AppUtils();
    ArrayList<Transport> items=new ArrayList<>();
    /**
     * Replaced often: refreshList assigns one tied to the list, while writes use one made from the
     * activity alone. validateForm calls existsTrato on whichever was assigned last.
     */
    TratosPresenter dataManager;
    /**
     * Id of the record being edited or deleted; 0 means none, so a save adds instead of updating.
     */
    int recordId=0;
    /**
     * Kept so the save and cancel buttons, which are bound before the dialog is created, can
     * dismiss it once it exists.
     */
    AlertDialog dialog=null;
    /**
     * 0 means idle, 1 download, 2 new and 3 edit; configureDialogFields, showEditDialog,
     * validateForm and saveRecord all read it.
     */
    int mode=0;
    /**
     * A fresh Transport for each dialog, created in configureDialogFields and filled in by
     * saveRecord.
     */
    Transport currentRecord;
    View dialogView;
    LayoutInflater inflater;
    /**
     * With the next two fields, holds the trato, clave de labor and description of the row chosen
     * for editing. They prefill the dialog and let validateForm tell whether the pair changed.
     */
    String trato;
    String claveDeLabor;
    String descripcion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_eficiencia_trato_clave_de_labor);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setupToolbarAndList must run first, because the listeners and refreshList use the swipe
        // layout, list and adapter it creates.
        this.setupToolbarAndList();
        this.setupListeners();
        this.refreshList();

    }
    @Override
    public void onItemAction(EficienciaAdapter.EficienciaHolder holder, int position, int action) {
        // Action 1 is edit and action 2 is delete; any other code is ignored.
        switch (action){
            case 1:
                this.recordId=this.adapter.items.get(position).getId();
                // The row's name holds the trato and its code holds the clave de labor, the same
                // fields saveRecord writes back.
                this.trato=this.adapter.items.get(position).getName();
                this.claveDeLabor=this.adapter.items.get(position).getCode();
                this.descripcion=this.adapter.items.get(position).getDescription();
                this.mode=3;
                this.showEditDialog();
                break;
            case 2:
                this.recordId=this.adapter.items.get(position).getId();
                // Only the id is stored here; deletion waits for the confirmation dialog.
                this.confirmDelete();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Starts the combo screen and finishes this one before the default back handling runs.
        this.openDatosCombo();
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_grabar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch (id){
            case R.id.nav_grabar:
                // Clearing recordId turns the save into an add and makes validateForm always run
                // the duplicate check.
                this.mode=2;
                this.recordId=0;
                this.showEditDialog();
                return true;
            case android.R.id.home:
                // The up arrow enabled in setupToolbarAndList returns to the combo screen the same
                // way Back does.
                this.openDatosCombo();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false keeps the dialog open with the user's input in place.
     */
    private Boolean validateForm(View view){
        // Modes 2 (new) and 3 (edit) are checked. Mode 1, the download, passes without field checks.
        if(this.mode==2 || this.mode==3) {
            // A true result from validateRequired rejects the form, and checking stops at the
            // first such field.
            if(this.utils.validateRequired((EditText) view.findViewById(R.id.txtTrato))){
                return  false;
            }
            if(this.utils.validateRequired((EditText) view.findViewById(R.id.txtClaveDelabor))){
                return  false;
            }
            if(this.utils.validateRequired((EditText) view.findViewById(R.id.txtDescripcion))){
                return  false;
            }
            // The duplicate-pair check runs for a new pair, and for an edit that changes the pair.
            if(this.recordId==0 || !((EditText) view.findViewById(R.id.txtTrato)).getText().toString().equals(this.trato) || !((EditText) view.findViewById(R.id.txtClaveDelabor)).getText().toString().equals(this.claveDeLabor)) {
                // For example, editing trato T1 with clave C1 into T1 with C2 asks existsTrato
                // about T1 and C2. Changing only the description skips the lookup, so an edited
                // record never collides with itself.
                if (this.dataManager.existsTrato(((EditText) view.findViewById(R.id.txtTrato)).getText().toString(), ((EditText) view.findViewById(R.id.txtClaveDelabor)).getText().toString())) {
                    utils.buildMessageDialog("La relacion de clave de labor y trato ya existe, favor de verificar.", this).show();
                    return false;
                }
            }
        }
        return true;
    }
    private void saveRecord(View view){
        // When validation fails, nothing is saved and mode stays set, so the open dialog can be
        // submitted again.
        if(this.validateForm(view)){
            switch (this.mode){
                case 1:
                    // Mode 1 ignores the fields and imports through the presenter.
                    this.downloadRecords();
                    break;
                case 3:
                    // No break: an edit sets the id, then falls into the new-record code to copy
                    // the fields.
                    this.currentRecord.setId(this.recordId);
                case 2:
                    this.currentRecord.setName(((EditText) view.findViewById(R.id.txtTrato)).getText().toString());
                    this.currentRecord.setDescription(((EditText) view.findViewById(R.id.txtDescripcion)).getText().toString());
                    this.currentRecord.setCode(((EditText) view.findViewById(R.id.txtClaveDelabor)).getText().toString());
                    // Quantity is set to 1 on every save.
                    this.currentRecord.setQuantity(1);
                    // recordId is still set for an edit and 0 for a new entry, and persistRecord
                    // uses it to choose update or add.
                    this.persistRecord(this.currentRecord);
                    break;
            }
            // Reset after each successful save, so the next row action or menu pick starts clean.
            this.recordId=0;
            this.mode=0;
            this.dialog.dismiss();
        }
    }
    private void bindDialogButtons(View view){
        Button btn=(Button)view.findViewById(R.id.btnGrabarBuscar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes dialogView rather than this method's own view, which is the button that
                // was clicked.
                saveRecord(dialogView);
            }
        });
        btn=(Button)view.findViewById(R.id.btnCancelar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without changing mode or recordId; nav_grabar clears
                // recordId, so a new pair after a cancelled edit or delete is still added.
                dialog.dismiss();
            }
        });
    }
    private void setupListeners(){
        // Pulling refreshes through refreshList, which builds a new presenter each time.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        FloatingActionButton fabDownload = (FloatingActionButton) findViewById(R.id.fabDowload);
        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download goes through the same dialog in mode 1, which shows a warning and the
                // get-data button.
                mode=1;
                showEditDialog();
            }
        });
        SearchView txtBuscado = (SearchView) findViewById(R.id.txtBuscador);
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
    private void refreshList(){
        // A new presenter bound to the list, swipe layout and adapter replaces the previous one on
        // every refresh.
        this.dataManager =new TratosPresenter(this,grid,swipeRefresh,adapter);
        this.dataManager.loadTratos();
        TextView lblfecha=(TextView)findViewById(R.id.lblFechaActualizacion);
        // The label is set when loadTratos returns, not when data arrives.
        lblfecha.setText(this.utils.getCurrentDateTime());
    }
    private void showEditDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through its own buttons.
        builder.setCancelable(false);
        this.inflater = this.getLayoutInflater();
        this.dialogView = inflater.inflate(R.layout.tecleo_eficiencia_trato_clave_de_labor, null);
        // Sets up the fields for the current mode; this call also creates the new currentRecord
        // that saveRecord fills.
        this.configureDialogFields(this.dialogView);
        this.bindDialogButtons(dialogView);
        // Mode 3 sets no title or message. Mode 1 hides the card view and warns that the download
        // may take longer.
        switch (this.mode){
            case 1:
                builder.setTitle("Descargar Eficiencia Labor");
                builder.setMessage("Este proceso puede tardar mas de lo normal.");
                CardView card=(CardView)dialogView.findViewById(R.id.cv);
                card.setVisibility(View.GONE);
                break;
            case 2:
                builder.setTitle("Tecleo de Eficiencia");
                break;
        }
        builder.setView(this.dialogView);
        // Stored so the buttons bound above can dismiss it.
        this.dialog=builder.create();
        this.dialog.show();
    }
    private void confirmDelete(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Eliminar Registro");
        builder.setMessage("¿Esta seguro de eliminar el Registro Seleccionado?\nTome en cuenta que si elimina esta relacion ya no se podra usar en el programa de labores personal");
        // Only Aceptar deletes, using the recordId stored by onItemAction.
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteRecord();
            }
        });
        // Cancel leaves recordId set; the next row action or new entry replaces it.
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    private void deleteRecord(){
        // Writes use a presenter made from the activity only; refreshList then replaces it with a
        // list-bound one.
        this.dataManager = new TratosPresenter(this);
        this.dataManager.deleteTrato(String.valueOf(this.recordId));
        // Cleared before reloading so a later save is not treated as an update of the deleted
        // record.
        this.recordId=0;
        this.refreshList();
    }
    private void setupToolbarAndList(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Eficiencias");
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.appBar=(AppBarLayout)findViewById(R.id.app_bar);
        this.swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        this.grid=(RecyclerView)findViewById(R.id.grdDatos);
        this.grid.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.grid.setLayoutManager(layoutManager);
        // Only the adapter is made here; refreshList creates the presenter that loads it.
        this.adapter = new EficienciaAdapter(this.items,this,this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
    private void configureDialogFields(View view){
        // A new Transport per dialog, so values from an earlier dialog never carry into this save.
        this.currentRecord=new Transport();
        switch (this.mode){
            // Mode 1 hides the description field and relabels the button to fetch data.
            case 1:
                ((EditText)view.findViewById(R.id.txtDescripcion)).setVisibility(View.GONE);
                ((Button)view.findViewById(R.id.btnGrabarBuscar)).setText("OBTENER DATOS");
                break;
            case 2:
                ((EditText)view.findViewById(R.id.txtDescripcion)).setVisibility(View.VISIBLE);
                ((Button)view.findViewById(R.id.btnGrabarBuscar)).setText("GRABAR");
                break;
            // Mode 3 fills the fields with the stored row values and enables the pair fields for
            // editing.
            case 3:
                ((EditText)view.findViewById(R.id.txtDescripcion)).setVisibility(View.VISIBLE);
                ((EditText)view.findViewById(R.id.txtTrato)).setEnabled(true);
                ((EditText)view.findViewById(R.id.txtClaveDelabor)).setEnabled(true);
                ((EditText)view.findViewById(R.id.txtDescripcion)).setText(this.descripcion);
                ((EditText)view.findViewById(R.id.txtTrato)).setText(this.trato);
                ((EditText)view.findViewById(R.id.txtClaveDelabor)).setText(this.claveDeLabor);
                ((Button)view.findViewById(R.id.btnGrabarBuscar)).setText("MODIFICAR");
                break;
        }
    }
    private void openDatosCombo(){
        // Starts the combo screen and finishes this one, so Back and up never leave it on the back
        // stack.
        this.intent = new Intent().setClass(this, MactyDatosCombo.class);
        this.startActivity(this.intent);
        finish();

    }
    private void  persistRecord(Transport transport){
        this.dataManager = new TratosPresenter(this);
        // For example, an edit of row 7 keeps recordId 7 and updates, while a new entry has 0 and
        // adds.
        if (this.recordId==0) {
            this.dataManager.addTrato(transport);
        }else{
            this.dataManager.updateTrato(transport);
        }
        this.refreshList();
    }
    private void  downloadRecords(){
        this.dataManager = new TratosPresenter(this);
        // Import, then reload; the date label shows when the reload was requested.
        this.dataManager.importTratos();
        this.refreshList();
    }
}
