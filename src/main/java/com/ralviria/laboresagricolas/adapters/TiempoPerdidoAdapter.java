/*
 * Lists Worker records in a RecyclerView as cards followed by one footer row, with a text filter
 * over them. The filter searches allItems, a copy taken in the constructor or setItems, and
 * publishes by clearing and refilling items, from which each card is bound at the index equal to
 * its position. A record marked transferred shows a different status image and hides its delete
 * and modify buttons. Taps on a card or its buttons reach a static listener through one method,
 * with an int action code telling them apart.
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
import com.ralviria.laboresagricolas.model.Worker;

import java.util.ArrayList;
import java.util.List;

public class TiempoPerdidoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Snapshot the filter searches; as an ArrayList copy it survives items being cleared, but it
     * only changes when setItems runs.
     */
    List<Worker> allItems;
    /**
     * Static, so every instance of this adapter shares one listener and the latest constructor
     * call decides which listener all rows call.
     */
    private static LaborActionListener clickListener;
    /**
     * The same object passed to the constructor or setItems, so filter results clear and refill
     * the caller's list too.
     */
    public List<Worker> items;

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            List<Worker> newItems = new ArrayList<>();

            // A null or empty query returns every snapshot row, which restores the full list after
            // a search.
            if (charSequence == null || charSequence.length() == 0) {
                newItems.addAll(allItems);
            } else {

                // Only the query is trimmed, so "  Riego " becomes "riego" and matches any Worker
                // whose lowercased toString contains it.
                String query = charSequence.toString().toLowerCase().trim();

                for (Worker row : allItems) {
                    if (row.toString().toLowerCase().contains(query)) {
                        newItems.add(row);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = newItems;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread after filtering; clearing first makes the result replace the
            // list, and the cast holds because performFiltering always stores an ArrayList of
            // Worker.
            items.clear();
            items.addAll((List<Worker>)filterResults.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemCount() {
        // Two workers give 3: positions 0 and 1 are cards and position 2 is the footer; no workers
        // give 0, with no footer.
        if (this.items.size() == 0)
            return 0;
        else
            return this.items.size() + 1;
    }

    // The header type is never returned; only the last position is the footer.
    @Override
    public int getItemViewType(int position) {
        // With two workers, positions 0 and 1 give the card type and position 2, equal to
        // items.size(), gives the footer.
        return position == 0 ? ViewTypeLabor : (position != this.items.size() ? ViewTypeLabor : ViewTypeFooter);
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).headerText.setText("Tiempo Perdidos Labores Agricolas Maquinaria");

        } else if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).footerText.setText("No se encontraron mas registros...");

        } else {

            // position is always below items.size() here, because the footer position is bound by the
            // branch above.
            Worker labor = this.items.get(position);

            // The cast holds because any holder that is neither header nor footer was built by the
            // last branch of onCreateViewHolder.
            LaborViewHolder laborViewHolder = (LaborViewHolder) viewHolder;

            laborViewHolder.idText.setText(String.valueOf(labor.getId()));
            laborViewHolder.claveText.setText(labor.getName());
            laborViewHolder.horasText.setText(labor.getFormattedHours());
            laborViewHolder.ordenText.setText(String.valueOf(labor.getWorkOrder()));

            // Only exactly 1 counts as transferred. Both branches set the image and both buttons,
            // since a recycled holder would otherwise keep the previous record's state.
            if (labor.getTransferred() == 1) {
                laborViewHolder.estadoImage.setImageResource(R.drawable.transferido);
                laborViewHolder.eliminarButton.setVisibility(View.GONE);
                laborViewHolder.modificarButton.setVisibility(View.GONE);
            } else {
                laborViewHolder.estadoImage.setImageResource(R.drawable.grabado);
                laborViewHolder.eliminarButton.setVisibility(View.VISIBLE);
                laborViewHolder.modificarButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Header and footer types get their own layouts; any other value inflates a lost-time
        // card.
        if (viewType == ViewTypeHeader) {
            View inflatedLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_grd_datos, viewGroup, false);
            return new HeaderViewHolder(inflatedLayout);
        } else if (viewType == ViewTypeFooter) {
            View inflatedLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_grd_datos, viewGroup, false);
            return new FooterViewHolder(inflatedLayout);
        } else {
            View inflatedLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_labor_maquinaria_tiempo_perdido, viewGroup, false);
            return new LaborViewHolder(inflatedLayout);
        }
    }

    /**
     * Stores theItems itself as items, a copy as the filter snapshot, and replaces the shared
     * static listener.
     */
    public TiempoPerdidoAdapter(List<Worker> theItems, Context theContext, LaborActionListener actionListener) {
        this.items = theItems;
        allItems = new ArrayList<>(theItems);
        clickListener = actionListener;
    }

    /**
     * This replaces items and the filter's copy in allItems and does not notify the view. The
     * caller must call notifyDataSetChanged after swapping the list.
     */
    public void setItems(List<Worker> items) {
        // items becomes the given list itself and allItems a new copy of it.
        this.items = items;
        allItems = new ArrayList<>(items);
    }

    /**
     * One callback for every tap: action is 0 for the card, 1 for delete and 2 for modify. Those
     * constants are private, so listener code outside this class compares against the plain
     * numbers.
     */
    public interface LaborActionListener {
        void onItemAction(LaborViewHolder viewHolder, int position, int action);
    }

    /**
     * View type ids; onCreateViewHolder maps them to layouts and onBindViewHolder tells holders
     * apart by class.
     */
    private static final int ViewTypeHeader = 0;
    private static final int ViewTypeFooter = 1;
    private static final int ViewTypeLabor = 2;

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderViewHolder(View view) {
            super(view);
            this.headerText = (TextView) view.findViewById(R.id.header_text);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterViewHolder(View view) {
            super(view);
            this.footerText = (TextView) view.findViewById(R.id.footer_text);
        }
    }

    /**
     * Holds one card's views, looked up once at creation. The text and image views are public, so
     * a listener given the holder can read them; the buttons stay private.
     */
    public class LaborViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView idText;
        public TextView claveText;
        public TextView horasText;
        public TextView ordenText;
        public ImageView estadoImage;

        public CardView cardView;
        private Button eliminarButton;
        private Button modificarButton;

        public LaborViewHolder(View view) {

            super(view);

            this.idText = (TextView) view.findViewById(R.id.lblCVId);
            this.claveText = (TextView) view.findViewById(R.id.lblCVClaveTiempoPerdido);
            this.horasText = (TextView) view.findViewById(R.id.lblCVHoras);
            this.ordenText = (TextView) view.findViewById(R.id.lblCVOrdenDeTrabajo);
            this.estadoImage = (ImageView) view.findViewById(R.id.imgvwEstado);

            this.cardView = (CardView) view.findViewById(R.id.cv);
            // The holder handles clicks for the card and both buttons; onClick tells them apart by
            // identity.
            this.cardView.setOnClickListener(this);

            this.eliminarButton = (Button) view.findViewById(R.id.btnCVEliminar);
            this.eliminarButton.setOnClickListener(this);

            this.modificarButton = (Button) view.findViewById(R.id.btnCVModificar);
            this.modificarButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // With no listener set, taps are ignored.
            if (clickListener != null) {

                if (view == this.cardView) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and it is passed on as is.
                    clickListener.onItemAction(this, getAdapterPosition(), LaborActionOpen);
                } else if (view == this.eliminarButton) {
                    clickListener.onItemAction(this, getAdapterPosition(), LaborActionDelete);
                } else if (view == this.modificarButton) {
                    clickListener.onItemAction(this, getAdapterPosition(), LaborActionUpdate);
                }
            }
        }
    }

    /**
     * Action codes sent to onItemAction; each click source in onClick maps to one of them.
     */
    private static final int LaborActionOpen = 0;
    private static final int LaborActionDelete = 1;
    private static final int LaborActionUpdate = 2;

}
