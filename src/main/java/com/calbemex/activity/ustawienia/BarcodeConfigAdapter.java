/*
 * Shows barcode configuration entries in a RecyclerView, each row giving the configuration text
 * and its precision. Tapping a row opens BarcodeConfigDialog on that same AppConfig object, and
 * the adapter's own dialog subclass acts on the edited values. The items list is shared by
 * reference: SwipeDeleteCallback and the activity change it through getItems, addItem and
 * setItems, and each of those callers has to notify the adapter itself.
 */
package com.calbemex.activity.ustawienia;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbemex.activity.R;

import app.remote.WifiBaseActivity;
import app.model.AppConfig;
import app.retail.VatRateService;
import util.AppUtils;
import util.TextUtils;
import util.ValueFormatter;

import java.util.List;

public class BarcodeConfigAdapter extends RecyclerView.Adapter<BarcodeConfigAdapter.ItemViewHolder> {
    List<AppConfig> items;
    WifiBaseActivity context;
    VatRateService repository;
    View anchorView;

    public BarcodeConfigAdapter(List<AppConfig> items, WifiBaseActivity context, View anchorView) {
        this.items = items;
        this.context = context;
        this.anchorView = anchorView;
        // Built from the same activity passed as context; the edit dialog uses it when a change is
        // confirmed.
        this.repository = new VatRateService(context);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        AppConfig item = items.get(holder.getAdapterPosition());
        holder.titleView.setText(item.getConfiguration());
        // A null from the formatter leaves the description empty, since TextView shows null text
        // as empty.
        holder.descriptionView.setText(ValueFormatter.toPlainStringOrNull(item.getPrecision()));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // No parent is passed, so layout_* attributes on the item layout's root are not applied.
        View view = inflater.inflate(R.layout.ustawienia_barcode_configuration_item, null);
        return new ItemViewHolder(view);
    }

    /**
     * config is the listed entry itself, so confirming the dialog writes the typed values
     * straight into it.
     */
    public void showEditDialog(final AppConfig config) {
        BarcodeConfigDialog dialog = new BarcodeConfigDialog(context, config) {
            @Override
            public void onClick(View v) {
                // super.onClick has already copied the fields into config and dismissed the
                // dialog, so the checks below see the typed values.
                super.onClick(v);
                if (v.getId() == R.id.btnAkceptuj) {
                    // Blank configuration or a precision that came back null blocks the repository
                    // call, but config already holds the typed values either way.
                    if (!TextUtils.isNullOrEmpty(config.getConfiguration()) && config.getPrecision() != null) {
                        repository.removeVatRate(config);
                        BarcodeConfigAdapter.this.notifyDataSetChanged();
                    } else {
                        AppUtils.showMessage(anchorView, context.getString(R.string.err_nie_mozna_dodac_pustych_danych));
                    }
                }
            }
        };
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(AppConfig config) {
        // Appends to the shared list without any notify call; the caller triggers the redraw.
        getItems().add(config);
    }

    public List<AppConfig> getItems() {
        return items;
    }

    public void setItems(List<AppConfig> items) {
        this.items = items;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView descriptionView;
        LinearLayout contentLayout;
        final View rootView;

        public ItemViewHolder(View v) {
            super(v);
            rootView = v;
            titleView = (TextView) v.findViewById(R.id.tvTytul);
            descriptionView = (TextView) v.findViewById(R.id.tvOpis);
            contentLayout = (LinearLayout) v.findViewById(R.id.llContent);
            v.setOnClickListener(this);
        }

        public LinearLayout getContentLayout() {
            return contentLayout;
        }

        @Override
        public void onClick(View v) {
            showEditDialog(items.get(getAdapterPosition()));
        }
    }
}
