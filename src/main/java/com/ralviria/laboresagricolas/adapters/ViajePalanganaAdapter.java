/*
 * Lists Haul trip records in a RecyclerView as cards followed by one footer row, and narrows them
 * with a text filter. The filter matches against allItems and publishes by clearing and refilling
 * items, the list cards are bound from, so a card's position is its index in items. A trip marked
 * transferred shows a primary-colored status and loses its delete and transfer buttons. Taps on
 * the card or a button go through a static listener to onOpen, onDelete or onTransfer with the
 * holder's adapter position.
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
import com.ralviria.laboresagricolas.model.Haul;

import java.util.ArrayList;
import java.util.List;

public class ViajePalanganaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The filter reads this list. The constructor and setItems fill it with their own copy of the
     * given list, apart from items.
     */
    List<Haul> allItems;
    /**
     * Static, so one listener serves every instance of this adapter, and each constructor call
     * replaces it for the rows of earlier instances too.
     */
    private static ViajeActionListener clickListener;
    /**
     * The list cards are bound from; it is the object given to the constructor or setItems, not a
     * copy, so filtering edits the caller's list.
     */
    public List<Haul> items;

    /**
     * Android calls performFiltering on a worker thread, which is why it only builds a new list
     * and leaves items alone.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            List<Haul> newItems = new ArrayList<>();

            // A null or empty query returns every snapshot trip, so clearing the search shows the
            // full list again.
            if (charSequence == null || charSequence.length() == 0) {
                newItems.addAll(allItems);
            } else {

                // The query is lowercased and trimmed while the row text is only lowercased, so "
                // Norte " becomes "norte" and matches any trip whose toString contains "NORTE".
                String query = charSequence.toString().toLowerCase().trim();

                for (Haul row : allItems) {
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
            // This runs on the main thread after filtering. Clearing items does not touch allItems,
            // which is a copy, so the next query still sees every trip.
            items.clear();
            // The cast holds because performFiltering always stores an ArrayList of Haul in
            // values.
            items.addAll((List<Haul>)filterResults.values);
            notifyDataSetChanged();
        }
    };

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;

        public HeaderViewHolder(View theView) {
            super(theView);
            this.headerText = (TextView) theView.findViewById(R.id.header_text);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public FooterViewHolder(View theView) {
            super(theView);
            this.footerText = (TextView) theView.findViewById(R.id.footer_text);
        }
    }

    @Override
    public int getItemCount() {

        // Four trips give 5: positions 0 to 3 are cards and position 4 is the footer. No trips
        // give 0, so an empty list shows no footer.
        if (this.items.size() == 0) {
            return 0;
        } else {
            return this.items.size() + 1;
        }
    }

    // The header type is never returned; only the last position is the footer.
    @Override
    public int getItemViewType(int position) {
        // With four trips, positions 0 to 3 give the card type and position 4, equal to
        // items.size(), gives the footer.
        return position == 0 ? ViewTypeViaje : (position != this.items.size() ? ViewTypeViaje : ViewTypeFooter);
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).headerText.setText("Viaje Palangana");
        } else if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).footerText.setText("No se encontraron mas registros...");
        } else {

            // position is always below items.size() here, because the footer position is bound by the
            // branch above.
            Haul viaje = this.items.get(position);
            // The cast holds because any holder that is neither header nor footer was built by the
            // last branch of onCreateViewHolder.
            ViajeViewHolder viajeViewHolder = (ViajeViewHolder) viewHolder;

            viajeViewHolder.envioText.setText(String.valueOf(viaje.getShipment()));
            viajeViewHolder.idText.setText(String.valueOf(viaje.getId()));
            viajeViewHolder.pilotoText.setText(viaje.getPilot());
            viajeViewHolder.vehiculoText.setText(viaje.getVehicle());
            viajeViewHolder.tipoPagoText.setText(viaje.getPaymentTypeDescription());
            viajeViewHolder.materialText.setText(viaje.getMaterialDescription());
            viajeViewHolder.origenText.setText(viaje.getOrigin());
            viajeViewHolder.destinoText.setText(viaje.getDestination());
            viajeViewHolder.centroCostoText.setText(viaje.getCostCenter());
            viajeViewHolder.claveLaborText.setText(viaje.getLaborCode());
            viajeViewHolder.hubodometroInicialText.setText(viaje.getStartOdometer());
            viajeViewHolder.hubodometroFinalText.setText(viaje.getEndOdometer());
            viajeViewHolder.distanciaText.setText(viaje.getDistance());
            viajeViewHolder.fechaText.setText(String.valueOf(viaje.getDate()));

            // Only a value of exactly 1 counts as transferred. Both branches set text, color and
            // both buttons, since a recycled holder would otherwise keep the state of the trip it
            // last showed.
            if (viaje.getTransferred() == 1) {

                viajeViewHolder.estadoText.setText("Transferido");
                viajeViewHolder.estadoLayout.setBackgroundResource(R.color.colorPrimary);
                // With delete and transfer hidden, a transferred trip can only be opened by
                // tapping its card.
                viajeViewHolder.eliminarButton.setVisibility(View.GONE);
                viajeViewHolder.transferirButton.setVisibility(View.GONE);

            } else {

                viajeViewHolder.estadoText.setText("Sin Transferir");
                viajeViewHolder.estadoLayout.setBackgroundResource(R.color.colorAccent);
                viajeViewHolder.eliminarButton.setVisibility(View.VISIBLE);
                viajeViewHolder.transferirButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Header and footer types get their own layouts; any other value inflates a trip card.
        if (viewType == ViewTypeHeader) {
            // attachToRoot is false so the row takes layout params from the RecyclerView while
            // RecyclerView does the attaching itself.
            View inflatedLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_grd_datos, viewGroup, false);
            return new HeaderViewHolder(inflatedLayout);
        } else if (viewType == ViewTypeFooter) {
            View inflatedLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_grd_datos, viewGroup, false);
            return new FooterViewHolder(inflatedLayout);
        } else {
            View inflatedLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_viaje_palangana, viewGroup, false);
            return new ViajeViewHolder(inflatedLayout);

        }
    }

    /**
     * Keeps theItems itself as items, a copy as the filter snapshot, and sets the shared static
     * listener.
     */
    public ViajePalanganaAdapter(List<Haul> theItems, Context theContext, ViajeActionListener actionListener) {
        this.items = theItems;
        allItems = new ArrayList<>(theItems);
        clickListener = actionListener;
    }

    /**
     * Swaps in a new list and snapshot without notifying the view, so the caller has to call
     * notifyDataSetChanged afterwards.
     */
    public void setItems(List<Haul> items) {

        // items takes the caller's list itself, while the snapshot is a fresh copy that later
        // edits to that list do not reach.
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }

    /**
     * Callbacks for a card's taps; position indexes items directly because cards start at position
     * 0.
     */
    public interface ViajeActionListener {
        void onOpen(ViajeViewHolder viewHolder, int position);
        void onDelete(ViajeViewHolder viewHolder, int position);
        void onTransfer(ViajeViewHolder viewHolder, int position);
    }

    /**
     * View type ids; onCreateViewHolder maps them to layouts and onBindViewHolder tells holders
     * apart by class.
     */
    private static final int ViewTypeHeader = 0;
    private static final int ViewTypeFooter = 1;
    private static final int ViewTypeViaje = 2;

    /**
     * Holds one trip card's views, found once at creation so binding does not search the layout
     * again, and turns taps on the card and its two buttons into listener calls.
     */
    public class ViajeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView envioText;
        private TextView idText;
        private TextView pilotoText;
        private TextView vehiculoText;
        private TextView tipoPagoText;
        private TextView materialText;
        private TextView origenText;
        private TextView destinoText;
        private TextView centroCostoText;
        private TextView claveLaborText;
        private TextView hubodometroInicialText;
        private TextView hubodometroFinalText;
        private TextView distanciaText;
        private TextView estadoText;
        private TextView fechaText;
        private LinearLayout estadoLayout;

        private Button transferirButton;
        private Button eliminarButton;
        private CardView cardView;

        public ViajeViewHolder(View view) {
            super(view);

            this.envioText = (TextView) view.findViewById(R.id.lblCVEnvio);
            this.idText = (TextView) view.findViewById(R.id.lblCVId);
            this.pilotoText = (TextView) view.findViewById(R.id.lblCVPiloto);
            this.vehiculoText = (TextView) view.findViewById(R.id.lblCVVehiculo);
            this.tipoPagoText = (TextView) view.findViewById(R.id.lblCVTipoDePagoDescripcion);
            this.materialText = (TextView) view.findViewById(R.id.lblCVMaterial);
            this.origenText = (TextView) view.findViewById(R.id.lblCVOrigen);
            this.destinoText = (TextView) view.findViewById(R.id.lblCVDestino);
            this.centroCostoText = (TextView) view.findViewById(R.id.lblCvCentroDeCosto);
            this.claveLaborText = (TextView) view.findViewById(R.id.lblCVClaveDeLabor);
            this.hubodometroInicialText = (TextView) view.findViewById(R.id.lblCVHubodometroInicial);
            this.hubodometroFinalText = (TextView) view.findViewById(R.id.lblCVHubodometroFinal);
            this.distanciaText = (TextView) view.findViewById(R.id.lblCVDistancia);
            this.estadoText = (TextView) view.findViewById(R.id.lblCVEstado);
            this.fechaText = (TextView) view.findViewById(R.id.lblCVFecha);
            this.estadoLayout = (LinearLayout) view.findViewById(R.id.llyCVEstado);

            this.transferirButton = (Button) view.findViewById(R.id.btnCVTransferir);
            // The holder itself handles clicks for all three views; onClick tells them apart by
            // identity.
            this.transferirButton.setOnClickListener(this);

            this.eliminarButton = (Button) view.findViewById(R.id.btnCVEliminar);
            this.eliminarButton.setOnClickListener(this);

            this.cardView = (CardView) view.findViewById(R.id.cv);
            this.cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // With no listener set, taps are ignored.
            if (clickListener != null) {

                if (view == this.cardView) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder
                    // awaits a layout, and that value reaches the listener as is.
                    clickListener.onOpen(this, getAdapterPosition());
                } else if (view == this.eliminarButton) {
                    clickListener.onDelete(this, getAdapterPosition());
                } else if (view == this.transferirButton) {
                    clickListener.onTransfer(this, getAdapterPosition());
                }
            }
        }
    }
}
