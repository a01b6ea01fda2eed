/*
 * Shows and edits the per-employee labor entries of one machinery labor record, in a list backed
 * by LaborController and in an add/edit form dialog. The arguments from newInstance are read in
 * onCreate. onViewCreated then wires the list, and every save or delete reloads it through
 * loadList. Touching a lookup field in the form sets fieldCode and opens a picker dialog;
 * initComboViews and onItemClick use that code to choose the list to load and the field to fill.
 * Before saving, validateForm checks required fields, catalog codes and hour and quantity limits,
 * and which of these apply depends on the hour and trato sections that updateFieldVisibility shows
 * for the chosen labor type.
 */
package com.ralviria.laboresagricolas.maquinaria;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.adapters.PersonalLaborAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.controller.LaborController;
import com.ralviria.laboresagricolas.database.EditTextTouchListener;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.model.Expense;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.model.Workday;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

/**
 * Serves as the click listener for both the picker list (DatosAdapter) and the entry list
 * (PersonalLaborAdapter), so onItemClick and onPersonalAction are both called back from adapters
 * this fragment creates.
 */
public class MaquinariaPersonalFragment extends Fragment implements DatosAdapter.DatosListener, PersonalLaborAdapter.PersonalItemListener {
    /**
     * Used only when online, as the first argument to searchLabors.
     */
    private int documentNumber;
    /**
     * Selects the labor record the entries belong to: above 0 the record is read from the local
     * database; 0 hides the add button; it is also the type stamped on every saved entry.
     */
    private int laborId=0;
    /**
     * A value of 1 makes the screen read-only: initViews hides the add button and shows a
     * snackbar.
     */
    private int transferred;
    /**
     * Chooses between a remote search (true) and the local load (false) in loadList; it also keeps
     * the add button hidden.
     */
    private boolean online = false;

    AppUtils validator;
    View rootView;
    LaboresDbHelper laborRepository;
    LaborController laborPresenter;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    PersonalLaborAdapter adapter;
    /**
     * Read only when offline with laborId above 0, so it stays null otherwise; initComboViews
     * reads its labor key when the picker uses code 93.
     */
    Workday laborRecord;

    LayoutInflater inflater;
    /**
     * The form dialog's current view; showEntryForm replaces it each time the form opens, and the
     * picker callbacks write into whichever form is current.
     */
    View dialogView;

    AlertDialog messageDialog;
    AlertDialog comboDialog;
    CatalogManager comboPresenter;

    RecyclerView comboRecyclerView;
    SwipeRefreshLayout comboRefreshLayout;
    DatosAdapter comboAdapter;

    /**
     * Shared state that links a lookup field to its picker: the touch listener sets it, then
     * initComboViews, onItemClick and the picker's cancel button all switch on it.
     */
    int fieldCode = 0;
    /**
     * 0 means a new entry and a value above 0 is the id of the entry being edited; saveEntry
     * copies it onto currentEntry so the save updates instead of inserting.
     */
    int recordId = 0;
    /**
     * Stays empty until updateAddButtonVisibility fills it, so online it is empty when passed to
     * isSunday and to the code 94 filter.
     */
    String laborDate="";
    Expense currentEntry = new Expense();
    /**
     * Handed to every new PersonalLaborAdapter in loadList; the controller fills the list through
     * that adapter.
     */
    ArrayList<Expense> entries = new ArrayList<Expense>();
    AlertDialog formDialog  = null;
    ArrayList<WorkRecord> comboItems = new ArrayList<WorkRecord>();

    /**
     * Fragments are recreated by the framework through this public no-arg constructor, so the
     * arguments travel in the Bundle from newInstance and not through constructor parameters; the
     * result of getInstance is discarded.
     */
    public MaquinariaPersonalFragment(){
        AppConfig.getInstance();
    }

