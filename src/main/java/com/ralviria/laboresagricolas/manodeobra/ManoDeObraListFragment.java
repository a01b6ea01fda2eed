/*
 * Shows manual-labor records in one of three list modes picked by tipoConsulta. Mode 2 uses a
 * LaborAdapter, mode 3 a ManoDeObraDetalleAdapter, and any other value a ManoDeObraResumenAdapter.
 * onCreate reads the values newInstance stored, and onViewCreated then runs setupViews,
 * setupListeners and loadData in that order. That order puts the mode's adapter in place before
 * the filter and the presenter use it. Each load builds a new ManoDeObraPresenter bound to the
 * list widgets and that adapter, and it queries online or loads locally depending on onLine. Row
 * callbacks become delete or transfer confirmations, screen launches, or calls on the static
 * ManoDeObraListener.
 */
package com.ralviria.laboresagricolas.manodeobra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.laboresagricolas.MactyLaboresManoDeObraFinalizar;
import com.ralviria.laboresagricolas.MactyLaboresManoDeObraTecleo;
import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.adapters.LaborAdapter;
import com.ralviria.laboresagricolas.adapters.ManoDeObraDetalleAdapter;
import com.ralviria.laboresagricolas.adapters.ManoDeObraResumenAdapter;
import com.ralviria.laboresagricolas.controller.ManoDeObraPresenter;
import com.ralviria.laboresagricolas.model.Detail;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

/**
 * All three adapter listener interfaces are implemented, but setupViews creates only the adapter
 * for the current mode, so only that adapter's callbacks can reach this instance.
 */
