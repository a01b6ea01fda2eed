/*
 * Shows the lost-time entries of one machinery labor in a list and lets the user add, edit, delete
 * and filter them. onCreate reads the arguments set by newInstance, then onViewCreated builds the
 * views, wires the listeners and calls loadData, which loads entries either online by document
 * number and labor id or locally by labor id. Adding and editing share one entry dialog, and a
 * second picker dialog writes the chosen code back into it through the shared dialogView field.
 * The fields lostTimeRecord and editingId carry the record being edited from the list, through
 * fillFields, to validate and saveRecord.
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
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.adapters.DatosAdapter;
import com.ralviria.laboresagricolas.adapters.TiempoPerdidoAdapter;
import com.ralviria.laboresagricolas.controller.CatalogManager;
import com.ralviria.laboresagricolas.controller.LaboresPresenter;
import com.ralviria.laboresagricolas.database.LaboresDbHelper;
import com.ralviria.laboresagricolas.database.EditTextTouchListener.ClickTouchListener;
import com.ralviria.laboresagricolas.model.WorkRecord;
import com.ralviria.laboresagricolas.model.Workday;
import com.ralviria.laboresagricolas.model.Worker;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

/**
 * Serves as the row-action listener for the lost-time adapter (onItemAction) and as the row-click
 * listener for the code picker's adapter (onItemClick).
 */
public class LostTimeFragment extends Fragment implements TiempoPerdidoAdapter.LaborActionListener, DatosAdapter.DatosListener {

    /**
     * documentNumber and laborId come from the arguments. With laborId left at 0, initViews hides
     * the add button.
     */
    private int documentNumber;
    private int laborId = 0;
    /**
     * A value of 1 puts the screen in view-only mode in initViews.
     */
    private int transferred;
    /**
     * Chooses between searchOnline and loadLabores in loadData. When true,
     * updateAddButtonVisibility hides the add button and labor is never loaded.
     */
    private boolean online = false;

    /**
     * 0 means the entry dialog inserts a new record, and a positive value is the id being
     * modified. The add button and clearFields reset it, and fillFields sets it.
     */
    int editingId = 0;

    /**
     * The same list instance is handed to every adapter that loadData creates.
     */
    ArrayList<Worker> lostTimes = new ArrayList<>();
    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TiempoPerdidoAdapter adapter;
    AlertDialog messageDialog;
    AppUtils dataHelper;
    LaboresDbHelper database;
    /**
     * Record shown in the entry dialog. It is replaced with an empty Worker before an add, before
     * each row action, and again inside saveRecord.
     */
    Worker lostTimeRecord;
    LaboresPresenter loader;
    Workday labor;
    /**
     * Stays null until showEntryDialog first runs. The save and cancel buttons dismiss it.
     */
    AlertDialog entryDialog = null;

    /**
     * These argument keys must match the ones read back in onCreate; a mismatch silently yields 0 or
     * false.
     */
    public static LostTimeFragment newInstance(int documentNumber, int laborId, int transferido, boolean online) {
        // The values go into the arguments Bundle rather than fields, so the framework restores
        // them when it recreates the fragment.
        LostTimeFragment fragment = new LostTimeFragment();
        Bundle args = new Bundle();
        args.putInt("numeroDeDocumento", documentNumber);
        args.putInt("idLabor", laborId);
        args.putInt("transferido", transferido);
        args.putBoolean("onLine", online);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragm_lab_maquinaria_tiempo_perdido, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults (laborId 0, online false, transferred
        // 0), so the add button ends up hidden.
        if (getArguments() != null) {
            documentNumber = getArguments().getInt("numeroDeDocumento");
            laborId = getArguments().getInt("idLabor");
            transferred = getArguments().getInt("transferido");
            online = getArguments().getBoolean("onLine");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // rootView must be stored first, and initViews must run before setupListeners and
        // loadData, since both use dataHelper, recyclerView and swipeRefresh created there.
        rootView = view;
        initViews();
        setupListeners();
        loadData();
    }

    private void initViews() {

        dataHelper = new AppUtils();
        database = new LaboresDbHelper(getContext(), null, null, 1);
        lostTimeRecord = new Worker();

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        recyclerView = rootView.findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // A negative laborId matches neither branch, so the button keeps the visibility set in the
        // layout.
        if (laborId > 0) {
            this.updateAddButtonVisibility();
        } else if (laborId == 0) {
            ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.GONE);
        }

        // This runs after the visibility decision above, so a transferred record always hides the
        // add button, whatever the labor's transferred value or online state.
        if (transferred == 1) {
            ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.GONE);
            dataHelper.showSnackbar("Registor solo de vista", rootView.getContext());
        }
    }