    /**
     * Does nothing unless validateForm passes; on success it copies the form into currentEntry and
     * hands off to saveAndReload.
     */
    private void saveEntry(View inputForm){
        if (validateForm(inputForm)){
            // Creates the controller that saveAndReload uses next, so saveAndReload must only run
            // after this assignment.
            laborPresenter=new LaborController(getContext());

            // Ties the entry to the current labor record whether it is new or edited.
            currentEntry.setType(laborId);
            if(recordId>0)
                currentEntry.setId(recordId);

            // The field-to-setter mapping is not by name for some fields (operator to name, labor
            // type to unit, trato to category, employee number to code),
            // and it must mirror the prefill in bindFormFields or edits will not round-trip.
            currentEntry.setName(((EditText)inputForm.findViewById(R.id.txtTipoDeOperador)).getText().toString());
            currentEntry.setCode(((EditText)inputForm.findViewById(R.id.txtNumeroDeEmpleado)).getText().toString());
            currentEntry.setUnit(((EditText)inputForm.findViewById(R.id.txtTipoDeLabor)).getText().toString());
            currentEntry.setCategory(((EditText)inputForm.findViewById(R.id.txtTrato)).getText().toString());
            currentEntry.setTotal(((EditText)inputForm.findViewById(R.id.txtCantidad)).getText().toString());
            currentEntry.setRegularHours(((EditText)inputForm.findViewById(R.id.txtHorasOrdinarias)).getText().toString());
            currentEntry.setDoubleHours(((EditText)inputForm.findViewById(R.id.txtHorasDobles)).getText().toString());
            currentEntry.setOvertimeHours(((EditText)inputForm.findViewById(R.id.txtHorasExtras)).getText().toString());
            currentEntry.setForeman(((EditText)inputForm.findViewById(R.id.txtCaporal)).getText().toString());

            // The form dialog is not dismissed here, so after a save it stays open and cleared,
            // ready for the next employee.
            saveAndReload();
        }
    }

