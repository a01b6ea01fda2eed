/*
 * Lists Expense records in a RecyclerView as cards, each showing an employee code, foreman,
 * operator and labor type descriptions, category and hour totals. When there are records, one
 * footer row follows them. items is the displayed list, kept by reference, and allItems is a copy
 * that the filter searches; publishing a filter result clears and refills items in place. Edit and
 * delete are offered only while an entry is not transferred. Card, delete and edit clicks go to
 * the PersonalItemListener with an action code, and the adapter itself changes only what is shown.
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
import com.ralviria.laboresagricolas.model.Expense;

import java.util.ArrayList;
import java.util.List;

public class PersonalLaborAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Receives the clicked holder, its adapter position and an action code: 0 for the card, 1 for
     * delete, 2 for edit.
     */
    public interface PersonalItemListener {
        void onPersonalAction(PersonalItemHolder item, int index, int action);
    }

    /**
     * Rows currently displayed; this is the same list object passed to the constructor or to
     * updateItems.
     */
    public List<Expense> items;
    /**
     * Full copy searched by the filter; it stays intact when publishResults clears items.
     */
    List<Expense> allItems;
    /**
     * When null, every row click is ignored.
     */
    private PersonalItemListener listener;

    /**
     * context is not stored; onCreateViewHolder inflates layouts from the parent's context
     * instead.
     */
    public PersonalLaborAdapter(List<Expense> items, Context context, PersonalItemListener listener) {
        this.items = items;
        allItems = new ArrayList<>(items);
        this.listener = listener;
    }

    /**
     * Adds one footer position only when there are entries: 5 entries give 6 positions, and no
     * entries give 0.
     */
    @Override
    public int getItemCount() {
        if (items.size() == 0)
            return 0;
        else
            return items.size() + 1;
    }

    /**
     * Return the view type of the item at position for the purposes of view recycling.
     *
     * @return integer that identifies the type of the view needed to represent the item
     *  * at position. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 and every position below items.size() is an entry row (2); position
        // items.size(), the last one, is the footer (1). With 2 entries, positions 0 and 1 give 2
        // and position 2 gives 1.
        if (position == 0)
            return 2;
        else if (position == items.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Always returns the same Filter instance.
     */
    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Expense> filteredList = new ArrayList<>();

            // Null or empty text brings back every entry from allItems.
            if (constraint == null || constraint.length() == 0)
                filteredList.addAll(allItems);
            else {
                // Case-insensitive substring match on each entry's toString after trimming; for
                // example, " AB12 " becomes "ab12" and matches an entry whose text contains
                // "Ab12". Text that is only spaces trims to empty and matches every entry.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Expense item : allItems) {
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
            // Runs on the UI thread. It refills the same list object, so the caller's list
            // reflects the filter while allItems keeps the full set.
            items.clear();
            items.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Entry rows read items at the row's own position, since the footer always sits after the
        // last entry.
        if (holder instanceof PersonalHeaderHolder) {
            ((PersonalHeaderHolder) holder).headerText.setText("Tiempo Perdidos Labores Agricolas Maquinaria");
        } else if (holder instanceof PersonalItemHolder) {
            // String.valueOf turns each hour value into text, because a bare int passed to setText
            // would be taken as a resource id.
            final Expense operador = items.get(position);
            ((PersonalItemHolder) holder).employeeNumberLabel.setText(operador.getCode());
            ((PersonalItemHolder) holder).caporalLabel.setText(operador.getForeman());
            ((PersonalItemHolder) holder).caporalNameLabel.setText((operador.getForemanName()));
            ((PersonalItemHolder) holder).employeeNumberDescLabel.setText(operador.getObservation());
            ((PersonalItemHolder) holder).operatorTypeLabel.setText(operador.getOperatorTypeDescription());
            ((PersonalItemHolder) holder).laborTypeLabel.setText(operador.getLaborTypeDescription());
            ((PersonalItemHolder) holder).dealLabel.setText(operador.getCategory());
            ((PersonalItemHolder) holder).quantityLabel.setText(String.valueOf(operador.getFormattedTotal()));
            ((PersonalItemHolder) holder).regularHoursLabel.setText(String.valueOf(operador.getRegularHours()));
            ((PersonalItemHolder) holder).doubleHoursLabel.setText(String.valueOf(operador.getFormattedDoubleHours()));
            ((PersonalItemHolder) holder).overtimeLabel.setText(String.valueOf(operador.getFormattedOvertimeHours()));
            // Only a transferred value of exactly 1 counts; any other value keeps delete and
            // edit available. Both branches set all three views, so recycled rows are reset.
            if (operador.getTransferred() == 1) {                         // Transferido
                ((PersonalItemHolder) holder).statusImage.setImageResource(R.drawable.transferido);
                ((PersonalItemHolder) holder).deleteButton.setVisibility(View.GONE);
                ((PersonalItemHolder) holder).editButton.setVisibility(View.GONE);
            } else {                                                // Grabado, no transferido
                ((PersonalItemHolder) holder).statusImage.setImageResource(R.drawable.grabado);
                ((PersonalItemHolder) holder).deleteButton.setVisibility(View.VISIBLE);
                ((PersonalItemHolder) holder).editButton.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof PersonalFooterHolder) {
            ((PersonalFooterHolder) holder).footerText.setText("No se encontraron mas registros...");
        }
    }

    /**
     * View type 0 inflates the header, 1 the footer and any other value the entry card, each with
     * attachToRoot false so RecyclerView attaches the view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grd_datos, parent, false);
            holder = new PersonalHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_grd_datos, parent, false);
            holder = new PersonalFooterHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_labor_maquinaria_personal, parent, false);
            holder = new PersonalItemHolder(view);
        }

        return holder;
    }

    /**
     * Replaces the shown list reference and copies it into allItems, the filter's source. The
     * RecyclerView is not notified, so the caller must notify it.
     */
    public void updateItems(List<Expense> items) {
        // Filter passes after this call clear and refill the new list in place, so the caller's
        // list changes with them.
        this.items = items;
        allItems = new ArrayList<>(items);
    }

    /**
     * Holds the header's text view, filled with a fixed title on bind.
     */
    private class PersonalHeaderHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public PersonalHeaderHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.header_text);
        }
    }

    /**
     * Holds the footer's text view, filled with the end-of-list message on bind.
     */
    private class PersonalFooterHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public PersonalFooterHolder(View view) {
            super(view);
            footerText = (TextView) view.findViewById(R.id.footer_text);
        }
    }

    /**
     * Card, delete and edit clicks all go to the adapter's listener.
     */
    public class PersonalItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView employeeNumberLabel;
        public TextView caporalLabel;
        public TextView caporalNameLabel;
        public TextView employeeNumberDescLabel;
        public TextView operatorTypeLabel;
        public TextView laborTypeLabel;
        public TextView dealLabel;
        public TextView quantityLabel;
        public TextView regularHoursLabel;
        public TextView doubleHoursLabel;
        public TextView overtimeLabel;
        public Button deleteButton;
        public Button editButton;
        public ImageView statusImage;
        public CardView cardView;

        /**
         * Looks up each view once per holder. The edit button, the delete button and the card
         * itself all use this holder as their click listener, and onClick tells them apart.
         */
        public PersonalItemHolder(View view) {
            super(view);
            employeeNumberLabel = (TextView) view.findViewById(R.id.lblCVNumeroDeEmpleado);
            caporalLabel = (TextView) view.findViewById(R.id.lblCVCaporal);
            caporalNameLabel = (TextView) view.findViewById(R.id.lblCVCaporalNombre);
            employeeNumberDescLabel = (TextView) view.findViewById(R.id.lblCVDescripcionNumeroDeEmpleado);
            operatorTypeLabel = (TextView) view.findViewById(R.id.lblCVDescripcionTipoOperador);
            laborTypeLabel = (TextView) view.findViewById(R.id.lblCVDescripcionTipoLabor);
            dealLabel = (TextView) view.findViewById(R.id.lblCVTrato);
            quantityLabel = (TextView) view.findViewById(R.id.lblCVCantidad);
            regularHoursLabel = (TextView) view.findViewById(R.id.lblCVHorasOrdinarias);
            doubleHoursLabel = (TextView) view.findViewById(R.id.lblCVHorasDobles);
            overtimeLabel = (TextView) view.findViewById(R.id.lblCVHorasExtras);
            statusImage = (ImageView) view.findViewById(R.id.imgvwEstado);
            editButton = (Button) view.findViewById(R.id.btnCVModificar);
            editButton.setOnClickListener(this);
            deleteButton = (Button) view.findViewById(R.id.btnCVEliminar);
            deleteButton.setOnClickListener(this);
            cardView = (CardView) view.findViewById(R.id.cv);
            cardView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The clicked view is compared by identity. getAdapterPosition can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed or laid out, so the
                // listener has to check the index before using it.
                if (v == cardView)
                    listener.onPersonalAction(this, getAdapterPosition(), 0);
                else if (v == deleteButton)
                    listener.onPersonalAction(this, getAdapterPosition(), 1);
                else if (v == editButton)
                    listener.onPersonalAction(this, getAdapterPosition(), 2);
            }
        }
    }

}
