/*
 * Shows Workday records as cards in a RecyclerView, with one footer row after the last card, and
 * narrows them with a text Filter. The adapter keeps two lists: items, which rows are bound from,
 * and allItems, a snapshot taken in the constructor and in setItems that the filter searches.
 * getItemCount and getItemViewType map positions 0..size-1 to cards and position size to the
 * footer. onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills it. A
 * card tap reaches the CentroCostoListener as action 0.
 */
package com.ralviria.laboresagricolas.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.model.Workday;

import java.util.ArrayList;
import java.util.List;

public class CentroCostoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The caller's own list object. publishResults clears and refills this same object in place.
     */
    public List<Workday> items;
    /**
     * Snapshot that performFiltering searches. It changes only when the constructor or setItems
     * copies a list, never when a filter result is published.
     */
    List<Workday> allItems;
    /**
     * Static, so it is shared by every instance. Constructing another CentroCostoAdapter replaces
     * the listener that the cards of all instances call.
     */
    private static CentroCostoListener listener;
    private Filter filter = new Filter() {

        // Executed on a background thread by Filter. It uses only allItems, the full list handed to
        // the constructor or to setItems.
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            List<Workday> filteredItems = new ArrayList<>();

            // A null or empty constraint restores the whole snapshot. A constraint of only spaces
            // is not empty, but it trims to "", which every string contains, so it also keeps
            // every item.
            if (constraint == null || constraint.length() == 0) {
                filteredItems.addAll(allItems);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Workday item : allItems) {
                    // Matches against the lower-cased text of Workday.toString, so the searchable
                    // fields are whatever that method prints. With the pattern "abc", an item
                    // whose text lower-cases to "x-abc-1" is kept.
                    if (item.toString().toLowerCase().contains(filterPattern)) {
                        filteredItems.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredItems;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // items is emptied and refilled rather than replaced, so the caller's list also ends
            // up holding the filtered result.
            items.clear();
            items.addAll((List<Workday>) results.values);
            notifyDataSetChanged();
        }
    };


    /**
     * allItems is a copy of the given list, so filtering works before setItems too.
     */
    public CentroCostoAdapter(List<Workday> items, Context context, CentroCostoListener listener) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        CentroCostoAdapter.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer. Otherwise one extra row is added, so 3
        // items give a count of 4.
        if (items.size() == 0)
            return 0;
        else
            return items.size() + 1;
    }

    /**
     * Returns 2 for card positions and 1 for the footer, and never 0. With 3 items, positions 0, 1
     * and 2 give 2 and position 3 gives 1. The position == 0 test alone would matter only for an
     * empty list, but then getItemCount is 0 and no position is asked for.
     */
    @Override
    public int getItemViewType(int position) {
        // La última posición es el pie de la lista
        if (position == 0 || (position != items.size() && !items.isEmpty()))
            return 2;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).headerText.setText("Tiempo Perdidos Labores Agricolas Maquinaria");


        } else if (holder instanceof CostCenterHolder) {
            // position can index items directly, because only positions 0..size-1 get the card
            // type.
            Workday item = items.get(position);
            CostCenterHolder itemHolder = (CostCenterHolder) holder;

            itemHolder.costCenter.setText(String.valueOf(item.getCostCenter()));
            // OR-ing the flag keeps the TextView's other paint flags. Repeating it on a recycled
            // holder changes nothing.
            itemHolder.costCenter.setPaintFlags(itemHolder.costCenter.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            itemHolder.machinery.setText(String.valueOf(item.getMachineId()));
            itemHolder.machinery.setPaintFlags(itemHolder.machinery.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            itemHolder.date.setText(item.getDate());

            itemHolder.totalPersonHours.setText(item.getFormattedTotalPersonHours());

            itemHolder.totalPersons.setText(item.getTotalPersons());

            itemHolder.totalHoursTP.setText(item.getFormattedTotalHours());

            itemHolder.totalRecordsTP.setText(item.getTotalRecords());

            itemHolder.totalLines.setText(item.getTotalLines());

            // Only transferred 0 (orange) and 1 (green) set a background. Other values keep whatever
            // the recycled layout showed before.
            if (item.getTransferred() == 0) {
                itemHolder.statusLayout.setBackgroundResource(android.R.color.holo_orange_light);
            } else if (item.getTransferred() == 1) {
                itemHolder.statusLayout.setBackgroundResource(android.R.color.holo_green_light);
            }

        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).footerText.setText("No se encontraron mas registros...");
        }
    }

    /**
     * Type 0 inflates the header layout and type 1 the footer layout. Any other value, including
     * the 2 used for cards, inflates the card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View v;

        if (viewType == 0) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grd_datos, parent, false);
            holder = new HeaderHolder(v);
        } else if (viewType == 1) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_grd_datos, parent, false);
            holder = new FooterHolder(v);

        } else {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_labor_maquinaria_centro_de_costo, parent, false);
            holder = new CostCenterHolder(v);
        }

        return holder;
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_text);
        }
    }

    public class CostCenterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView date;
        private TextView totalPersons;
        private TextView totalPersonHours;
        private TextView totalHoursTP;
        private TextView totalRecordsTP;
        private TextView costCenter;
        private TextView machinery;
        private TextView totalLines;
        private CardView card;
        private LinearLayout statusLayout;


        public CostCenterHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.lblCVFecha);
            totalPersons = (TextView) itemView.findViewById(R.id.lblCVTotalPersonas);
            totalPersonHours = (TextView) itemView.findViewById(R.id.lblCVTotalPersonasHoras);
            totalHoursTP = (TextView) itemView.findViewById(R.id.lblCVTotalHorasTP);
            totalRecordsTP = (TextView) itemView.findViewById(R.id.lblCVTotalRegistrosTP);
            costCenter = (TextView) itemView.findViewById(R.id.lblCVCentroDeCosto);
            machinery = (TextView) itemView.findViewById(R.id.lblCVMaquinaria);
            totalLines = (TextView) itemView.findViewById(R.id.lblCVTotalLineas);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.llyCVEstado);
            card = (CardView) itemView.findViewById(R.id.cv);
            // Only the card is registered, so onClick receives no other view.
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                if (v == card) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout pass
                    // is pending or the row is being removed. The value is passed on unchanged.
                    listener.onItemAction(this, getAdapterPosition(), 0);
                }
            }
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public FooterHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    /**
     * holder is the tapped row and idx is its adapter position, which for a card equals its index
     * in items. action is 0.
     */
    public interface CentroCostoListener {
        public void onItemAction(CostCenterHolder holder, int idx, int action);
    }

    /**
     * Replaces both lists and takes a new snapshot for the filter. It does not notify, so the rows
     * change on screen only at the next notify, such as the one publishResults makes.
     */
    public void setItems(List<Workday> items) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }
}
