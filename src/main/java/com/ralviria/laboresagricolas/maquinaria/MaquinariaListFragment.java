/*
 * Shows machinery labor records (Workday items) in one of three modes picked by tipoConsulta. Mode
 * 2 uses a CentroCostoAdapter, mode 3 a LaborMachineryAdapter, and any other value a
 * ResumenLaborAdapter. onCreate reads the arguments written by newInstance, then onViewCreated
 * runs setupViews, setupListeners and loadData in that order. loadData builds a
 * LaborMaquinariaPresenter for the mode's adapter and searches online or loads locally. The row
 * callbacks reuse that same presenter for transfer and delete confirmations, and they also notify
 * the static MaquinariaListener.
 */
package com.ralviria.laboresagricolas.maquinaria;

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

import com.ralviria.laboresagricolas.MactyLaboresMaquinariaTecleo;
import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.adapters.CentroCostoAdapter;
import com.ralviria.laboresagricolas.adapters.LaborMachineryAdapter;
import com.ralviria.laboresagricolas.adapters.ResumenLaborAdapter;
import com.ralviria.laboresagricolas.controller.LaborMaquinariaPresenter;
import com.ralviria.laboresagricolas.model.Workday;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.util.ArrayList;

/**
 * Implements all three adapter listeners, though only the adapter matching tipoConsulta is
 * created, so only its callbacks can fire.
 */
