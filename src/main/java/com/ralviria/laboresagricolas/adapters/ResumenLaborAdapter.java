/*
 * Shows workday summaries as cards in a RecyclerView. Each card carries a document number, a date
 * and totals of persons, hours, records and lines, and one footer row follows them when the list
 * has records. items is the shown list, kept by reference, and allItems is the copy the filter
 * searches; filter results replace the contents of items in place. Each card colors its status
 * area by transfer value and offers transfer and delete only while that value is 0. Clicks on the
 * card, transfer, delete and the document number go to the ResumenItemListener as action codes 0
 * to 3.
 */
package com.ralviria.laboresagricolas.adapters;

import android.content.Context;
import android.graphics.Paint;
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
import com.ralviria.laboresagricolas.model.Workday;

import java.util.ArrayList;
import java.util.List;

public class ResumenLaborAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Receives the clicked holder, its adapter position and an action code: 0 for the card, 1 for
     * transfer, 2 for delete, 3 for the document number.
     */
    public interface ResumenItemListener {
        void onResumenAction(ResumenItemHolder item, int index, int action);
    }

    /**
     * Rows currently shown; this is the same list object passed to the constructor or to
     * updateItems.
     */
    public List<Workday> items;
    /**
     * Snapshot searched by every filter pass; it survives publishResults clearing items.
     */
    List<Workday> allItems;
    /**
     * When null, clicks on cards and buttons do nothing.
     */
    private ResumenItemListener listener;

    /**
     * context is accepted but not stored; views are inflated from the parent's context.
     */
    public ResumenLaborAdapter(List<Workday> items, Context context, ResumenItemListener listener) {
        this.items = items;
        allItems = new ArrayList<Workday>(items);
        this.listener = listener;
    }

    /**
     * Counts one footer position after the records, and nothing at all for an empty list: 4
     * summaries give 5 positions.
     */
    @Override
    public int getItemCount() {
        if (items.size() == 0)
            return 0;
        else
            return items.size() + 1;
    }

    /**
     * Returns 2 for a summary row and 1 for the footer at position items.size(). With 4 summaries,
     * positions 0 to 3 give 2 and position 4 gives 1.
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

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * The filtering half runs on a worker thread, and publishResults runs on the UI thread, where
     * it changes items and notifies.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Workday> filteredList = new ArrayList<>();

            // Null or empty text restores every summary.
            if (constraint == null || constraint.length() == 0)
                filteredList.addAll(allItems);
            else {
                // Lowercases and trims the text, then keeps summaries whose lowercased toString
                // contains it; for example, " 120 " becomes "120" and keeps any summary whose text
                // includes 120.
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
            // Refills the existing list object instead of replacing it, so allItems stays complete
            // for the next pass.
            items.clear();
            items.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Summary rows read items at their own position, since the footer always comes after the last
     * summary.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResumenHeaderHolder) {
            ((ResumenHeaderHolder) holder).headerText.setText("Tiempo Perdidos Labores Agricolas Maquinaria");
        } else if (holder instanceof ResumenItemHolder) {
            // The document number is converted with String.valueOf before setText. The underline
            // flag is OR'd into the current paint flags, so existing flags stay set.
            final Workday workday = items.get(position);
            ((ResumenItemHolder) holder).documentNumberLabel.setText(String.valueOf(workday.getDocumentNumber()));
            ((ResumenItemHolder) holder).documentNumberLabel.setPaintFlags(((ResumenItemHolder) holder).documentNumberLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((ResumenItemHolder) holder).dateLabel.setText(workday.getDate());
            ((ResumenItemHolder) holder).totalPersonasHorasLabel.setText(workday.getFormattedTotalPersonHours());
            ((ResumenItemHolder) holder).totalPersonasLabel.setText(workday.getTotalPersons());
            ((ResumenItemHolder) holder).totalHorasLabel.setText(workday.getFormattedTotalHours());
            ((ResumenItemHolder) holder).totalRegistrosLabel.setText(workday.getTotalRecords());
            ((ResumenItemHolder) holder).totalLinesLabel.setText(workday.getTotalLines());

            // Transferred 0 is pending: the status is orange, and transfer and delete are offered.
            if (workday.getTransferred() == 0) {
                ((ResumenItemHolder) holder).statusLayout.setBackgroundResource(android.R.color.holo_orange_light);
                ((ResumenItemHolder) holder).transferButton.setVisibility(View.VISIBLE);
                ((ResumenItemHolder) holder).deleteButton.setVisibility(View.VISIBLE);
            } else {
                // Transferred 1 is done: the status is green, and both actions are hidden.
                if (workday.getTransferred() == 1) {
                    ((ResumenItemHolder) holder).statusLayout.setBackgroundResource(android.R.color.holo_green_light);
                    ((ResumenItemHolder) holder).transferButton.setVisibility(View.GONE);
                    ((ResumenItemHolder) holder).deleteButton.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof ResumenFooterHolder) {
            ((ResumenFooterHolder) holder).footerText.setText("No se encontraron mas registros...");
        }
    }

    /**
     * View type 0 inflates the header, 1 the footer and any other value the summary card, each
     * with attachToRoot false so RecyclerView attaches it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grd_datos, parent, false);
            holder = new ResumenHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_grd_datos, parent, false);
            holder = new ResumenFooterHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_labor_maquinaria_resumen, parent, false);
            holder = new ResumenItemHolder(view);
        }

        return holder;
    }

    /**
     * Replaces the shown list by reference and copies it for the filter. It does not notify the
     * RecyclerView, so the caller has to.
     */
    public void updateItems(List<Workday> items) {
        this.items = items;
        allItems = new ArrayList<Workday>(items);
    }

    /**
     * Holds the header's text view, filled with a fixed title on bind.
     */
    private class ResumenHeaderHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public ResumenHeaderHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.header_text);
        }
    }

    /**
     * Holds the footer's text view, which bind sets to the end-of-list message.
     */
    private class ResumenFooterHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public ResumenFooterHolder(View view) {
            super(view);
            footerText = (TextView) view.findViewById(R.id.footer_text);
        }
    }

    /**
     * Its view fields are private, yet the adapter still reads them in onBindViewHolder, because
     * Java lets an enclosing class reach an inner class's private members.
     */
    public class ResumenItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView dateLabel;
        private TextView totalPersonasLabel;
        private TextView totalPersonasHorasLabel;
        private TextView totalHorasLabel;
        private TextView totalRegistrosLabel;
        private TextView totalLinesLabel;
        private TextView documentNumberLabel;
        private Button deleteButton;
        private Button transferButton;
        private CardView cardView;
        private LinearLayout statusLayout;

        /**
         * Looks up each view once per holder. The card, the document number label, the transfer
         * button and the delete button all use this holder as their click listener.
         */
        public ResumenItemHolder(View view) {
            super(view);
            dateLabel = (TextView) view.findViewById(R.id.lblCVFecha);
            totalPersonasLabel = (TextView) view.findViewById(R.id.lblCVTotalPersonas);
            totalPersonasHorasLabel = (TextView) view.findViewById(R.id.lblCVTotalPersonasHoras);
            totalHorasLabel = (TextView) view.findViewById(R.id.lblCVTotalHorasTP);
            totalRegistrosLabel = (TextView) view.findViewById(R.id.lblCVTotalRegistrosTP);
            documentNumberLabel = (TextView) view.findViewById(R.id.lblCVNumeroDeDocumento);
            documentNumberLabel.setOnClickListener(this);
            totalLinesLabel = (TextView) view.findViewById(R.id.lblCVTotalLineas);
            transferButton = (Button) view.findViewById(R.id.btnCVTransferir);
            transferButton.setOnClickListener(this);
            deleteButton = (Button) view.findViewById(R.id.btnCVEliminar);
            deleteButton.setOnClickListener(this);
            statusLayout = (LinearLayout) view.findViewById(R.id.llyCVEstado);
            cardView = (CardView) view.findViewById(R.id.cv);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Matches the clicked view by identity to its action code. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) during removal or a pending layout, so the listener
            // has to check the index.
            if (listener != null) {
                if (v == cardView)
                    listener.onResumenAction(this, getAdapterPosition(), 0);
                else if (v == transferButton)
                    listener.onResumenAction(this, getAdapterPosition(), 1);    // Transferir
                else if (v == deleteButton)
                    listener.onResumenAction(this, getAdapterPosition(), 2);    // Eliminar
                else if (v == documentNumberLabel)
                    listener.onResumenAction(this, getAdapterPosition(), 3);
            }
        }
    }
}
