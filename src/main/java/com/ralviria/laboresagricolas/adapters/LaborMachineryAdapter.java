/*
 * Shows machinery labor workdays as cards in a RecyclerView. When there are records, one footer
 * row follows the last card. items is the shown list, kept by reference, and allItems is a
 * separate copy that the filter searches; publishing a filter result empties items and refills it
 * from the matches, so the list given to the constructor or to updateItems changes in place. A
 * card click opens a detail dialog. A copy click, or the dialog's Modificar button, starts
 * MactyLaboresMaquinariaTecleo and finishes the host Activity. A delete click goes to the
 * LaborItemListener as action 3.
 */
package com.ralviria.laboresagricolas.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.laboresagricolas.MactyLaboresMaquinariaTecleo;
import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.model.Workday;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Filterable, so a search box can call getFilter().filter(text) and have the shown rows
 * narrowed to matching records.
 */
public class LaborMachineryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Receives the clicked holder, its adapter position and an action code; in this adapter only
     * the delete button calls it, always with code 3.
     */
    public interface LaborItemListener {
        void onItemAction(LaborItemHolder item, int index, int action);
    }

    /**
     * Rows currently shown; item position p binds items.get(p). It is public, so code outside the
     * adapter can read or replace it.
     */
    public List<Workday> items;
    /**
     * Unfiltered snapshot that every filter pass searches; it must be a separate list because
     * publishResults clears items before refilling it.
     */
    List<Workday> allItems;
    /**
     * Holds the last intent built by copyLabor or editLabor; each call replaces it.
     */
    Intent launchIntent;
    /**
     * The dialog most recently shown by showDetails; each card click replaces it.
     */
    AlertDialog detailDialog;
    /**
     * Used to build intents and dialogs, and cast to Activity to finish it, so it has to be an
     * Activity or the copy and edit paths throw ClassCastException.
     */
    private final Context context;
    /**
     * May be null, in which case delete clicks do nothing.
     */
    private LaborItemListener listener;

    /**
     * allItems is a copy of the given list, so the filter has a snapshot before updateItems too.
     */
    public LaborMachineryAdapter(List<Workday> items, Context context, LaborItemListener listener) {
        // Keeps the caller's list itself, not a copy, so a later filter clears and refills that
        // same list.
        this.items = items;
        allItems = new ArrayList<>(items);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Takes only the record's id. The other extras are fixed values (document number 0, copiar 1,
     * transferido 0, empty fecha, onLine false), unlike editLabor, which passes the record's own
     * values.
     */
    private void copyLabor(Workday workday) {
        launchIntent = new Intent(context, MactyLaboresMaquinariaTecleo.class);
        launchIntent.putExtra("id", workday.getId());
        launchIntent.putExtra("numeroDeDocumento", 0);
        launchIntent.putExtra("copiar", 1);
        launchIntent.putExtra("transferido", 0);
        launchIntent.putExtra("fecha", "");
        launchIntent.putExtra("onLine", false);
        // Starts the entry screen and then finishes the current Activity, so the list screen is
        // not left behind it on the back stack.
        context.startActivity(launchIntent);
        ((Activity) context).finish();
    }

    /**
     * Opens the same entry screen for this record with copiar 0 and the record's own document
     * number, transfer value, date and online flag.
     */
    private void editLabor(Workday workday) {
        launchIntent = new Intent(context, MactyLaboresMaquinariaTecleo.class);
        launchIntent.putExtra("id", workday.getId());
        launchIntent.putExtra("numeroDeDocumento", workday.getDocumentNumber());
        launchIntent.putExtra("copiar", 0);
        launchIntent.putExtra("transferido", workday.getTransferred());
        launchIntent.putExtra("fecha", workday.getDate());
        launchIntent.putExtra("onLine", workday.isOnline());
        context.startActivity(launchIntent);
        ((Activity) context).finish();
    }

    /**
     * Builds one text block with one field per line and shows it in a dialog. setCancelable(false)
     * blocks back and outside touches, so the dialog closes only through Salir or Modificar.
     */
    private void showDetails(final Workday workday) {
        String msg;
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(this.context);
        builderDialog.setCancelable(false);

        builderDialog.setTitle("Detalle de Labores Agricola Maquinaria");

        // Each field ends in a newline; for example, id 7 and document 120 show as "Id: 7" and
        // "Numero De Documento: 120" on separate lines.
        msg = "Id: " + workday.getId() + "\n";
        msg += "Numero De Documento: " + workday.getDocumentNumber() + "\n";
        msg += "Fecha: " + workday.getDate() + "\n";
        // A transferred value of 0 means the record is still pending. Any other value is shown as
        // transferred, with its reference id.
        if (workday.getTransferred() == 0)
            msg += "Estados: " + "Pendiente de Transferir\n";
        else
            msg += "Estados: " + "Transferido    IdRef: " + workday.getMachineryLaborId() + "\n";
        msg += "Centro de Costo: " + workday.getCostCenter() + "   " + "Clave de Labor: " + workday.getLaborKey() + "\n";
        msg += "Maquinaria: " + workday.getMachineId() + "\n";
        msg += "Lectura Inicial: " + workday.getStartHourMeter() + "   " + "Lectura Final: " + workday.getEndHourMeter() + "\n";
        msg += "Horas: " + workday.getFormattedHours() + "\n";
        msg += "Lectura Caudal Inicial: " + workday.getStartFlowMeter() + "   " + "Lectura Caudal Final: " + workday.getEndFlowMeter() + "\n";
        msg += "Horas Caudal: " + workday.getFlowMeterHours() + "\n";

        builderDialog.setMessage(msg);

        // Salir is added for every record and only dismisses the dialog.
        builderDialog.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Modificar is offered for untransferred records, the same condition that shows the
        // delete button in the list, and for the server's records, which it opens read-only.
        if (workday.getTransferred() == 0 || workday.isOnline()) {
            builderDialog.setPositiveButton("Modificar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editLabor(workday);
                }
            });
        }

        builderDialog.create();

        // show() displays the dialog and returns it; that reference is stored in detailDialog.
        detailDialog = builderDialog.show();
    }

    /**
     * Reserves one extra position for the footer, but only when there are records. Three items
     * give 4 positions (0 to 2 are cards, 3 is the footer), and an empty list gives 0, so even the
     * footer is hidden.
     */
    @Override
    public int getItemCount() {
        if (items.size() == 0)
            return 0;
        else
            return items.size() + 1;
    }

    /**
     * Returns 1 for the footer and 2 for a record row. With 3 items, positions 0, 1 and 2 give 2,
     * and position 3 gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is an item row; the extra last position holds the footer
        if (position == 0)
            return 2;
        else if (position == items.size()) {
            return 1;
        } else {
            if (items.isEmpty())
                return 1;
            else
                return 2;
        }
    }

    /**
     * Returns the same Filter instance on every call.
     */
    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Per the android.widget.Filter contract, performFiltering runs on a worker thread and
     * publishResults on the UI thread. For that reason only publishResults touches items and
     * notifies the RecyclerView.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Workday> filteredList = new ArrayList<>();

            // A null or empty constraint restores every record from allItems.
            if (constraint == null || constraint.length() == 0)
                filteredList.addAll(allItems);
            else {
                // The text is lowercased and trimmed, then compared as a substring of each
                // record's lowercased toString. For example, " Tractor " becomes "tractor" and
                // matches a record whose text contains "TRACTOR". Blank text such as two spaces
                // trims to empty and so matches every record.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Workday item : allItems) {
                    if (item.toString().toLowerCase().contains(filterPattern))
                        filteredList.add(item);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills items in place rather than assigning a new list, so the caller's
            // list object stays shared. allItems is left untouched, so the next filter still sees
            // every record.
            items.clear();
            items.addAll((List) results.values);
            // Rebinds every row, including the footer, whose position moves with the new size.
            notifyDataSetChanged();
        }
    };

    /**
     * Fills a row according to its holder type. Item rows index items directly by position, which
     * works because the footer always takes the last position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LaborHeaderHolder) {
            ((LaborHeaderHolder) holder).headerText.setText("Labores Agricolas Maquinaria");
        } else if (holder instanceof LaborItemHolder) {
            // Captured as final so the click listeners below act on this row's record. Listeners
            // are set again on every bind, so a recycled card never keeps a previous record. The
            // underline flag is OR'd into the existing paint flags, so the other flags are kept.
            final Workday workday = items.get(position);
            ((LaborItemHolder) holder).idLabel.setText(String.valueOf(workday.getId()));
            ((LaborItemHolder) holder).claveLaborLabel.setText(workday.getLaborKey());
            ((LaborItemHolder) holder).claveLaborLabel.setPaintFlags(((LaborItemHolder) holder).claveLaborLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((LaborItemHolder) holder).centroCostoLabel.setText(workday.getCostCenter());
            ((LaborItemHolder) holder).centroCostoLabel.setPaintFlags(((LaborItemHolder) holder).centroCostoLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((LaborItemHolder) holder).maquinariaLabel.setText(workday.getMachineId());
            ((LaborItemHolder) holder).maquinariaLabel.setPaintFlags(((LaborItemHolder) holder).maquinariaLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((LaborItemHolder) holder).horasLabel.setText(workday.getFormattedHours());
            ((LaborItemHolder) holder).fechaLabel.setText(workday.getDate());
            ((LaborItemHolder) holder).totalRegistrosLabel.setText(workday.getTotalRecords());
            ((LaborItemHolder) holder).totalHorasLabel.setText(workday.getFormattedTotalHours());
            ((LaborItemHolder) holder).totalPersonasLabel.setText(workday.getTotalPersons());
            ((LaborItemHolder) holder).totalPersonasHorasLabel.setText(workday.getFormattedTotalPersonHours());

            ((LaborItemHolder) holder).copyLayout.setOnClickListener(new View.OnClickListener() {
                // A copy click starts a new record from this one through copyLabor.
                @Override
                public void onClick(View v) {
                    copyLabor(workday);
                }
            });
            ((LaborItemHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                // A card click shows this record's detail dialog.
                @Override
                public void onClick(View v) {
                    showDetails(workday);
                }
            });
            // Both branches set the icon and the delete visibility, so recycled cards are reset.
            // Transferred 0 shows the saved icon and the delete button; any other value shows the
            // transferred icon and hides the button.
            if (workday.getTransferred() == 0) {
                ((LaborItemHolder) holder).statusImage.setImageResource(R.drawable.grabado);
                ((LaborItemHolder) holder).deleteButton.setVisibility(View.VISIBLE);
            } else {
                ((LaborItemHolder) holder).statusImage.setImageResource(R.drawable.transferido);
                ((LaborItemHolder) holder).deleteButton.setVisibility(View.GONE);
            }
        } else if (holder instanceof LaborFooterHolder) {
            ((LaborFooterHolder) holder).footerText.setText("No se encontraron mas registros...");
        }
    }

    /**
     * View type 0 inflates the header layout, 1 the footer and any other value the record card.
     * attachToRoot is false because RecyclerView attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grd_datos, parent, false);
            holder = new LaborHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_grd_datos, parent, false);
            holder = new LaborFooterHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_labor_maquinaria_detalle, parent, false);
            holder = new LaborItemHolder(view);
        }

        return holder;
    }

    /**
     * Swaps in a new list by reference and snapshots it for the filter. It does not call
     * notifyDataSetChanged, so the caller has to, and any filter text already applied is not run
     * again on the new data.
     */
    public void updateItems(List<Workday> items) {
        this.items = items;
        allItems = new ArrayList<>(items);
    }

    /**
     * Holds the header's single text view, filled with a fixed title on bind.
     */
    private class LaborHeaderHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public LaborHeaderHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.header_text);
        }
    }

    /**
     * Holds the footer's text view, which bind sets to the end-of-list message.
     */
    private class LaborFooterHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public LaborFooterHolder(View view) {
            super(view);
            footerText = (TextView) view.findViewById(R.id.footer_text);
        }
    }

    /**
     * Looks up every card view once per holder. Only the delete button uses this holder as its
     * click listener; card and copy clicks are wired per bind in onBindViewHolder.
     */
    public class LaborItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public TextView fechaLabel;
        public TextView horasLabel;
        public TextView totalPersonasHorasLabel;
        public TextView totalPersonasLabel;
        public TextView totalHorasLabel;
        public TextView totalRegistrosLabel;
        public TextView maquinariaLabel;
        public TextView centroCostoLabel;
        public TextView claveLaborLabel;
        public TextView idLabel;
        public Button deleteButton;
        public ImageView statusImage;
        public LinearLayout copyLayout;

        public LaborItemHolder(View view) {
            super(view);
            idLabel = (TextView) view.findViewById(R.id.lblCVId);
            statusImage = (ImageView) view.findViewById(R.id.imgvwEstado);
            claveLaborLabel = (TextView) view.findViewById(R.id.lblCVClaveDeLabor);
            centroCostoLabel = (TextView) view.findViewById(R.id.lblCVCentroDeCosto);
            maquinariaLabel = (TextView) view.findViewById(R.id.lblCVMaquinaria);
            horasLabel = (TextView) view.findViewById(R.id.lblCVHoras);
            totalRegistrosLabel = (TextView) view.findViewById(R.id.lblCVTotalRegistros);
            totalHorasLabel = (TextView) view.findViewById(R.id.lblCVTotalHoras);
            totalPersonasLabel = (TextView) view.findViewById(R.id.lblCVTotalPersonas);
            totalPersonasHorasLabel = (TextView) view.findViewById(R.id.lblCVTotalPersonasHoras);
            cardView = (CardView) view.findViewById(R.id.cv);
            copyLayout = (LinearLayout) view.findViewById(R.id.llyCVCopiar);
            fechaLabel = (TextView) view.findViewById(R.id.lblCVFecha);
            deleteButton = (Button)  view.findViewById(R.id.btnCVEliminar);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or a layout is pending, so the listener has to check the index.
            if (listener != null) {
                // Delete is reported as action 3; any other view that reaches this method is
                // ignored.
                if (v == deleteButton)
                    listener.onItemAction(this, getAdapterPosition(), 3);
            }

        }

    }
}