    /**
     * Binds the save and cancel buttons of a freshly inflated form; save reads dialogView, which
     * showEntryForm has just set to this same view.
     */
    private void bindFormButtons(View inputForm){
        Button grabar = (Button) inputForm.findViewById(R.id.btnGrabar);
        grabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEntry(dialogView);
            }
        });

        Button cancelar = (Button) inputForm.findViewById(R.id.btnCancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formDialog.dismiss();
            }
        });
    }

    /**
     * Typing in the picker's search box filters its list as each character changes; submit returns
     * false, which leaves the default handling to the SearchView.
     */
    private void bindSearch(View comboForm){
        SearchView searchText = (SearchView)comboForm.findViewById(R.id.txtBuscador);
        searchText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Reads the comboAdapter field at call time, so it filters whichever adapter the
                // latest initComboViews created.
                comboAdapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    /**
     * Wires the main screen: the add button opens an empty form, pull-to-refresh reloads, and the
     * magnifier toggles the search box.
     */
    private void bindListeners(){
        FloatingActionButton addButton = (FloatingActionButton) rootView.findViewById(R.id.fabAgregar);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the edit state before opening, so bindFormFields sees id 0 and leaves the
                // form empty with the save caption.
                currentEntry = new Expense();
                recordId = 0;
                showEntryForm();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList();
            }
        });

        final ImageView searchButton = (ImageView) rootView.findViewById(R.id.imgvwbuscador);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the search box also clears its query, which through the listener below
                // removes the list filter; showing it swaps the icon to cancel and focuses the
                // box.
                if(((SearchView)rootView.findViewById(R.id.txtBuscador)).getVisibility() == View.VISIBLE) {
                    ((SearchView)rootView.findViewById(R.id.txtBuscador)).setVisibility(View.GONE);
                    ((ImageView) view).setImageResource(R.drawable.buscar);
                    ((SearchView)rootView.findViewById(R.id.txtBuscador)).setQuery("", false);
                } else {
                    ((SearchView)rootView.findViewById(R.id.txtBuscador)).setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(R.drawable.cancel);
                    ((SearchView)rootView.findViewById(R.id.txtBuscador)).requestFocus();
                }
            }
        });

        // The main search box filters the list adapter; like the picker search it uses the field,
        // so after a reload it filters the new adapter.
        SearchView searchText = (SearchView)rootView.findViewById(R.id.txtBuscador);
        searchText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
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
     * Each call builds a new adapter over the shared entries list and a new controller bound to
     * the list views, then asks it to fill them either remotely by document and labor id or from
     * the local store by labor id.
     */
    private void loadList() {
        adapter = new PersonalLaborAdapter(entries, getContext(), this);
        laborPresenter = new LaborController(getContext(), recyclerView, refreshLayout, adapter);

        if(online){
            laborPresenter.searchLabors(String.valueOf(documentNumber), String.valueOf(laborId));
        } else {
            laborPresenter.loadLabors(String.valueOf(laborId));
        }

        TextView lblFechaAct = (TextView) rootView.findViewById(R.id.lblFechaActualizacion);
        // Stamps the moment of this reload on the screen label.
        lblFechaAct.setText(validator.getCurrentDateTime());
    }

    /**
     * Order matters: the save runs first, then clearForm drops the edit state (recordId back to
     * 0), and loadList replaces laborPresenter with a list-bound controller.
     */
    private void saveAndReload(){
        laborPresenter.saveLabor(currentEntry);
        clearForm(dialogView);
        loadList();
    }

    /**
     * Builds a new non-cancelable picker dialog every time a lookup field is touched;
     * initComboViews must run before bindSearch because the search listener filters the
     * comboAdapter it creates.
     */
    private void showComboDialog(){
        AlertDialog.Builder comboDialogBuilder = new AlertDialog.Builder(getContext());
        comboDialogBuilder.setCancelable(false);

        LayoutInflater li = getLayoutInflater();
        View comboForm = li.inflate(R.layout.content_datos_combos, null);
        initComboViews(comboForm);
        bindSearch(comboForm);

        comboDialogBuilder.setTitle("Seleccione El Registro A Usar");

        comboDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                // Cancelling empties the field the pick would have filled, so no half-chosen value
                // stays behind; codes with no case here are just dismissed.
                switch (fieldCode) {
                    case 4:
                        ((TextView)dialogView.findViewById(R.id.txtNumeroDeEmpleado)).setText("");
                        break;
                    case 7:
                        ((TextView)dialogView.findViewById(R.id.txtTipoDeOperador)).setText("");
                        break;
                    case 8:
                        ((TextView)dialogView.findViewById(R.id.txtTipoDeLabor)).setText("");
                        // Passing an empty type reaches the default branch, which hides both the
                        // hour and trato sections until a type is chosen again.
                        updateFieldVisibility("", dialogView);
                        break;
                    case 9:
                    case 93:
                        ((TextView)dialogView.findViewById(R.id.txtTrato)).setText("");
                        break;
                    case 94:
                        ((TextView)dialogView.findViewById(R.id.txtNumeroDeEmpleado)).setText("");
                        break;
                    }
                    d.dismiss();
                }
            });

        comboDialogBuilder.setView(comboForm);
        comboDialog = comboDialogBuilder.show();

    }

    /**
     * The id is what deleteEntry removes, and the code is shown only in the question; nothing is
     * deleted unless the user accepts.
     */
    private void showDeleteConfirm(final int id, final String codigo){
        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(getContext());
        messageBuilder.setCancelable(false);
        messageBuilder.setTitle("Mensaje Del Sistema");
        messageBuilder.setMessage("¿Desea eliminar el registro de labor para el empleado: " + codigo + "?.\nSi lo elimina ya no podra recuperar la informacion grabada");
        messageBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                deleteEntry(id);
                d.dismiss();
            }
        });

        messageBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });

        messageBuilder.create();
        messageDialog = messageBuilder.show();
    }

    /**
     * Each call inflates a new form and makes it the current dialogView, so the picker callbacks
     * and saveEntry always act on the open form; whether it opens empty or prefilled depends on
     * currentEntry's id.
     */
    private void showEntryForm(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setCancelable(false);

        inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.tecleo_labor_maquinaria_personal, null);

        bindFormFields(dialogView);
        bindFormButtons(dialogView);

        dialogBuilder.setTitle("Tecleo de Personal");
        dialogBuilder.setView(dialogView);

        formDialog = dialogBuilder.create();
        formDialog.show();
    }

    /**
     * Deletes by id through a fresh controller, confirms with a message, then reloads so the list
     * no longer shows the row.
     */
    private void deleteEntry(int id){
        laborPresenter = new LaborController(getActivity());

        laborPresenter.removeLabor(id);
        validator.buildMessageDialog("Registro eliminado correctammente", getActivity()).show();
        loadList();
    }

    /**
     * Only reached when laborId is above 0; offline it also loads laborRecord and laborDate, which
     * the form and the picker filters rely on later.
     */
    private void updateAddButtonVisibility(){
        if(!online) {
            // The lookup goes to the local database, so it runs only offline.
            laborRecord = laborRepository.getLaborMaquinariaById(laborId);
            // First space-separated token of the date, e.g. "2024-05-01 07:30:00" gives
            // "2024-05-01", or the whole date when there is no space. It feeds isSunday and the filter for list 94.
            this.laborDate = laborRecord.getDate().split(" ")[0];
            // Add stays visible unless transferred is 1. In online mode the button is always
            // hidden.
            if (laborRecord.getTransferred() != 1) {
                ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.VISIBLE);
                return;
            }
        }
        ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.GONE);
    }

    /**
     * Must run first in onViewCreated: it creates validator, the repository and the list views
     * that bindListeners and loadList use.
     */
    private void initViews(){
        validator = new AppUtils();
        laborRepository = new LaboresDbHelper(getContext(), null, null, 1);
        currentEntry = new Expense();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A negative laborId matches neither branch and leaves the add button as laid out.
        if(laborId > 0 ){
            updateAddButtonVisibility();
        } else if(laborId==0) {
            ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.GONE);
        }

        // Runs after the branch above, so a transferred flag of 1 hides the add button even when
        // the record check showed it.
        if(transferred==1){
            ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.GONE);
            validator.showSnackbar("Registor solo de vista", rootView.getContext());
        }
    }

    /**
     * Attaches picker-opening touch listeners to the lookup fields, and when currentEntry has an
     * id it prefills the form and switches it to edit mode.
     */
    private void bindFormFields(final View inputForm){
        // On Sundays the regular-hours field is hidden, which matches validateForm skipping those
        // checks on the same date.
        if(validator.isSunday(laborDate)) {
            ((EditText) inputForm.findViewById(R.id.txtHorasOrdinarias)).setVisibility(View.GONE);
        }

        ((EditText)inputForm.findViewById(R.id.txtTipoDeOperador)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)inputForm.findViewById(R.id.txtTipoDeOperador))) {
            @Override
            public boolean onFieldClick() {
                // Each lookup field writes its own code before opening the picker so the shared
                // dialog knows which list to load and where the pick goes.
                fieldCode = 7;
                showComboDialog();
                return true;
            }
        });

        ((EditText)inputForm.findViewById(R.id.txtNumeroDeEmpleado)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)inputForm.findViewById(R.id.txtNumeroDeEmpleado))) {
            @Override
            public boolean onFieldClick() {
                // With the attendance switch on, employees come from list 94 filtered by
                // laborDate; otherwise from list 4.
                if(((Switch)inputForm.findViewById(R.id.swAsistencia)).isChecked()) {
                    fieldCode = 94;
                } else {
                    fieldCode = 4;
                }
                showComboDialog();
                return true;
            }
        });

        ((EditText)inputForm.findViewById(R.id.txtCaporal)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)inputForm.findViewById(R.id.txtCaporal))) {
            @Override
            public boolean onFieldClick() {
                // The foreman picker has its own code, which onItemClick maps to the foreman
                // field.
                fieldCode = 44;
                showComboDialog();
                return true;
            }
        });

        ((EditText)inputForm.findViewById(R.id.txtTipoDeLabor)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)inputForm.findViewById(R.id.txtTipoDeLabor))) {
            @Override
            public boolean onFieldClick() {
                fieldCode = 8;
                showComboDialog();
                return true;
            }
        });

        ((EditText)inputForm.findViewById(R.id.txtTrato)).setOnTouchListener(new EditTextTouchListener.ClickTouchListener(((EditText)inputForm.findViewById(R.id.txtTrato))) {
            @Override
            public boolean onFieldClick() {
                // Trato is picked with code 93, which initComboViews filters by the record's labor
                // key; onItemClick and the cancel button treat 9 and 93 alike.
                fieldCode = 93;
                showComboDialog();
                return true;
            }
        });

        ((EditText)inputForm.findViewById(R.id.txtTipoDeLabor)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Typing a labor type by hand applies its layout when the field loses focus, the
                // same way a pick from the list does in onItemClick.
                if(hasFocus==false)
                    updateFieldVisibility(((EditText)view).getText().toString(), inputForm);
            }
        });

        // The prefill must set every field that saveEntry reads back, in the same
        // field-to-property pairing, or an edit would overwrite values.
        if(currentEntry.getId() > 0){
            ((EditText)inputForm.findViewById(R.id.txtTipoDeOperador)).setText(currentEntry.getName());
            ((EditText)inputForm.findViewById(R.id.txtNumeroDeEmpleado)).setText((currentEntry.getCode()));
            ((EditText)inputForm.findViewById(R.id.txtCaporal)).setText(currentEntry.getForeman());
            ((EditText)inputForm.findViewById(R.id.txtTipoDeLabor)).setText(currentEntry.getUnit());
            ((EditText)inputForm.findViewById(R.id.txtTrato)).setText(currentEntry.getCategory());
            ((EditText)inputForm.findViewById(R.id.txtCantidad)).setText(currentEntry.getFormattedTotal());
            ((EditText)inputForm.findViewById(R.id.txtHorasOrdinarias)).setText(currentEntry.getRegularHours());
            ((EditText)inputForm.findViewById(R.id.txtHorasDobles)).setText(currentEntry.getFormattedDoubleHours());
            ((EditText)inputForm.findViewById(R.id.txtHorasExtras)).setText(currentEntry.getFormattedOvertimeHours());
            // Applied after the text is set so that the hour and trato sections match the saved
            // type; note that this can reset trato, quantity or hours for types D and T.
            updateFieldVisibility(currentEntry.getUnit(), inputForm);
            ((Button)inputForm.findViewById(R.id.btnGrabar)).setText("Modificar");
            // Copied here so a later save updates this entry rather than inserting a new one.
            recordId = currentEntry.getId();
        }
    }

    /**
     * Sets up the picker's list, then asks a catalog manager to load the list named by fieldCode,
     * first setting a filter for codes 93 and 94; other codes load unfiltered.
     */
    private void initComboViews(View dialogView){
        comboRefreshLayout = (SwipeRefreshLayout) dialogView.findViewById(R.id.swipeRefresh);
        comboRecyclerView = (RecyclerView) dialogView.findViewById(R.id.grdDatos);
        comboRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager comboLayoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) comboLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        comboRecyclerView.setLayoutManager(comboLayoutManager);
        comboAdapter = new DatosAdapter(comboItems, getContext(), this);
        // Bound to the picker's own views, so its refresh and list updates do not touch the main
        // screen.
        comboPresenter = new CatalogManager(getContext(), comboRecyclerView, comboRefreshLayout, comboAdapter);

        switch(fieldCode){
            case 4:
                break;
            case 93:
                comboPresenter.setFilterCode(laborRecord.getLaborKey());
                break;
            case 94:
                comboPresenter.setFilterCode(laborDate);
                break;
        }

        comboPresenter.loadList(String.valueOf(fieldCode));

        TextView lblFechaAct = (TextView) dialogView.findViewById(R.id.lblFechaActualizacion);
        lblFechaAct.setText(validator.getCurrentDateTime());
    }


    /**
     * Maps the labor type to the sections shown: D shows hours only, T shows trato only, DT shows
     * both, and any other value hides both, which validateForm then rejects.
     */
    private void updateFieldVisibility(String unit, View dialogView){
        switch (unit){
            // For type D the trato value is emptied and the quantity set to 0, so hidden trato
            // data is not saved with an hours-only entry.
            case "D":
                ((LinearLayout)dialogView.findViewById(R.id.llyHora)).setVisibility(View.VISIBLE);
                ((LinearLayout)dialogView.findViewById(R.id.llyTrato)).setVisibility(View.GONE);
                ((EditText)dialogView.findViewById(R.id.txtTrato)).setText("");
                ((EditText)dialogView.findViewById(R.id.txtCantidad)).setText("0");
                break;
            // For type T all three hour fields are zeroed for the same reason, e.g. a switch from
            // D to T stores hours 0, 0 and 0.
            case "T":
                ((LinearLayout)dialogView.findViewById(R.id.llyHora)).setVisibility(View.GONE);
                ((LinearLayout)dialogView.findViewById(R.id.llyTrato)).setVisibility(View.VISIBLE);
                ((EditText)dialogView.findViewById(R.id.txtHorasOrdinarias)).setText("0");
                ((EditText)dialogView.findViewById(R.id.txtHorasDobles)).setText("0");
                ((EditText)dialogView.findViewById(R.id.txtHorasExtras)).setText("0");
                break;
            // DT keeps every value as entered and shows both sections for validation.
            case "DT":
                ((LinearLayout)dialogView.findViewById(R.id.llyHora)).setVisibility(View.VISIBLE);
                ((LinearLayout)dialogView.findViewById(R.id.llyTrato)).setVisibility(View.VISIBLE);
                break;
            default:
                ((LinearLayout)dialogView.findViewById(R.id.llyHora)).setVisibility(View.GONE);
                ((LinearLayout)dialogView.findViewById(R.id.llyTrato)).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resets the form after a save while keeping it open; it also puts the caption back from
     * Modificar to GRABAR and drops the edit state.
     */
    private void clearForm(View inputForm){
        ((EditText)inputForm.findViewById(R.id.txtTipoDeOperador)).setText("");
        ((EditText)inputForm.findViewById(R.id.txtNumeroDeEmpleado)).setText("");
        ((EditText)inputForm.findViewById(R.id.txtTrato)).setText("");
        ((EditText)inputForm.findViewById(R.id.txtCantidad)).setText("0");
        ((EditText)inputForm.findViewById(R.id.txtHorasOrdinarias)).setText("0");
        ((EditText)inputForm.findViewById(R.id.txtHorasDobles)).setText("0");
        ((EditText)inputForm.findViewById(R.id.txtHorasExtras)).setText("0");
        ((Button)inputForm.findViewById(R.id.btnGrabar)).setText("GRABAR");
        ((EditText)inputForm.findViewById(R.id.txtTipoDeOperador)).requestFocus();
        // Clearing the entry and recordId here means the next save from the same open form inserts
        // a new entry.
        currentEntry = new Expense();
        recordId = 0;
    }

    /**
     * The keys written here must match those read in onCreate, or the fragment will start with
     * defaults (laborId 0, offline).
     */
    public static MaquinariaPersonalFragment newInstance(int documentNumber, int laborId, int transferred, boolean online) {
        MaquinariaPersonalFragment fragment = new MaquinariaPersonalFragment();
        Bundle args = new Bundle();
        args.putInt("numeroDeDocumento", documentNumber);
        args.putInt("idLabor", laborId);
        args.putInt("transferido",transferred);
        args.putBoolean("onLine",online);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the checks in order and stops at the first failure; a true result from validateRequired
     * or a false one from isCatalogCodeValid rejects the form, and some later checks show their
     * own message.
     */
    private Boolean validateForm(View inputForm){
        if(this.validator.validateRequired((EditText)inputForm.findViewById(R.id.txtTipoDeOperador))) return false;
        if(!this.laborRepository.isCatalogCodeValid(7, (EditText)inputForm.findViewById(R.id.txtTipoDeOperador))) return false;
        if(this.validator.validateRequired((EditText)inputForm.findViewById(R.id.txtNumeroDeEmpleado))) return false;
        if(!this.laborRepository.isCatalogCodeValid(4, (EditText)inputForm.findViewById(R.id.txtNumeroDeEmpleado))) return false;
        if(this.validator.validateRequired((EditText)inputForm.findViewById(R.id.txtCaporal))) return false;
        // The foreman is checked against the same catalog code as the employee number.
        if(!this.laborRepository.isCatalogCodeValid(4, (EditText)inputForm.findViewById(R.id.txtCaporal))) return false;
        if(this.validator.validateRequired((EditText)inputForm.findViewById(R.id.txtTipoDeLabor))) return false;
        if(!this.laborRepository.isCatalogCodeValid(8, (EditText)inputForm.findViewById(R.id.txtTipoDeLabor))) return false;

        //validar el trato y  cantidad
        if(((LinearLayout)inputForm.findViewById(R.id.llyTrato)).getVisibility()==View.VISIBLE){
            // These checks apply only when the trato section is shown (types T and DT): trato must
            // be a valid code, and the quantity must be filled, at most 1000 and not the text 0.
            if(this.validator.validateRequired((EditText)inputForm.findViewById(R.id.txtTrato))) return false;
            if(!this.laborRepository.isCatalogCodeValid(9, (EditText)inputForm.findViewById(R.id.txtTrato))) return false;
            if(this.validator.validateRequired((EditText)inputForm.findViewById(R.id.txtCantidad))) return false;
            if(Double.valueOf(((EditText)inputForm.findViewById(R.id.txtCantidad)).getText().toString())>1000){
                this.validator.buildMessageDialog("La cantidad no puede ser mayor a 1000", getActivity()).show();
                return false;
            }

            if(((EditText)inputForm.findViewById(R.id.txtCantidad)).getText().toString().equals("0")){
                this.validator.buildMessageDialog("La cantidad no puede ser igual que cero, favor de verificar",  getActivity()).show();
                return false;
            }
        }

        // The hour checks apply only when the hour section is shown (types D and DT).
        if(((LinearLayout)inputForm.findViewById(R.id.llyHora)).getVisibility() == View.VISIBLE){
            //Si no es domingo se validan las horas ordinarias
            if(!validator.isSunday(laborDate)) {
                // Off Sunday the regular hours must be filled, not the text 0, and at most 8; e.g.
                // type D on a weekday with 9 regular hours stops at the limit check below.
                if (this.validator.validateRequired((EditText) inputForm.findViewById(R.id.txtHorasOrdinarias)))
                    return false;
                if (((EditText) inputForm.findViewById(R.id.txtHorasOrdinarias)).getText().toString().equals("0")) {
                    this.validator.buildMessageDialog("Las horas ordinarias no puede ser igual que cero, favor de verificar", getActivity()).show();
                    return false;
                }

                if (Double.valueOf(((EditText) inputForm.findViewById(R.id.txtHorasOrdinarias)).getText().toString()) > 8) {
                    this.validator.buildMessageDialog("Las horas ordinarias no puede ser mayor a 8 horas, favor de verificar", getActivity()).show();
                    return false;
                }
            }

            //Resto de las horas
            if (this.validator.validateRequired((EditText) inputForm.findViewById(R.id.txtHorasDobles)))
                return false;

            // Double hours may go up to 16 and extra hours up to 12; both are required even on
            // Sunday.
            if (Double.valueOf(((EditText) inputForm.findViewById(R.id.txtHorasDobles)).getText().toString()) > 16) {
                this.validator.buildMessageDialog("Las horas dobles no pueden ser mayor a 16 horas, favor de verificar", getActivity()).show();
                return false;
            }

            if (this.validator.validateRequired((EditText) inputForm.findViewById(R.id.txtHorasExtras)))
                return false;

            if (Double.valueOf(((EditText) inputForm.findViewById(R.id.txtHorasExtras)).getText().toString()) > 12) {
                this.validator.buildMessageDialog("Las horas extras no pueden ser mayor a 12 horas, favor de verificar", getActivity()).show();
                return false;
            }
        }

        // Both sections hidden means the labor type did not match D, T or DT, so nothing else
        // could be checked and the type is reported as the problem.
        if(((LinearLayout)inputForm.findViewById(R.id.llyTrato)).getVisibility() == View.GONE && ((LinearLayout)inputForm.findViewById(R.id.llyHora)).getVisibility() == View.GONE){
            this.validator.buildMessageDialog("El campo Tipo De Labor no fue ingresado correctamente, favor de verificar", getActivity()).show();
            return false;
        }

        // The duplicate check runs only for new entries, so editing an employee's existing entry
        // is not blocked by itself; e.g. adding the same employee code twice under one laborId is
        // refused.
        if(currentEntry.getId()==0){
            if(this.laborRepository.existsLaborPersonal(String.valueOf(laborId),((EditText)inputForm.findViewById(R.id.txtNumeroDeEmpleado)).getText().toString())){
                this.validator.buildMessageDialog("El empleado ingresado ya tiene registro de labor para este documento, favor de verificar",  getActivity()).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; the views are found and wired in onViewCreated once the layout
        // exists.
        return inflater.inflate(R.layout.fragm_lab_maquinaria_personal, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // Order matters: initViews creates what bindListeners and loadList use.
        initViews();
        bindListeners();
        loadList();
    }

    @Override
    public void onItemClick(DatosAdapter.DatosHolder dh, int position) {
        // Writes the picked row's code into the field named by fieldCode; for code 8 it also
        // applies the type's section layout right away.
        switch(fieldCode){
            case 4:
                ((TextView)dialogView.findViewById(R.id.txtNumeroDeEmpleado)).setText(comboAdapter.items.get(position).getCode());
                break;
            case 7:
                ((TextView)dialogView.findViewById(R.id.txtTipoDeOperador)).setText(comboAdapter.items.get(position).getCode());
                break;
            case 8:
                ((TextView)dialogView.findViewById(R.id.txtTipoDeLabor)).setText(comboAdapter.items.get(position).getCode());
                updateFieldVisibility(((TextView)dialogView.findViewById(R.id.txtTipoDeLabor)).getText().toString(), dialogView);
                break;
            case 9:
            case 93:
                ((TextView)dialogView.findViewById(R.id.txtTrato)).setText(comboAdapter.items.get(position).getCode());
                break;
            case 94:
                ((TextView)dialogView.findViewById(R.id.txtNumeroDeEmpleado)).setText(comboAdapter.items.get(position).getCode());
                break;

            case 44:
                ((TextView)dialogView.findViewById(R.id.txtCaporal)).setText(comboAdapter.items.get(position).getCode());

                break;
        }
        // The picker closes after any pick, including a code with no matching case, in which case
        // no field changes.
        comboDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: laborId 0, transferred 0 and offline.
        if (getArguments() != null) {
            documentNumber = getArguments().getInt("numeroDeDocumento");
            laborId = getArguments().getInt("idLabor");
            transferred = getArguments().getInt("transferido");
            online = getArguments().getBoolean("onLine");
        }
    }

    @Override
    public void onPersonalAction(PersonalLaborAdapter.PersonalItemHolder holder, int position, int action){
        // Reset before the switch so that only the edit action leaves currentEntry pointing at a
        // row; delete and info do not enter edit mode.
        currentEntry = new Expense();
        switch (action) {
            // Action 1 asks before deleting, action 2 opens the form prefilled with the row, and
            // any other action shows the row's details.
            case 1:
                showDeleteConfirm(adapter.items.get(position).getId(), adapter.items.get(position).getCode());
                break;
            case 2:
                currentEntry = adapter.items.get(position);
                showEntryForm();
                break;
            default:
                validator.buildMessageDialog("Codigo: " + adapter.items.get(position).getId() + " IdLabor: " + adapter.items.get(position).getType() + "\n Empleado: " + adapter.items.get(position).getCode() + " " + adapter.items.get(position).getObservation(), getActivity()).show();
                break;

        }
    }

}
