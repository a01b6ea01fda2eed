/*
 * Shows Detail records as cards of totals in a RecyclerView, with a trailing footer row, a colored
 * status marker and text filtering. items is the list on screen and allItems the snapshot the
 * Filter searches, writing its result back into items in place. getItemCount adds one footer row
 * when items is non-empty, and getItemViewType marks position items.size() as the footer. Card
 * taps go to a listener kept in a static field with action 0, the only action this holder sends,
 * so all instances share the listener from the most recently built adapter.
 */
package com.ralviria.laboresagricolas.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.model.Detail;

import java.util.ArrayList;
import java.util.List;

public class LaborAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The caller's list itself; a filter pass clears and refills it.
     */
    public List<Detail> items;
    /**
     * Static and replaced by every constructor call, so all LaborAdapter instances share one
     * listener.
     */
    private static LaborAdapter.LaborListener listener;
    /**
     * Unfiltered copy used as the search source; refreshed only by the constructor and setItems.
     */
    List<Detail> allItems;
    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Detail> filteredList = new ArrayList<Detail>();
            // A null or empty constraint shows every record again.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allItems);
            } else {
                // A trimmed, lowercased substring search over each record's lowercased toString().
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Detail item : allItems) {
                    if (item.toString().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Refilling the same list object keeps onBindViewHolder and getItemCount reading the
            // filtered contents.
            items.clear();
            items.addAll((List<Detail>) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * allItems is a copy of the given list, so filtering works before setItems too.
     */
    public LaborAdapter(List<Detail> items, Context context, LaborListener listener) {
        this.items = items;
        allItems = new ArrayList<>(items);
        LaborAdapter.listener = listener;
    }

    public interface LaborListener {
        public void onItemAction(LaborAdapter.LaborHolder holder, int pos, int accion);
    }

    @Override
    public int getItemCount() {
        // Zero rows for an empty list; otherwise one extra row for the footer, so 2 records give 3
        // rows.
        if (items.size() == 0) {
            return 0;
        }
        return items.size() + 1;
    }

    public class LaborHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private TextView totalEmpleados;
        private TextView totalCantidad;
        private TextView totalArea;
        private TextView totalHoras;
        private TextView totalHorasExtras;
        private TextView color;
        private TextView centroDeCosto;

        public LaborHolder(View v) {
            super(v);
            this.totalEmpleados = (TextView) v.findViewById(R.id.lblCVTotalEmpleados);
            this.totalHoras = (TextView) v.findViewById(R.id.lblCVTotalHoras);
            this.totalHorasExtras = (TextView) v.findViewById(R.id.lblCVTotalHorasExtras);
            this.totalArea = (TextView) v.findViewById(R.id.lblCVTotalArea);
            this.totalCantidad = (TextView) v.findViewById(R.id.lblCVTotalCantidad);
            this.centroDeCosto = (TextView) v.findViewById(R.id.lblCVCentroDeCosto);
            this.color = (TextView) v.findViewById(R.id.lblCVColor);
            this.cardView = (CardView) v.findViewById(R.id.cv);
            this.cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while no listener has been supplied.
            if (listener == null) {
                return;
            }
            if (view == this.cardView) {
                listener.onItemAction(this, getAdapterPosition(), 0);
            }
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView text;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        TextView text;

        public FooterHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    // 1: pie de lista, 2: elemento
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 2;
        // Position items.size() is the footer row that follows the last record.
        if (position == this.items.size())
            return 1;
        if (this.items.isEmpty())
            return 1;
        else
            return 2;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof LaborAdapter.HeaderHolder) {
            LaborAdapter.HeaderHolder vh = (LaborAdapter.HeaderHolder) holder;
            vh.text.setText("Tiempo Perdidos Labores Agricolas Maquinaria");
        } else if (holder instanceof LaborAdapter.LaborHolder) {
            // Records occupy positions 0 to size-1, so the position indexes items directly.
            Detail item = items.get(position);
            LaborAdapter.LaborHolder vh = (LaborAdapter.LaborHolder) holder;
            // Each value goes through String.valueOf so that the CharSequence overload of setText
            // is used; an int passed straight to setText would be read as a string resource ID.
            vh.totalEmpleados.setText(String.valueOf(item.getEmployeeCount()));
            vh.totalCantidad.setText(String.valueOf(item.getFormattedTax()));
            vh.totalArea.setText(String.valueOf(item.getFormattedSubtotal()));
            vh.centroDeCosto.setText(item.getCategory());
            vh.totalHoras.setText(String.valueOf(item.getFormattedGross()));
            vh.totalHorasExtras.setText(String.valueOf(item.getFormattedNet()));
            // 0: pendiente, 1: enviada
            if (item.getTransferred() == 0) {
                vh.color.setBackgroundResource(android.R.color.holo_red_light);
            } else if (item.getTransferred() == 1) {
                vh.color.setBackgroundResource(android.R.color.holo_green_light);
            }
        } else if (holder instanceof LaborAdapter.FooterHolder) {
            LaborAdapter.FooterHolder vh = (LaborAdapter.FooterHolder) holder;
            vh.text.setText("No se encontraron mas registros...");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 0 inflates a header and 1 a footer; every other type inflates a totals card.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grd_datos, parent, false);
            holder = new LaborAdapter.HeaderHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_grd_datos, parent, false);
            holder = new LaborAdapter.FooterHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_labor_mano_de_obra_centro_de_costo, parent, false);
            holder = new LaborAdapter.LaborHolder(v);
        }
        return holder;
    }

    /**
     * Replaces the list and the snapshot without notifying the RecyclerView; the caller has to
     * refresh it afterward.
     */
    public void setItems(List<Detail> items) {
        this.items = items;
        allItems = new ArrayList<>(items);
    }
}
