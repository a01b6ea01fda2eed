/*
 * Shows WorkRecord entries as code-and-name cards in a RecyclerView, with a trailing footer row
 * and text filtering. items is the list on screen and allItems is a snapshot that the Filter
 * searches before refilling items in place. getItemCount adds one footer row when items is
 * non-empty, getItemViewType marks position items.size() as the footer, and onCreateViewHolder and
 * onBindViewHolder build and fill the matching holder. Card taps reach a listener stored per
 * instance, which receives the holder and its adapter position.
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
import com.ralviria.laboresagricolas.model.WorkRecord;

import java.util.ArrayList;
import java.util.List;

public class DatosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The caller's list object itself, so filtering clears and refills the list the caller passed
     * in.
     */
    public List<WorkRecord> items;
    /**
     * An instance field here, so each adapter reports clicks only to its own listener.
     */
    private DatosListener listener;
    /**
     * Unfiltered copy searched by every filter pass; only the constructor and setItems update it.
     */
    List<WorkRecord> allItems;
    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<WorkRecord> filteredList = new ArrayList<WorkRecord>();
            // A null or empty constraint brings back every item in the snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allItems);
            } else {
                // A case-insensitive substring match against each record's toString(), with the
                // pattern trimmed first.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (WorkRecord item : allItems) {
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
            // The filtered result replaces the contents of items in place, and
            // notifyDataSetChanged redraws every row.
            items.clear();
            items.addAll((List<WorkRecord>) results.values);
            notifyDataSetChanged();
        }
    };

    public DatosAdapter(List<WorkRecord> items, Context context, DatosListener listener) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.listener = listener;
    }


    public interface DatosListener {
        /**
         * Listener para manejar los eventos 'click' del CardView.
         *
         * @param pos Posicion del elemento seleccionado.
         */
        public void onItemClick(DatosHolder holder, int pos);
    }

    @Override
    public int getItemCount() {
        // No rows at all for an empty list; otherwise size plus one, so the footer follows the
        // last card.
        if (items.size() == 0) {
            return 0;
        }
        return items.size() + 1;
    }

    public class DatosHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public TextView codigo;
        public TextView descripcion;

        public DatosHolder(View v) {
            super(v);
            this.cardView = (CardView) v.findViewById(R.id.cv);
            this.codigo = (TextView) v.findViewById(R.id.lblCVCodigo);
            this.descripcion = (TextView) v.findViewById(R.id.lblCVDescripcion);

            this.cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are dropped while no listener is set.
            if (listener == null) return;
            if (view == this.cardView) {
                listener.onItemClick(this, getAdapterPosition());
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
        // Position items.size() is the footer; every other position is a card.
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
            DatosAdapter.HeaderHolder vh = (DatosAdapter.HeaderHolder) holder;
            vh.text.setText("Datos");
        } else if (holder instanceof DatosHolder) {
            // Cards sit at positions 0 to size-1, so the position maps straight to items.
            WorkRecord item = items.get(position);
            DatosHolder vh = (DatosHolder) holder;
            vh.codigo.setText(item.getCode());
            vh.descripcion.setText(item.getName());
        } else if (holder instanceof FooterHolder) {
            FooterHolder vh = (FooterHolder) holder;
            vh.text.setText("No se encontraron mas registros...");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 0 gives a header, 1 a footer, and every other type a card inflated from
        // item_datos_combo.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grd_datos, parent, false);
            holder = new DatosAdapter.HeaderHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_grd_datos, parent, false);
            holder = new DatosAdapter.FooterHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_datos_combo, parent, false);
            holder = new DatosAdapter.DatosHolder(v);
        }
        return holder;
    }

    /**
     * The RecyclerView is not notified here; the caller must refresh it after swapping the list.
     */
    public void setItems(List<WorkRecord> items) {
        this.items = items;
        allItems = new ArrayList<>(items);
    }
}
