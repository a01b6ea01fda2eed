/*
 * Shows rented-machinery records in a RecyclerView as cards followed by one footer row, and
 * narrows them with a text filter. The filter searches allItems, a snapshot copied when the
 * adapter is built or setItems is called, and publishes its matches by clearing and refilling
 * items, the list the cards are bound from. Positions 0 to items.size()-1 map directly to items,
 * and the position equal to items.size() is the footer; an empty list shows no rows at all. Taps
 * on a card or its buttons go through a static listener to onOpen, onDelete or onTransfer with the
 * card's adapter position.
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
import com.ralviria.laboresagricolas.model.RentedMachinery;

import java.util.ArrayList;
import java.util.List;

public class MaquinariaRentadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Snapshot the filter searches. It is an ArrayList copy, so clearing items during filtering
     * leaves it intact, and records added to items later are not searched until setItems runs
     * again.
     */
    List<RentedMachinery> allItems;
    /**
     * Static, so one listener is shared by every instance of this adapter, and each constructor
     * call replaces the listener that rows of earlier instances call.
     */
    private static MaquinariaActionListener clickListener;
    /**
     * The list cards are bound from; it is the very object given to the constructor or setItems,
     * so publishing a filter result clears and refills the caller's list as well.
     */
    public List<RentedMachinery> items;

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread, so
     * only publishResults touches items and notifies the view.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            List<RentedMachinery> newItems = new ArrayList<>();

            // A null or empty query returns every snapshot row, which restores the full list once
            // a search is cleared.
            if (charSequence == null || charSequence.length() == 0) {
                newItems.addAll(allItems);
            } else {

                // The query is lowercased and trimmed but the row text is only lowercased, so "
                // Tractor " becomes "tractor" and matches any row whose toString contains
                // "TRACTOR" anywhere.
                String query = charSequence.toString().toLowerCase().trim();

                for (RentedMachinery row : allItems) {
                    // Matching goes through RentedMachinery.toString, so the fields that can be
                    // searched are the ones that method includes.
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
            // Clearing first makes the result replace the list rather than append to it; the cast
            // holds because performFiltering always stores an ArrayList of RentedMachinery in
            // values.
            items.clear();
            items.addAll((List<RentedMachinery>)filterResults.values);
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

        // Three items give a count of 4: positions 0 to 2 are cards and position 3 is the footer.
        // No items give 0, so an empty list shows no footer either.
        if (this.items.size() == 0) {
            return 0;
        } else {
            return this.items.size() + 1;
        }
    }

    // The header type is never returned; only the last position is the footer.
    @Override
    public int getItemViewType(int position) {
        // With three items, positions 0, 1 and 2 give the card type and position 3, equal to
        // items.size(), gives the footer.
        return position == 0 ? ViewTypeMaquinaria : (position != this.items.size() ? ViewTypeMaquinaria : ViewTypeFooter);
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).headerText.setText("Maquinaria Rentada");
        } else if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).footerText.setText("No se encontraron mas registros...");
        } else {

            // position is always below items.size() here, because the footer position is bound by the
            // branch above.
            RentedMachinery maquinaria = this.items.get(position);
            // The cast holds because any holder that is neither header nor footer was built by the
            // last branch of onCreateViewHolder.
            MaquinariaViewHolder maquinariaViewHolder = (MaquinariaViewHolder) viewHolder;

            maquinariaViewHolder.proveedorText.setText(maquinaria.getSupplier());
            maquinariaViewHolder.proveedorNombreText.setText(maquinaria.getSupplierName());
            maquinariaViewHolder.tipoFacturacionText.setText(maquinaria.getBillingTypeDescription());
            maquinariaViewHolder.tipoServicioText.setText(maquinaria.getServiceTypeDescription());
            maquinariaViewHolder.maquinariaText.setText(maquinaria.getMachinery());
            maquinariaViewHolder.origenText.setText(maquinaria.getOriginDestinationDescription());
            // Any rate above zero shows "SI"; zero or a negative rate shows "NO".
            maquinariaViewHolder.pagoHorasText.setText(maquinaria.getHourlyRate() > 0 ? "SI" : "NO");
            maquinariaViewHolder.centroCostoText.setText(maquinaria.getCostCenter());
            maquinariaViewHolder.claveLaborText.setText(String.valueOf(maquinaria.getLaborCode()));
            maquinariaViewHolder.horometroInicialText.setText(String.valueOf(maquinaria.getStartHourMeter()));
            maquinariaViewHolder.horometroFinalText.setText(String.valueOf(maquinaria.getEndHourMeter()));
            maquinariaViewHolder.fechaText.setText(String.valueOf(maquinaria.getDate()));
            maquinariaViewHolder.cantidadText.setText(maquinaria.getUnits());
            maquinariaViewHolder.areaText.setText(maquinaria.getHectares());

            // Only a value of exactly 1 counts as transferred; any other value takes the else
            // branch. Both branches set the same four properties because holders are recycled, and
            // a branch that skipped one would leave the state of the record the holder showed
            // before.
            if (maquinaria.getTransferred() == 1) {

                maquinariaViewHolder.estadoText.setText("Transferido");
                maquinariaViewHolder.estadoLayout.setBackgroundResource(R.color.colorPrimary);
                // With delete and transfer hidden, a transferred record can only be opened by
                // tapping its card.
                maquinariaViewHolder.eliminarButton.setVisibility(View.GONE);
                maquinariaViewHolder.transferirButton.setVisibility(View.GONE);

            } else {

                maquinariaViewHolder.estadoText.setText("Sin Transferir");
                maquinariaViewHolder.estadoLayout.setBackgroundResource(R.color.colorAccent);
                maquinariaViewHolder.eliminarButton.setVisibility(View.VISIBLE);
                maquinariaViewHolder.transferirButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The view type picks the layout: the header and footer types get their own rows, and any
        // other value inflates a machinery card.
        if (viewType == ViewTypeHeader) {
            // Inflating against the parent with attachToRoot false gives the row layout params
            // from the RecyclerView while leaving the attaching to RecyclerView.
            View inflatedLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_grd_datos, viewGroup, false);
            return new HeaderViewHolder(inflatedLayout);
        } else if (viewType == ViewTypeFooter) {
            View inflatedLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_grd_datos, viewGroup, false);
            return new FooterViewHolder(inflatedLayout);
        } else {
            View inflatedLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_maquinaria_rentada, viewGroup, false);
            return new MaquinariaViewHolder(inflatedLayout);
        }
    }

    /**
     * Keeps theItems itself as items, a copy of it as the filter snapshot, and sets the shared
     * static listener.
     */
    public MaquinariaRentadaAdapter(List<RentedMachinery> theItems, Context theContext, MaquinariaActionListener actionListener) {
        this.items = theItems;
        allItems = new ArrayList<>(theItems);
        clickListener = actionListener;
    }

    /**
     * This replaces items and the filter's copy in allItems and does not notify the view. The
     * caller must call notifyDataSetChanged after swapping the list.
     */
    public void setItems(List<RentedMachinery> items) {

       // items keeps the caller's list itself while allItems gets a fresh copy, so later edits to
       // the caller's list are not seen by the filter.
       this.items = items;
       allItems = new ArrayList<>(items);
    }

    /**
     * Callbacks for a card's taps. position is the holder's adapter position, which indexes items
     * directly because cards start at position 0.
     */
    public interface MaquinariaActionListener {
        void onOpen(MaquinariaViewHolder viewHolder, int position);
        void onDelete(MaquinariaViewHolder viewHolder, int position);
        void onTransfer(MaquinariaViewHolder viewHolder, int position);
    }

    /**
     * View type ids; onCreateViewHolder maps them to layouts, and onBindViewHolder then tells
     * holders apart by class.
     */
    private static final int ViewTypeHeader = 0;
    private static final int ViewTypeFooter = 1;
    private static final int ViewTypeMaquinaria = 2;

    /**
     * Holds one card's views, looked up once when the holder is created so binding does not search
     * the layout again, and turns taps on the card and its two buttons into listener calls.
     */
    public class MaquinariaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView proveedorText;
        private TextView proveedorNombreText;
        private TextView tipoFacturacionText;
        private TextView tipoServicioText;
        private TextView maquinariaText;
        private TextView origenText;
        private TextView pagoHorasText;
        private TextView centroCostoText;
        private TextView claveLaborText;
        private TextView horometroInicialText;
        private TextView horometroFinalText;
        private TextView estadoText;
        private TextView fechaText;
        private LinearLayout estadoLayout;
        private TextView cantidadText;
        private TextView areaText;

        private Button transferirButton;
        private Button eliminarButton;
        private CardView cardView;

        public MaquinariaViewHolder(View view) {
            super(view);

            this.proveedorText = (TextView) view.findViewById(R.id.lblCVProveedor);
            this.proveedorNombreText = (TextView) view.findViewById(R.id.lblCVProveedorNombre);
            this.tipoFacturacionText = (TextView) view.findViewById(R.id.lblCVTipoDeFacturacionDescripcion);
            this.tipoServicioText = (TextView) view.findViewById(R.id.lblCVTipoDeServicioDescripcion);
            this.maquinariaText = (TextView) view.findViewById(R.id.lblCVMaquinaria);
            this.origenText = (TextView) view.findViewById(R.id.lblCVOrigenDestionoDescripcion);
            this.pagoHorasText = (TextView) view.findViewById(R.id.lblCVPagoHrs);
            this.centroCostoText = (TextView) view.findViewById(R.id.lblCvCentroDeCosto);
            this.claveLaborText = (TextView) view.findViewById(R.id.lblCVClaveDeLabor);
            this.horometroInicialText = (TextView) view.findViewById(R.id.lblCVHorometroInicial);
            this.horometroFinalText = (TextView) view.findViewById(R.id.lblCVHorometroFinal);
            this.estadoText = (TextView) view.findViewById(R.id.lblCVEstado);
            this.fechaText = (TextView) view.findViewById(R.id.lblCVFecha);
            this.estadoLayout = (LinearLayout) view.findViewById(R.id.llyCVEstado);
            this.cantidadText = (TextView) view.findViewById(R.id.lblCVCantidad);
            this.areaText = (TextView) view.findViewById(R.id.lblCVArea);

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
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's
                    // position awaits a new layout, and that value is passed on as is.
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
