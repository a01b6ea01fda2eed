/*
 * Shows Transport entries as cards in a RecyclerView, with a trailing footer row and text
 * filtering. Each card can reveal edit and delete buttons depending on the entry's quantity value.
 * items is the list on screen and allItems the snapshot searched by the Filter, whose result is
 * copied back into items in place. getItemCount adds one footer row when items is non-empty, and
 * getItemViewType marks position items.size() as the footer. Card, edit and delete clicks go to a
 * listener kept in a static field, so every instance reports to the listener passed to the most
 * recently built adapter.
 */
package com.ralviria.laboresagricolas.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.model.Transport;

import java.util.ArrayList;
import java.util.List;

public class EficienciaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The caller's own list; filtering clears and refills it, so the caller sees the filtered
     * contents too.
     */
    public List<Transport> items;
    /**
     * Static, so it is shared by all instances and overwritten by each constructor call.
     */
    private static EficienciaAdapter.EficienciaListener listener;
    /**
     * Unfiltered snapshot that filtering searches; setItems and the constructor are the only
     * places it is rebuilt.
     */
    List<Transport> allItems;
    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Transport> filteredList = new ArrayList<Transport>();
            // A null or empty constraint restores the whole snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allItems);
            } else {
                // Lowercased and trimmed, then looked for inside each entry's lowercased
                // toString(); " Tractor" and "tractor" match the same entries.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Transport item : allItems) {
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
            // Clearing and then refilling items keeps the same list object that onBindViewHolder
            // reads from.
            items.clear();
            items.addAll((List<Transport>) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * allItems is a copy of the given list, so the filter works before setItems too.
     */
    public EficienciaAdapter(List<Transport> items, Context context, EficienciaAdapter.EficienciaListener listener) {
        this.items = items;
        allItems = new ArrayList<>(items);
        EficienciaAdapter.listener = listener;
    }


    public interface EficienciaListener {
        /**
         * Listener para manejar los eventos 'click' del CardView y de los botones editar y eliminar.
         *
         * @param pos Posicion del elemento seleccionado.
         * @param accion 0 para el CardView, 1 para editar, 2 para eliminar.
         */
        public void onItemAction(EficienciaAdapter.EficienciaHolder holder, int pos, int accion);
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows, so no footer is shown either; 5 entries yield 6 rows, with
        // the footer at position 5.
        if (items.size() == 0) {
            return 0;
        }
        return items.size() + 1;
    }

    public class EficienciaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public TextView trato;
        public TextView claveDeLabor;
        public TextView descripcion;
        public LinearLayout opcionesLayout;
        public Button editarButton;
        public Button eliminarButton;

        public EficienciaHolder(View v) {
            super(v);
            this.trato = (TextView) v.findViewById(R.id.lblCVTrato);
            this.claveDeLabor = (TextView) v.findViewById(R.id.lblCVClaveDeLabor);
            this.descripcion = (TextView) v.findViewById(R.id.lblCVDescripcion);
            this.opcionesLayout = (LinearLayout) v.findViewById(R.id.llyCvOpciones);
            this.editarButton = (Button) v.findViewById(R.id.btnCVEditar);
            this.editarButton.setOnClickListener(this);
            this.eliminarButton = (Button) v.findViewById(R.id.btnCVEliminar);
            this.eliminarButton.setOnClickListener(this);
            this.cardView = (CardView) v.findViewById(R.id.cv);
            this.cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing until a listener is set.
            if (listener == null) return;
            if(view == this.cardView){
                listener.onItemAction(this, getAdapterPosition(), 0);
            }
            else if (view == this.editarButton) {
                listener.onItemAction(this, getAdapterPosition(), 1);
            } else if (view == this.eliminarButton) {
                listener.onItemAction(this, getAdapterPosition(), 2);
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
        // The position one past the last entry is the footer row.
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

        if (holder instanceof EficienciaAdapter.HeaderHolder) {
            EficienciaAdapter.HeaderHolder vh = (EficienciaAdapter.HeaderHolder) holder;
            vh.text.setText("Tiempo Perdidos Labores Agricolas Maquinaria");
        } else if (holder instanceof EficienciaAdapter.EficienciaHolder) {
            // Cards fill positions 0 to size-1, so the position indexes items directly.
            Transport item = items.get(position);
            EficienciaAdapter.EficienciaHolder vh = (EficienciaAdapter.EficienciaHolder) holder;
            vh.trato.setText(item.getName());
            vh.claveDeLabor.setText(item.getCode());
            vh.descripcion.setText(item.getDescription());

            int status = item.getQuantity();
            // A quantity of 1 shows the edit and delete buttons, and any other value removes them
            // from the layout; both branches are needed because a recycled holder would otherwise
            // keep the visibility set for the entry it showed before.
            if (status == 1) {
                vh.opcionesLayout.setVisibility(View.VISIBLE);
            } else {
                vh.opcionesLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof EficienciaAdapter.FooterHolder) {
            EficienciaAdapter.FooterHolder vh = (EficienciaAdapter.FooterHolder) holder;
            vh.text.setText("No se encontraron mas registros...");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 0 yields a header and 1 a footer; any other type, including the 2 returned for entries,
        // yields a card.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grd_datos, parent, false);
            holder = new EficienciaAdapter.HeaderHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_grd_datos, parent, false);
            holder = new EficienciaAdapter.FooterHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eficiencia_trato_clave_de_labor, parent, false);
            holder = new EficienciaAdapter.EficienciaHolder(v);
        }
        return holder;
    }

    /**
     * Swaps the list and rebuilds the snapshot without notifying the RecyclerView, so the caller
     * must trigger the redraw.
     */
    public void setItems(List<Transport> items) {
        this.items = items;
        allItems = new ArrayList<>(items);
    }
}
