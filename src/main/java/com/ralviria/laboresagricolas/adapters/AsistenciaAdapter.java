/*
 * Shows Labor records as attendance cards in a RecyclerView, with a trailing footer row and text
 * filtering. items is the list on screen and allItems is a snapshot taken in the constructor or in
 * setItems; the Filter searches allItems and writes its result back into items in place.
 * getItemCount adds one row for the footer when items is non-empty, getItemViewType marks that
 * last row as type 1, and onCreateViewHolder turns types into footer or card holders. Card and
 * delete-button clicks go to a listener kept in a static field, so every instance reports to the
 * listener of the most recently built adapter.
 */
package com.ralviria.laboresagricolas.adapters;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.model.Labor;

import java.util.ArrayList;
import java.util.List;

public class AsistenciaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * This is the caller's own list object, not a copy, so publishResults clearing and refilling
     * it also changes the list the caller holds.
     */
    public List<Labor> items;
    private final Context context;
    private static AsistenciaListener listener;
    /**
     * Unfiltered snapshot that every filter pass searches; only the constructor and setItems
     * refresh it, so edits made directly to items are not seen by later filtering.
     */
    List<Labor> allItems;
    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Labor> filteredList = new ArrayList<Labor>();
            // A null or empty constraint restores the full snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allItems);
            } else {
                // The pattern is lowercased and trimmed and then matched as a substring of each
                // item's lowercased toString(); for example, "  Ana " becomes "ana" and matches
                // any item whose text contains "ANA".
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Labor item : allItems) {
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
            // publishResults runs on the UI thread after performFiltering, so the list is cleared
            // and refilled there before the adapter is told to redraw.
            items.clear();
            items.addAll((List<Labor>) results.values);
            notifyDataSetChanged();
        }
    };

    public AsistenciaAdapter(List<Labor> items, Context context, AsistenciaListener listener) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.context = context;
        // A static assignment: constructing another AsistenciaAdapter replaces the listener for
        // holders of this instance too.
        AsistenciaAdapter.listener = listener;
    }

    public interface AsistenciaListener {
        /**
         * Listener para manejar los eventos 'click' del CardView y del boton eliminar.
         *
         * @param pos Posicion del elemento seleccionado.
         * @param accion 0 para el CardView, 1 para eliminar.
         */
        public void onItemAction(AsistenciaHolder holder, int pos, int accion);
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer; otherwise one extra row is added, so 3
        // items give 4 rows, with cards at positions 0 to 2 and the footer at 3.
        if (items.size() == 0) {
            return 0;
        }
        return items.size() + 1;
    }

    public class AsistenciaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public TextView numeroEmpleado;
        public TextView descripcion;
        public TextView fecha;
        public TextView estado;
        public FloatingActionButton eliminarButton;

        public AsistenciaHolder(View v) {
            super(v);
            this.numeroEmpleado = (TextView) v.findViewById(R.id.lblCVNumeroDeEmpleado);
            this.descripcion = (TextView) v.findViewById(R.id.lblCVDescripcionNumeroDeEmpleado);
            this.fecha = (TextView) v.findViewById(R.id.lblCVFecha);
            this.estado = (TextView) v.findViewById(R.id.lblCVEstadoAsistencia);
            this.eliminarButton = (FloatingActionButton) v.findViewById(R.id.fbtnCVEliminar);
            this.eliminarButton.setOnClickListener(this);
            this.cardView = (CardView) v.findViewById(R.id.cv);
            this.cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored until a non-null listener has been supplied.
            if (listener == null) return;
            if(view == this.cardView){
                listener.onItemAction(this, getAdapterPosition(), 0);
            }
            else if(view == this.eliminarButton){
                listener.onItemAction(this, getAdapterPosition(), 1);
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
        // The row just past the last item, at position items.size(), is the footer; with 3 items,
        // position 3 returns 1.
        if (position == this.items.size())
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

        if (holder instanceof HeaderHolder) {
            HeaderHolder vh = (HeaderHolder) holder;
            vh.text.setText("Asistencia");
        } else if (holder instanceof AsistenciaHolder) {
            // Card rows occupy positions 0 to size-1, so the adapter position indexes items
            // directly.
            Labor item = items.get(position);
            AsistenciaHolder vh = (AsistenciaHolder) holder;
            vh.numeroEmpleado.setText(item.getEmployeeNumber());
            vh.descripcion.setText(item.getEmployeeName());
            vh.fecha.setText(item.getDate());

            // A finished value of 0 shows as pending in red. Any other value shows as sent in green.
            if (item.getFinished() == 0) {
                vh.estado.setText(R.string.asistencia_pendiente);
                vh.estado.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
            } else {
                vh.estado.setText(R.string.asistencia_enviada);
                vh.estado.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_light));
            }

        } else if (holder instanceof FooterHolder) {
            FooterHolder vh = (FooterHolder) holder;
            vh.text.setText("No se encontraron mas registros...");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 inflates the header layout and 1 the footer; any other value, including the 2
        // used for items, inflates a card.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grd_datos, parent, false);
            holder = new HeaderHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_grd_datos, parent, false);
            holder = new FooterHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asistencia_personal, parent, false);
            holder = new AsistenciaHolder(v);
        }
        return holder;
    }

    /**
     * This replaces the list reference and the snapshot but does not notify the RecyclerView; the
     * caller has to do that for the change to appear.
     */
    public void setItems(List<Labor> items) {
        this.items = items;
        allItems = new ArrayList<>(items);
    }
}