public class ManoDeObraListFragment extends  Fragment implements ManoDeObraResumenAdapter.ManoDeObraResumenListener,
        LaborAdapter.LaborListener,
        ManoDeObraDetalleAdapter.ManoDeObraDetalleListener {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Only one of these three adapters is non-null in an instance, chosen by tipoConsulta in
     * setupViews. The filter and the row callbacks dereference the one that matches the same mode.
     */
    ManoDeObraResumenAdapter mainAdapter;
    LaborAdapter centroAdapter;
    ManoDeObraDetalleAdapter documentoAdapter;
    View rootView;
    Intent intent;
    /**
     * Replaced on every load, delete and transfer, so it always refers to the most recently built
     * presenter.
     */
    ManoDeObraPresenter loader;
    /**
     * The list handed to whichever adapter setupViews creates. It is replaced with a fresh list
     * each time the views are set up.
     */
    ArrayList<Detail> items = new ArrayList<>();
    /**
     * Defaults to 1. Values 2 and 3 select the other modes, and any other value behaves like 1.
     */
    private int tipoConsulta = 1;
    private boolean onLine = false;
    /**
     * Held as text but parsed with Integer.valueOf when launching other screens. openNewRecord
     * first turns an empty value into "0".
     */
    private String numeroDeDocumento="";
    private String centroDeCosto="";
    private String fecha="";

    /**
     * Static, so calling setListener on any instance replaces the listener used by every instance
     * of this fragment.
     */
    private static ManoDeObraListener listener;

    AppUtils utils;


    /**
     * Mode 2 queries by document, mode 3 by document and cost center, and any other mode loads
     * everything. Online calls pass the mode as text in the last argument, so mode 3 with document
     * "12" and center "C1" sends ("", "12", "C1", "3").
     */
    private void loadData(){

        switch (tipoConsulta) {
            case 2:
                loader = new ManoDeObraPresenter(getActivity(), recyclerView, refreshLayout, centroAdapter);
                if(onLine){
                    loader.searchOnline("", numeroDeDocumento, "", String.valueOf(tipoConsulta));
                }else{
                    loader.loadFiltered(numeroDeDocumento);
                }
                break;
            case 3:
                loader = new ManoDeObraPresenter(getActivity(), recyclerView, refreshLayout, documentoAdapter);
                if(onLine){
                    loader.searchOnline("", numeroDeDocumento, centroDeCosto, String.valueOf(tipoConsulta));
                }else{
                    loader.loadByDocumentoAndCentro(numeroDeDocumento, centroDeCosto);
                }
                break;
            default:
                loader = new ManoDeObraPresenter(getActivity(), recyclerView, refreshLayout, mainAdapter);
                if(onLine){
                    loader.searchOnline("", "", "", String.valueOf(tipoConsulta));
                }else{
                    loader.loadAll();
                }
                break;
        }

        // The label gets the current time whenever loadData runs, right after the presenter call
        // is made.
        TextView lblFechaActualizacion = (TextView) rootView.findViewById(R.id.lblFechaActualizacion);
        lblFechaActualizacion.setText(utils.getCurrentDateTime());

    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so only the two buttons close it. Only
     * "Si" deletes anything.
     */
    private void confirmDelete(final String documento) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(false);
        builder.setTitle("¿Desea Eliminar el Registro?");
        builder.setMessage("Esta seguro de eliminar el registro seleccionado, si lo elimina ya no podra recuperar la informacion.");

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton("Si",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The presenter built here takes only the activity. After the delete,
                        // loadData replaces it with one bound to the list, so the rows are
                        // reloaded after the record is removed.
                        loader = new ManoDeObraPresenter(getActivity());
                        loader.deleteDocumento(documento);
                        loadData();
                    }
                });

        builder.show();

    }

    /**
     * Same non-cancelable pattern as confirmDelete. Only "Aceptar" goes on to transfer.
     */
    private void confirmTransfer(final String documento) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setCancelable(false);
        builder.setTitle("Transferir Labores M.O.");
        builder.setMessage("Esta seguro de transferir las labores mano de obra para el documento seleccionado, si lo transfiere ya no podra agregar mas labores para este documento..\n¿Desea transferir las labores?");

        builder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transfer(documento);
                    }
                });

        builder.show();

    }

    /**
     * Binds the presenter to the summary adapter, the one used in the default mode, where transfer
     * requests come from via onResumenAction.
     */
    private void transfer(final String documento) {
        loader = new ManoDeObraPresenter(getActivity(), recyclerView, refreshLayout, mainAdapter);
        loader.saveLabores(documento);
    }

    /**
     * Must run before setupListeners and loadData, which read utils, refreshLayout, recyclerView
     * and the adapter created here.
     */
    private void setupViews(){
        utils = new AppUtils();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A new list each time, so the adapter created below never shares a list with one from an
        // earlier view.
        items = new ArrayList<>();

        switch (tipoConsulta){
            case 2:
                centroAdapter = new LaborAdapter(items, getActivity(), this);
            break;
            case 3:
                documentoAdapter = new ManoDeObraDetalleAdapter(items, getActivity(), this);
                break;
            default:
                mainAdapter = new ManoDeObraResumenAdapter(items, getActivity(), this);
        }
    }

    /**
     * The keys must match the ones read back from getArguments() further down, or the values fall back to
     * their defaults.
     */
    public static ManoDeObraListFragment newInstance(int tipoConsulta, Boolean onLine, String fecha, String numeroDeDocumento, String centroDeCosto) {
        // Every argument is always stored, including null strings if the caller passes them.
        ManoDeObraListFragment frag = new ManoDeObraListFragment();
        Bundle args = new Bundle();

        args.putInt("tipoConsulta", tipoConsulta);
        args.putBoolean("onLine", onLine);
        args.putString("fecha", fecha);
        args.putString("numeroDeDocumento", numeroDeDocumento);
        args.putString("centroDeCosto", centroDeCosto);

        // These arguments are read back in onCreate, before the view exists.
        frag.setArguments(args);

        return frag;
    }

    /**
     * Needs refreshLayout, rootView and the mode's adapter, so setupViews must have run first.
     */
    private void setupListeners() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            // Pull-to-refresh reruns the whole load, building a new presenter each time.
            loadData();
            }
        });

        //Add a new record
        FloatingActionButton fab =  rootView.findViewById(R.id.fabAgregar);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewRecord();
            }
        });

        //Search action
        ImageView imgvwBuscador =  rootView.findViewById(R.id.imgvwbuscador);
        imgvwBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle. If the search box is showing, it is hidden, the icon goes
                // back to the search image and the query text is cleared. Otherwise the box is
                // shown, the icon becomes cancel and the box takes focus.
                if (((SearchView)rootView.findViewById(R.id.txtBuscador)).getVisibility() == View.VISIBLE) {
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.buscar);
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).setQuery("", false);
                } else {
                    ((SearchView)rootView.findViewById(R.id.txtBuscador)).setVisibility(View.VISIBLE);
                    ((ImageView) v).setImageResource(R.drawable.cancel);
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).requestFocus();
                }
            }
        });

        SearchView txtBuscador =  rootView.findViewById(R.id.txtBuscador);
        txtBuscador.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting does nothing extra, because filtering already happens on every text
                // change. Returning false leaves submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Filter filter;
                // Uses the same mode switch as setupViews, because the other two adapter fields
                // are null in this mode.
                switch (tipoConsulta){
                    case 2:
                        filter = centroAdapter.getFilter();
                        break;
                    case 3:
                        filter = documentoAdapter.getFilter();
                        break;
                    default:
                        filter = mainAdapter.getFilter();
                }
                filter.filter(newText);
                return false;
            }
        });


    }

    /**
     * Starts the entry screen with the fragment's date and document number. It then finishes the
     * host activity, so this list is not left behind it.
     */
    public void openNewRecord(){
        intent = new Intent().setClass(getActivity(), MactyLaboresManoDeObraTecleo.class);
        intent.putExtra("fecha", fecha);
        // An empty number becomes "0" and is sent as 0. The field itself keeps "0" for later uses
        // in this instance.
        if (numeroDeDocumento.isEmpty())
            numeroDeDocumento = "0";
        // Integer.valueOf needs digits only. Any other text makes this throw before the screen
        // starts.
        intent.putExtra("numeroDeDocumento", Integer.valueOf(numeroDeDocumento));
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Public entry point for a transfer. The summary row callback uses it for action 1.
     */
    public void onTransferRequested(final String documento){
        confirmTransfer(documento);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored first, because every view lookup in setupViews, setupListeners and loadData goes
        // through rootView.
        rootView = view;

        setupViews();

        setupListeners();

        // Runs the first load only after the adapter and listeners exist.
        loadData();
    }

    public void setListener(ManoDeObraListener newListener){
        listener = newListener;
    }

    /**
     * Callbacks the host supplies through setListener. Each row callback below calls one of them,
     * so the listener must be set before a row is tapped.
     */
    public interface ManoDeObraListener{
        void onRecordEdit(int id, String date, int documentNumber, String costCenter, String employeeNumber);
        void onDocumentSelected(String documento, int transferido);
        void onCentroSelected(String centro, int totalDocumentos, String pLaborCode);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragm_lab_mano_obra, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance keeps its field defaults: mode 1, offline and
        // empty strings.
        if(getArguments() != null){
            tipoConsulta = getArguments().getInt("tipoConsulta");
            onLine = getArguments().getBoolean("onLine");
            fecha = getArguments().getString("fecha");
            numeroDeDocumento = getArguments().getString("numeroDeDocumento");
            centroDeCosto = getArguments().getString("centroDeCosto");
        }
    }


    /**
     * Detail row actions: 0 edits, 1 opens the document's finalizing screen, 2 deletes by id, and
     * any other action does nothing. A record whose transferred value is not 0 is not edited and
     * only gets a message.
     */
    @Override
    public void onItemAction(ManoDeObraDetalleAdapter.ItemHolder holder, int pPosition, int pAction) {
        switch (pAction){
            case 0:
                // Only records whose transferred value is 0 are edited. Any other value shows a
                // message dialog instead.
                if (documentoAdapter.items.get(pPosition).getTransferred()==0){
                    // Maps the Detail fields onto the listener parameters in order. The id goes as
                    // is, getCode as the date, getType as the document number, getCategory as the
                    // cost center and getName as the employee number.
                    listener.onRecordEdit(documentoAdapter.items.get(pPosition).getId(), documentoAdapter.items.get(pPosition).getCode(), documentoAdapter.items.get(pPosition).getType(), documentoAdapter.items.get(pPosition).getCategory(), documentoAdapter.items.get(pPosition).getName());
                }else{
                    utils.buildMessageDialog("El registro ya fue transferido ya no se pueden hacer modificaciones", getActivity()).show();
                }
                break;
            case 1:
                intent = new Intent().setClass(getActivity(), MactyLaboresManoDeObraFinalizar.class);
                // Sends the fragment's own document number parsed to Integer, not a value from the
                // tapped row.
                intent.putExtra("numeroDeDocumento", Integer.valueOf(numeroDeDocumento));
                intent.putExtra("fecha", fecha);
                startActivity(intent);
                getActivity().finish();
                break;
            case 2:
                // The row's numeric id is turned into text, so 42 becomes "42", before
                // confirmation.
                confirmDelete(String.valueOf(documentoAdapter.items.get(pPosition).getId()));
                break;
        }
    }

    @Override
    public void onResumenAction(ManoDeObraResumenAdapter.SummaryHolder holder, int pPosition, int pAction) {
        // Action 1 asks to transfer. Every other action value selects the document.
        switch (pAction){
            case 1:
                // The row's type serves as the document number, so a type of 15 is transferred as
                // "15".
                onTransferRequested(String.valueOf(mainAdapter.items.get(pPosition).getType()));
            break;
            default:
                // Sends the row's code together with its type, which here fills the transferido
                // argument.
                listener.onDocumentSelected(mainAdapter.items.get(pPosition).getCode(), mainAdapter.items.get(pPosition).getType());
            break;
        }
    }

    @Override
    public void onItemAction(LaborAdapter.LaborHolder holder, int pPosition, int pAction) {
        // Any action on a labor row selects it. The code goes as the center, the type as the total
        // of documents and the category as the labor code.
        listener.onCentroSelected(centroAdapter.items.get(pPosition).getCode(), centroAdapter.items.get(pPosition).getType(), centroAdapter.items.get(pPosition).getCategory());
    }


}
