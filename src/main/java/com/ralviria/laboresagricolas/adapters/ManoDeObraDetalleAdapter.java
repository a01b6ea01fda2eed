/*
 * Lists Detail records as cards with modify and delete buttons, followed by a footer row, and
 * filters them by text. Rows are bound from items. The Filter searches allItems, a copy made by
 * the constructor and setItems, and writes its matches back into items. Positions 0..size-1 are
 * cards and position size is the footer, and an empty list shows no rows. Taps on the card, modify
 * and delete reach this instance's ManoDeObraDetalleListener as actions 0, 1 and 2. A transferred
 * value of 0 shows the two buttons and a value of 1 hides them.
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
import android.widget.TextView;

import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.model.Detail;

import java.util.ArrayList;
import java.util.List;

public class ManoDeObraDetalleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The caller's own list object. publishResults clears and refills it in place.
     */
    public List<Detail> items;
    List<Detail> allItems;
    /**
     * An instance field, unlike a static one, so each adapter keeps its own listener.
     */
    private ManoDeObraDetalleListener listener;
    private Filter filter = new Filter() {

        // Runs on the Filter's worker thread, so it reads only allItems. items is changed only in
        // publishResults, on the main thread. allItems is filled by the constructor and setItems.
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            List<Detail> filteredItems = new ArrayList<>();

            // A null or empty constraint keeps everything. An all-spaces constraint trims to ""
            // and also keeps every item.
            if (constraint == null || constraint.length() == 0) {
                filteredItems.addAll(allItems);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Detail item : allItems) {
                    // Searches the lower-cased Detail.toString text, so the searchable fields are
                    // whatever that method includes. The pattern "ab" keeps an item whose text is
                    // "XABY".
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
            items.clear();
            // notifyDataSetChanged redraws every row. getItemCount then adds the footer to the new
            // size, or reports 0 when nothing matched.
            items.addAll((List<Detail>) results.values);
            notifyDataSetChanged();
        }
    };


    /**
     * items is stored here, and allItems as a copy of it.
     */
    public ManoDeObraDetalleAdapter(List<Detail> items, Context context, ManoDeObraDetalleListener listener) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for an empty list, so no footer appears. Otherwise it returns size + 1, so 5
        // items give 6 rows.
        if (items.size() == 0)
            return 0;
        else
            return items.size() + 1;
    }

    /**
     * Gives 2 to positions 0..size-1 and 1 to position size, and never 0. With 5 items, positions
     * 0 to 4 are cards and position 5 is the footer.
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


        } else if (holder instanceof ItemHolder) {
            // position is used directly as the index into items. This is valid because card
            // positions run from 0 to size-1.
            Detail item = items.get(position);
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.employeeNumber.setText(item.getName());
            itemHolder.foreman.setText(item.getObservation());
            itemHolder.deal.setText(item.getDescription());
            itemHolder.hours.setText(item.getHours());
            itemHolder.overtimeHours.setText(item.getRate());
            itemHolder.quantity.setText(item.getQuantity());
            itemHolder.area.setText(item.getArea());

            // Cambiar color según transferred
            if (item.getTransferred() == 0) {
                // Only transferred 0 and 1 set a color. Any other value leaves the label as the
                // recycled view last had it.
                itemHolder.colorLabel.setBackgroundResource(android.R.color.holo_red_light); // Rojo para transferred 0
                // The buttons are shown again here because a recycled holder may have had them
                // hidden by a transferred 1 row. For any other value, both buttons keep their last
                // visibility.
                itemHolder.deleteButton.setVisibility(View.VISIBLE);
                itemHolder.modifyButton.setVisibility(View.VISIBLE);
            } else if (item.getTransferred() == 1) {
                itemHolder.colorLabel.setBackgroundResource(android.R.color.holo_green_light); // Verde para transferred 1
                // A transferred 1 row offers no modify or delete. Only the card click, action 0,
                // remains.
                itemHolder.deleteButton.setVisibility(View.GONE);
                itemHolder.modifyButton.setVisibility(View.GONE);
            }

        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).footerText.setText("No se encontraron mas registros...");
        }
    }

    /**
     * Type 0 builds a header and type 1 a footer. Everything else, including the card type 2,
     * inflates the detail card layout.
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

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_labor_mano_de_obra_detalle, parent, false);
            holder = new ItemHolder(v);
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

    /**
     * Holds the card's views and listens to three of them: the card itself and the two buttons.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView employeeNumber;
        private TextView foreman;
        private TextView hours;
        private TextView overtimeHours;
        private TextView area;
        private TextView quantity;
        private TextView deal;
        private CardView card;
        private Button modifyButton;
        private Button deleteButton;
        private TextView colorLabel;

        public ItemHolder(View itemView) {
            super(itemView);
            employeeNumber = (TextView) itemView.findViewById(R.id.lblCVNumeroDeEmpleado);
            foreman = (TextView) itemView.findViewById(R.id.lblCVCaporal);
            hours = (TextView) itemView.findViewById(R.id.lblCVHoras);
            overtimeHours = (TextView) itemView.findViewById(R.id.lblCVHorasExtras);
            area = (TextView) itemView.findViewById(R.id.lblCVArea);
            quantity = (TextView) itemView.findViewById(R.id.lblCVCantidad);
            deal = (TextView) itemView.findViewById(R.id.lblCVTrato);

            modifyButton = (Button) itemView.findViewById(R.id.btnCVModificar);
            modifyButton.setOnClickListener(this);
            deleteButton = (Button) itemView.findViewById(R.id.btnCVEliminar);
            deleteButton.setOnClickListener(this);
            colorLabel = (TextView) itemView.findViewById(R.id.lblCVColor);

            card = (CardView) itemView.findViewById(R.id.cv);
            card.setOnClickListener(this);
        }

        /**
         * Compares the clicked view by identity to pick the action: card 0, modify 1, delete 2.
         * getAdapterPosition may be RecyclerView.NO_POSITION (-1) during a pending layout, and it
         * is passed on as is. Nothing is sent when no listener was given.
         */
        @Override
        public void onClick(View v) {

            if (listener != null) {
                if (v == card) {
                    listener.onItemAction(this, getAdapterPosition(), 0);
                } else if (v == modifyButton) {
                    listener.onItemAction(this, getAdapterPosition(), 1);
                } else if (v == deleteButton) {
                    listener.onItemAction(this, getAdapterPosition(), 2);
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
     * The action codes are 0 for a card tap, 1 for modify and 2 for delete. idx is the adapter
     * position, which for a card equals its index in items.
     */
    public interface ManoDeObraDetalleListener {
        public void onItemAction(ItemHolder holder, int idx, int action);
    }

    /**
     * Swaps in a new list and a new snapshot but does not notify the RecyclerView. The rows
     * refresh at the next notify, such as the one publishResults makes.
     */
    public void setItems(List<Detail> items) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }
}
