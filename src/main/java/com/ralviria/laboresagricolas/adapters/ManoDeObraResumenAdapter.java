/*
 * Binds summary Detail records to cards that show totals, a status label, a status image and a
 * transfer button, and narrows them with a Filter. Rows are bound from items. The Filter reads
 * allItems, a snapshot copied by the constructor and setItems, and publishes its matches into
 * items on the main thread. Positions 0..size-1 map to cards and position size to the footer, and
 * an empty list shows no rows. Taps on the card and on the transfer button go to one listener held
 * in a static field, as actions 0 and 1.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.laboresagricolas.R;
import com.ralviria.laboresagricolas.model.Detail;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary rows, one per Detail, followed by a single footer row. Filtering is by each item's
 * document number, kept in its type.
 */
public class ManoDeObraResumenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The caller's own list object, cleared and refilled in place by publishResults.
     */
    public List<Detail> items;
    /**
     * Snapshot searched by the filter. Publishing a result never changes it, so a later filter
     * still sees every item.
     */
    List<Detail> allItems;
    /**
     * Static, so every instance shares it. The listener of the most recently constructed adapter
     * is the one that all summary cards call.
     */
    private static ManoDeObraResumenListener listener;
    private Filter filter = new Filter() {

        // Called off the main thread by Filter. It only reads allItems, which the constructor and
        // setItems fill, and never touches items.
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            List<Detail> filteredItems = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filteredItems.addAll(allItems);
            } else {
                // The trimmed, lower-cased pattern must appear somewhere in the document number.
                // "  12" finds "3124", and a blank pattern keeps every item.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Detail item : allItems) {
                    // Only the pattern is lower-cased, while the type's text is compared as it is.
                    // An item whose type prints as "3124" is kept for the pattern "12" but not for
                    // "5".
                    if (String.valueOf(item.getType()).contains(filterPattern)) {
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
            // Runs on the main thread. Refilling items rather than replacing it keeps the caller's
            // list in step with what is shown.
            items.clear();
            items.addAll((List<Detail>) results.values);
            // Redraws everything. With no match, items is empty and getItemCount reports 0, so
            // even the footer disappears.
            notifyDataSetChanged();
        }
    };


    /**
     * allItems is a copy of the given list, so the filter works before setItems too.
     */
    public ManoDeObraResumenAdapter(List<Detail> items, Context context, ManoDeObraResumenListener listener) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        ManoDeObraResumenAdapter.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        // No footer for an empty list. Otherwise it returns size + 1, so 2 items give 3 rows.
        if (items.size() == 0)
            return 0;
        else
            return items.size() + 1;
    }

    /**
     * Returns 2 for positions 0..size-1 and 1 for position size, and never 0. With 2 items,
     * positions 0 and 1 are cards and position 2 is the footer.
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


        } else if (holder instanceof SummaryHolder) {
            // position indexes items directly. This is valid because only positions below size get
            // the card type.
            Detail item = items.get(position);

            SummaryHolder itemHolder = (SummaryHolder) holder;
            itemHolder.date.setText(item.getCode());
            // Each value comes from a Detail getter turned into text with String.valueOf. Which
            // figure lands in which label follows these calls, not the holder's field names.
            itemHolder.totalEmployees.setText(String.valueOf(item.getEmployeeCount()));
            itemHolder.totalHours.setText(String.valueOf(item.getFormattedGross()));
            itemHolder.totalOvertimeHours.setText(String.valueOf(item.getFormattedNet()));
            itemHolder.totalQuantity.setText(String.valueOf(item.getFormattedTax()));
            itemHolder.totalArea.setText(String.valueOf(item.getFormattedSubtotal()));
            itemHolder.documentNumber.setText(String.valueOf(item.getType()));

            // Cambiar color según transferred
            if (item.getTransferred() == 0) {
                // Both states set the text, color, image and transfer button visibility, so a
                // recycled view fully switches state. Any other transferred value keeps the previous row's
                // look.
                itemHolder.colorLabel.setText("En Proceso");
                itemHolder.colorLabel.setBackgroundResource(android.R.color.holo_red_light); // Rojo para transferred 0
                itemHolder.statusImage.setImageResource(R.drawable.grabado);
                itemHolder.transferButton.setVisibility(View.VISIBLE);
            } else if (item.getTransferred() == 1) {
                itemHolder.statusImage.setImageResource(R.drawable.transferido);
                itemHolder.colorLabel.setText("Transferido");
                itemHolder.colorLabel.setBackgroundResource(android.R.color.holo_green_light); // Verde para transferred 1
                itemHolder.transferButton.setVisibility(View.GONE);

            }

        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).footerText.setText("No se encontraron mas registros...");
        }
    }

    /**
     * Type 0 inflates a header and type 1 the footer. Anything else, such as the card type 2,
     * inflates the summary card.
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

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_labor_mano_de_obra_resumen, parent, false);
            holder = new SummaryHolder(v);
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
     * Caches the summary card's views once per inflated layout and handles taps on the card and on
     * the transfer button.
     */
    public class SummaryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView date;
        private ImageView statusImage;
        private TextView totalEmployees;
        private TextView totalHours;
        private TextView totalOvertimeHours;
        private TextView totalArea;
        private TextView totalQuantity;
        private TextView documentNumber;
        private CardView card;
        private Button transferButton;
        private TextView colorLabel;


        public SummaryHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.lblCVFecha);
            statusImage = (ImageView) itemView.findViewById(R.id.imgvwCVEstado);
            totalEmployees = (TextView) itemView.findViewById(R.id.lblCVTotalEmpleados);
            totalHours = (TextView) itemView.findViewById(R.id.lblCVTotalHoras);
            totalOvertimeHours = (TextView) itemView.findViewById(R.id.lblCVTotalHorasExtras);
            totalArea = (TextView) itemView.findViewById(R.id.lblCVTotalArea);
            totalQuantity = (TextView) itemView.findViewById(R.id.lblCVTotalCantidad);
            documentNumber = (TextView) itemView.findViewById(R.id.lblCVNumeroDeDocumento);
            colorLabel = (TextView) itemView.findViewById(R.id.lblCVColor);
            transferButton = (Button) itemView.findViewById(R.id.btnCVTransferir);
            transferButton.setOnClickListener(this);
            card = (CardView) itemView.findViewById(R.id.cv);
            card.setOnClickListener(this);
        }

        /**
         * Identity comparison picks the action: card 0, transfer 1. getAdapterPosition may be
         * RecyclerView.NO_POSITION (-1) during a pending layout, and it is passed on as is. With
         * no listener, the tap is ignored.
         */
        @Override
        public void onClick(View v) {

            if (listener != null) {
                if (v == card) {
                    listener.onResumenAction(this, getAdapterPosition(), 0);
                } else if (v == transferButton) {
                    listener.onResumenAction(this, getAdapterPosition(), 1);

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
     * action is 0 for a card tap and 1 for transfer. idx is the adapter position, which for a card
     * is its index in items.
     */
    public interface ManoDeObraResumenListener {
        public void onResumenAction(SummaryHolder holder, int idx, int action);
    }

    /**
     * Replaces items and the filter's snapshot without notifying. The RecyclerView shows the
     * change only after the next notify, for example the one publishResults makes.
     */
    public void setItems(List<Detail> items) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }
}