    private void setupListeners() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh rebuilds the adapter and presenter from scratch through
                // loadData.
                loadData();
            }
        });

        FloatingActionButton buttonAdd = (FloatingActionButton) rootView.findViewById(R.id.fabAgregar);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting here makes fillFields leave the dialog empty and makes saveRecord
                // insert instead of update.
                lostTimeRecord = new Worker();
                editingId = 0;
                showEntryDialog();
            }
        });

        ImageView searchButton = (ImageView) rootView.findViewById(R.id.imgvwbuscador);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search icon toggles the box. Hiding it also clears the query and restores
                // the search icon, and showing it swaps in the cancel icon and focuses the box.
                if (((SearchView) rootView.findViewById(R.id.txtBuscador)).getVisibility() == View.VISIBLE) {
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).setVisibility(View.GONE);
                    ((ImageView) view).setImageResource(R.drawable.buscar);
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).setQuery("", false);
                } else {
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(R.drawable.cancel);
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).requestFocus();
                }
            }
        });

        SearchView searchView = (SearchView) rootView.findViewById(R.id.txtBuscador);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters whichever adapter loadData created last. Returning false leaves the
                // SearchView's default handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void loadData() {

        // A new adapter and presenter are created on every call, so refresh, save and delete all
        // end with a full reload.
        adapter = new TiempoPerdidoAdapter(lostTimes, getContext(), this);
        loader = new LaboresPresenter(getActivity(), recyclerView, swipeRefresh, adapter);
        // Online mode queries by both documentNumber and laborId as strings, while local mode uses
        // laborId only.
        if (online) {
            loader.searchOnline(String.valueOf(documentNumber), String.valueOf(laborId));
        } else {
            loader.loadLabores(String.valueOf(laborId));
        }
        ((TextView) rootView.findViewById(R.id.lblFechaActualizacion)).setText(dataHelper.getCurrentDateTime());
    }

    /**
     * Besides emptying the fields and restoring the "Grabar" label, this resets editingId and
     * lostTimeRecord, so the next dialog starts as an insert.
     */
    private void clearFields(View view) {

        ((EditText) view.findViewById(R.id.txtClaveTiempoPerdido)).setText("");
        ((EditText) view.findViewById(R.id.txtOrdenDeTrabajo)).setText("");
        ((EditText) view.findViewById(R.id.txtHorasDetalle)).setText("");
        ((Button) view.findViewById(R.id.btnGrabar)).setText("Grabar");
        editingId = 0;
        lostTimeRecord = new Worker();
    }

    private void fillFields(View view) {

        // Only a record with a positive id fills the dialog. The code field gets the stored name
        // passed through splitFirstPart with "-", the same value validate compares against to see
        // whether the code changed.
        if (lostTimeRecord.getId() > 0) {
            ((EditText) view.findViewById(R.id.txtClaveTiempoPerdido)).setText(dataHelper.splitFirstPart(lostTimeRecord.getName(), "-"));
            ((EditText) view.findViewById(R.id.txtOrdenDeTrabajo)).setText(String.valueOf(lostTimeRecord.getWorkOrder()));
            ((EditText) view.findViewById(R.id.txtHorasDetalle)).setText(lostTimeRecord.getFormattedHours());
            ((Button) view.findViewById(R.id.btnGrabar)).setText("Modificar");
            editingId = lostTimeRecord.getId();
        }
    }

    LayoutInflater inflater;
    View dialogView;

    /**
     * Each call inflates a fresh dialogView and overwrites the field, so the picker's selection
     * and its cancel button write into the entry dialog shown most recently. The dialog is not
     * cancelable, so only its own buttons close it.
     */
    private void showEntryDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.tecleo_labor_maquinaria_tiempo_perdido, null);
        fillFields(dialogView);
        bindDialogButtons(dialogView);
        builder.setTitle("Tecleo de Tiempos Peridos");
        builder.setView(dialogView);
        entryDialog = builder.create();
        entryDialog.show();
    }

    private void bindDialogButtons(final View view) {

        ((EditText) view.findViewById(R.id.txtClaveTiempoPerdido)).setOnTouchListener(new ClickTouchListener((EditText) view.findViewById(R.id.txtClaveTiempoPerdido)) {
            @Override
            public boolean onFieldClick() {
                // Touching the code field opens the picker instead of the keyboard. Returning true
                // consumes the event.
                showComboDialog();
                return true;
            }
        });

        ((Button) view.findViewById(R.id.btnGrabar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the dialogView field, which showEntryDialog assigned before binding,
                // so it refers to the same dialog as view.
                saveRecord(dialogView);
            }
        });

        ((Button) view.findViewById(R.id.btnCancelar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel closes the dialog without clearing editingId. The add button and
                // fillFields set it again before the next dialog.
                entryDialog.dismiss();
            }
        });
    }

    /**
     * State of the code picker dialog. The combos list instance is reused by every picker adapter.
     */
    AlertDialog comboDialog;
    CatalogManager comboLoader;
    ArrayList<WorkRecord> combos = new ArrayList<>();
    RecyclerView comboRecyclerView;
    DatosAdapter comboAdapter;
    SwipeRefreshLayout comboSwipeRefresh;

    private void initComboViews(View view) {

        // The ids match the fragment layout but are looked up in the picker's own inflated view,
        // so they resolve to the picker's widgets.
        comboSwipeRefresh = view.findViewById(R.id.swipeRefresh);
        comboRecyclerView = view.findViewById(R.id.grdDatos);
        comboRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        comboRecyclerView.setLayoutManager(manager);
        comboAdapter = new DatosAdapter(combos, getContext(), this);
        comboLoader = new CatalogManager(getContext(), comboRecyclerView, comboSwipeRefresh, comboAdapter);
        // The literal passed here matches the first argument validate passes to
        // isCatalogCodeValid.
        comboLoader.loadList("1");
        ((TextView) view.findViewById(R.id.lblFechaActualizacion)).setText(dataHelper.getCurrentDateTime());
    }

    private void bindComboSearch(View view) {
        SearchView searchView = (SearchView) view.findViewById(R.id.txtBuscador);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters only the picker's list, independently of the fragment's search box.
                comboAdapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void showComboDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        // Each opening inflates a new picker and, through initComboViews, a new adapter and
        // loader.
        View view = inflater.inflate(R.layout.content_datos_combos, null);
        initComboViews(view);
        bindComboSearch(view);
        builder.setTitle("Seleccione El Registro A Usar");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((TextView) dialogView.findViewById(R.id.txtClaveTiempoPerdido)).setText("");
                dialogInterface.dismiss();
            }
        });
        builder.setView(view);
        // The shown dialog is kept so onItemClick can dismiss it after a selection.
        comboDialog = builder.show();
    }

    private void saveRecord(View view) {

        // When validation fails nothing is saved and the entry dialog stays open.
        if (validate(view)) {

            // This presenter gets only the activity, unlike the one in loadData that also receives
            // the list views and adapter.
            loader = new LaboresPresenter(getActivity());
            // A fresh Worker keeps nothing from the edited row except the id copied from
            // editingId.
            lostTimeRecord = new Worker();
            lostTimeRecord.setType(laborId);
            if (editingId > 0) {
                lostTimeRecord.setId(editingId);
            }
            String stringDate = labor.getDate();
            // The date keeps the first space-separated token of the labor's date, so "A B" gives
            // "A". labor is assigned only in updateAddButtonVisibility, which runs only
            // when laborId > 0 and the fragment is offline.
            String date = stringDate.split(" ")[0];
            String orderText = ((EditText) view.findViewById(R.id.txtOrdenDeTrabajo)).getText().toString();
            // An empty work order becomes "0" so Integer.valueOf gets a number. Hours get no
            // default because validate has already required that field.
            String orderNumber = orderText.isEmpty() ? "0" : orderText;
            String hours = ((EditText) view.findViewById(R.id.txtHorasDetalle)).getText().toString();
            lostTimeRecord.setName(((EditText) view.findViewById(R.id.txtClaveTiempoPerdido)).getText().toString());
            lostTimeRecord.setStartTime(date);
            // The end time is the parsed start date advanced by the entered hours through
            // addHours.
            lostTimeRecord.setEndTime(dataHelper.addHours(dataHelper.parseDate(date), Double.valueOf(hours)));
            lostTimeRecord.setHours(hours);
            lostTimeRecord.setWorkOrder(Integer.valueOf(orderNumber));
            // The document number is stored in documentNumber, and laborId goes into the type
            // field above.
            lostTimeRecord.setDocumentNumber(documentNumber);
            loader.saveLabor(lostTimeRecord);
            // The fields are cleared and state reset before the dialog closes, and loadData then
            // reloads the list with the saved entry.
            this.clearFields(view);
            entryDialog.dismiss();
            this.loadData();
        }
    }

    private Boolean validate(View view) {

        // validateRequired returning true means the field failed. The checks run in order: code
        // present, code found in the catalog, hours present, then duplicates.
        if (dataHelper.validateRequired(((EditText) view.findViewById(R.id.txtClaveTiempoPerdido)))) {
            return false;
        }
        if (!database.isCatalogCodeValid(1, ((EditText) view.findViewById(R.id.txtClaveTiempoPerdido)))) {
            return false;
        }
        if (dataHelper.validateRequired(((EditText) view.findViewById(R.id.txtHorasDetalle)))) {
            return false;
        }
        // When editing, the duplicate check runs only if the code differs from the stored one.
        // Keeping code X on the record that already has X skips it, so the record does not count
        // as its own duplicate. A new record is checked against every existing entry for this
        // labor.
        if (editingId > 0) {
            if (!dataHelper.splitFirstPart(lostTimeRecord.getName(), "-").equals(((TextView) view.findViewById(R.id.txtClaveTiempoPerdido)).getText().toString()) &&
                    database.existsLaborTiempoPerdido(String.valueOf(laborId), ((TextView) view.findViewById(R.id.txtClaveTiempoPerdido)).getText().toString())) {
                dataHelper.buildMessageDialog("La clave de tiempo perdido ingresada  ya tiene reporte para esta labor.\nFavor de verificar", getActivity()).show();
                return false;
            }
        } else {
            if (database.existsLaborTiempoPerdido(String.valueOf(laborId), ((TextView) view.findViewById(R.id.txtClaveTiempoPerdido)).getText().toString())) {
                dataHelper.buildMessageDialog("La clave de tiempo perdido ingresada  ya tiene reporte para esta labor.\nFavor de verificar", getActivity()).show();
                return false;
            }
        }
        return true;
    }

    private void updateAddButtonVisibility() {
        // The add button is shown only offline and only when the labor's transferred value is not
        // 1. Online mode always hides it.
        if (!online) {
            // This is the only place labor is loaded. It happens only for laborId > 0 while
            // offline.
            labor = this.database.getLaborMaquinariaById(this.laborId);
            if (labor.getTransferred() != 1) {
                ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.VISIBLE);
            } else {
                ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.GONE);
            }
        } else {
            ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.GONE);
        }
    }

    private void deleteRecord(int id) {
        loader = new LaboresPresenter(getActivity());
        loader.deleteLabor(id);
        // The confirmation message appears right after deleteLabor returns, then the list reloads.
        dataHelper.buildMessageDialog("Registro eliminado correctammente", getActivity()).show();
        this.loadData();
    }

    private void showDeleteConfirm(final int id, String clave) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle("Mensaje Del Sistema");
        // The confirmation names the entry by the row's name, as passed from onItemAction.
        builder.setMessage("\u00bfDesea eliminar el tiempo perdido: " + clave + "?.\nSi lo elimina ya no podra recuperar la informacion grabada");
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRecord(id);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        // The dialog returned by show() is the one kept in messageDialog.
        messageDialog = builder.show();
    }

    @Override
    public void onItemAction(TiempoPerdidoAdapter.LaborViewHolder holder, int position, int action) {

        // Resetting first means a delete or info action leaves no earlier record in place for a
        // later dialog.
        lostTimeRecord = new Worker();
        switch (action) {

            // Action 1 asks before deleting, action 2 opens the entry dialog filled with the row,
            // and any other value shows the row's id, type and name. Positions index
            // adapter.items, the list the adapter currently exposes.
            case 1:
                showDeleteConfirm(adapter.items.get(position).getId(), adapter.items.get(position).getName());

                break;

            case 2:

                lostTimeRecord = adapter.items.get(position);
                showEntryDialog();
                break;

            default:

                dataHelper.buildMessageDialog("Codigo: " + adapter.items.get(position).getId() + " IdLabor: " + adapter.items.get(position).getType()
                        + "\n Clave de Tiempo Perddo: " + adapter.items.get(position).getName(), getActivity()).show();
                break;
        }
    }

    /**
     * Copies the picked row's code into the entry dialog's code field and closes the picker. It
     * relies on dialogView and comboDialog set by the dialogs opened before.
     */
    @Override
    public void onItemClick(DatosAdapter.DatosHolder holder, int position) {

        ((TextView) dialogView.findViewById(R.id.txtClaveTiempoPerdido)).setText(comboAdapter.items.get(position).getCode());
        comboDialog.dismiss();
    }
}