public class MaquinariaListFragment extends  Fragment implements ResumenLaborAdapter.ResumenItemListener,
        CentroCostoAdapter.CentroCostoListener,
        LaborMachineryAdapter.LaborItemListener {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Exactly one of these three is set per instance, by setupViews. Filtering and row callbacks
     * use the one for the current mode.
     */
    ResumenLaborAdapter mainAdapter;
    CentroCostoAdapter centroAdapter;
    LaborMachineryAdapter documentoAdapter;
    View rootView;
    Intent intent;
    /**
     * Created by each loadData call and reused by the summary and labor row actions, which call it
     * without building their own.
     */
    LaborMaquinariaPresenter loader;
    ArrayList<Workday> items = new ArrayList<>();
    private String centroDeCosto="";
    private String idMaquina="";
    /**
     * Kept as an int here, so it goes into intents and presenter calls without parsing, and
     * defaults to 0.
     */
    private int numeroDeDocumento = 0;
    private int tipoConsulta = 1;
    private boolean onLine = false;
    /**
     * Passed on unchanged to the entry screen by openNewRecord.
     */
    private int transferido = 0;
    private String fecha="";

    /**
     * Static, so setListener on any instance changes the listener for all instances.
     */
    private static MaquinariaListener listener;

    AppUtils utils;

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
        // A fresh list for each view setup, shared with the adapter built below.
        items =new ArrayList<>();

        switch (tipoConsulta){
            case 2:
                centroAdapter = new CentroCostoAdapter(items, getActivity(), this);
                break;
            case 3:
                documentoAdapter = new LaborMachineryAdapter(items, getActivity(), this);
                break;
            default:
                mainAdapter = new ResumenLaborAdapter(items, getActivity(), this);
        }
    }

    /**
     * The keys must match the ones read back from getArguments() below.
     */
    public static MaquinariaListFragment newInstance(int tipoConsulta, Boolean onLine, int numeroDeDocumento, String centroDeCosto, String idMaquina, int idLabor, String fecha, int transferido) {
        // Each value is stored under a key that onCreate reads back by the same name.
        MaquinariaListFragment frag = new MaquinariaListFragment();
        Bundle args = new Bundle();

        args.putInt("tipoConsulta", tipoConsulta);
        args.putBoolean("onLine", onLine);
        args.putInt("numeroDeDocumento", numeroDeDocumento);
        args.putString("centroDeCosto", centroDeCosto);
        args.putString("idMaquina", idMaquina);
        args.putInt("idLabor", idLabor);
        args.putString("fecha", fecha);
        args.putInt("transferido", transferido);

        frag.setArguments(args);

        return frag;
    }

    /**
     * Starts the entry screen with id 0, copiar 0 and the fragment's document, transferido, date
     * and onLine values. It then finishes the host activity.
     */
    private void openNewRecord(){
        intent = new Intent().setClass(getContext(), MactyLaboresMaquinariaTecleo.class);
        intent.putExtra("id", 0);
        intent.putExtra("numeroDeDocumento", numeroDeDocumento);
        intent.putExtra("transferido", transferido);
        intent.putExtra("copiar", 0);
        intent.putExtra("fecha", fecha);
        intent.putExtra("onLine", onLine);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Relies on setupViews having set rootView's widgets and the mode's adapter.
     */
    private void setupListeners() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reruns loadData, which also replaces the presenter that row actions
                // use.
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
                // Toggle. A visible search box is hidden, its icon reset and its text cleared. A
                // hidden one is shown with the cancel icon and given focus.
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
                // Submit is left to the SearchView's default handling, because filtering runs on
                // each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Filter filter;
                // The mode switch must match setupViews, since the adapters for other modes are
                // null.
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
     * Writes the static field, so the most recent call wins for every instance.
     */
    public void setListener(MaquinariaListener newListener){
        listener = newListener;
    }

    public interface MaquinariaListener{
        void onMaquinariaSelected(int documentNumber, String date, int transferred);
        void onMaquinariaEdit(int documentNumber, String costCenter, String machineId, String date, int transferred);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        // rootView is assigned above first, because setupViews looks up all its widgets through
        // it.
        setupViews();

        setupListeners();

        loadData();
    }

    /**
     * The mode only chooses the adapter. The same filters and the mode itself go to the presenter,
     * e.g. mode 3 online with document 12 sends ("", "12", centroDeCosto, idMaquina, "", "3").
     */
    private void loadData(){

        switch (tipoConsulta) {
            case 2:
                loader = new LaborMaquinariaPresenter(getActivity(), recyclerView, refreshLayout, centroAdapter);
                break;
            case 3:
                loader = new LaborMaquinariaPresenter(getActivity(), recyclerView, refreshLayout, documentoAdapter);
                break;
            default:
                loader = new LaborMaquinariaPresenter(getActivity(), recyclerView, refreshLayout, mainAdapter);
        }

        if(onLine){
            loader.search("", String.valueOf(numeroDeDocumento), centroDeCosto, idMaquina, "", String.valueOf(tipoConsulta));
        }else{
            // Offline loading gets the mode as an int, with the same document, cost center and
            // machine filters as the online search.
            loader.loadLabores(tipoConsulta, numeroDeDocumento,  centroDeCosto, idMaquina, "");
        }

        TextView lblFechaActualizacion = (TextView) rootView.findViewById(R.id.lblFechaActualizacion);
        // Shows the time this load was started, whether the data came online or locally.
        lblFechaActualizacion.setText(utils.getCurrentDateTime());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {

        // The container is not attached to here; the fragment framework adds the view itself.
        return inflater.inflate(R.layout.fragm_lab_maquinaria, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: mode 1, offline, document 0 and empty strings.
        if(getArguments() != null){
            tipoConsulta = getArguments().getInt("tipoConsulta");
            onLine = getArguments().getBoolean("onLine");
            numeroDeDocumento = getArguments().getInt("numeroDeDocumento");
            centroDeCosto = getArguments().getString("centroDeCosto");
            idMaquina = getArguments().getString("idMaquina");
            fecha = getArguments().getString("fecha");
            transferido = getArguments().getInt("transferido");
        }
    }

    @Override
    public void onResumenAction(ResumenLaborAdapter.ResumenItemHolder holder, int pPosition, int pAction) {

        // Actions 0 to 3 are handled. Any other value is ignored.
        switch (pAction){
            case 0:

                // The date is sent up to its first space, e.g. "2024-05-01 07:30:00" gives
                // "2024-05-01". An empty date gives "".
                listener.onMaquinariaSelected(mainAdapter.items.get(pPosition).getDocumentNumber(), mainAdapter.items.get(pPosition).getDate().split(" ")[0], mainAdapter.items.get(pPosition).getTransferred());
                break;
            case 1:
                // Transfer uses the presenter from the last loadData, identified by the row's
                // document number.
                loader.confirmTransfer(mainAdapter.items.get(pPosition).getDocumentNumber());
                break;
            case 2:
                // The delete call also receives the current mode along with the row's document
                // number.
                loader.confirmDeleteDocument(tipoConsulta, mainAdapter.items.get(pPosition).getDocumentNumber());
                break;
            case 3:
                // Shows the row's document number in a message dialog. Nothing is changed.
                utils.buildMessageDialog("Numero de documento: " + mainAdapter.items.get(pPosition).getDocumentNumber(), getActivity()).show();
                break;
        }

    }

    /**
     * Any action on a cost-center row asks the listener to edit that row's document, center and
     * machine.
     */
    @Override
    public void onItemAction(CentroCostoAdapter.CostCenterHolder holder, int pPosition, int pAction) {

        // The date is sent as its first space-separated token, the same as in the summary list.
        listener.onMaquinariaEdit(centroAdapter.items.get(pPosition).getDocumentNumber(), centroAdapter.items.get(pPosition).getCostCenter(), centroAdapter.items.get(pPosition).getMachineId(), centroAdapter.items.get(pPosition).getDate().split(" ")[0], centroAdapter.items.get(pPosition).getTransferred());

    }

    @Override
    public void onItemAction(LaborMachineryAdapter.LaborItemHolder holder, int pPosition, int pAction) {

        // Only action 3 does anything. The labor is identified by its id, along with the
        // document, cost center and machine this fragment was opened with.
        switch (pAction){
            case 3:
                loader.confirmDeleteLabor(tipoConsulta, numeroDeDocumento, centroDeCosto, idMaquina, documentoAdapter.items.get(pPosition).getId());
                break;
        }

    }

}
