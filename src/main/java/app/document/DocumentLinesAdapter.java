/*
 * Binds a list of ProductLine items into RecyclerView rows showing order number, name, barcode,
 * quantity and a price chosen by document type, and opens a PriceEditDialog when a row is tapped.
 * On each bind, the line's document is fetched through the DocumentLineService. Its type decides
 * which price is shown and whether the quantity and price views are hidden. Calculator results
 * that reach this adapter through onValue are passed on to the edit dialog while it is showing.
 * After an accepted edit, that dialog asks the host activity to reload its positions.
 */
package app.document;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Document;
import app.model.Product;
import app.model.ProductLine;
import app.retail.DocumentLineService;
import app.settings2.ValueCallback;
import com.calbemex.activity.R;
import com.calbemex.activity.przegladanie.dokument.PozycjeDokumentuActivity;
import app.model.Product.PriceType;
import app.model.DocumentType;
import prefs.PrefKeys;
import util.AppUtils;
import util.ValueFormatter;

import java.math.BigDecimal;
import java.util.List;

/**
 * Implements ValueCallback so that calculator values can be relayed to the row's edit dialog.
 */
public class DocumentLinesAdapter  extends RecyclerView.Adapter<DocumentLinesAdapter.ItemViewHolder> implements ValueCallback {

    /**
     * The list is held by reference. setItems replaces it, and renumberItems changes its elements
     * in place.
     */
    private List<ProductLine> items;
    private FragmentActivity activity;
    DocumentLineService priceRepository;
    /**
     * Last edit dialog opened from a row tap. Each tap replaces it, and onValue reads it to pass
     * on calculator results.
     */
    PriceEditDialog dialog;

    public DocumentLinesAdapter(FragmentActivity activity, List<ProductLine> orderLines, DocumentLineService documentLineService) {
        this.activity = activity;
        this.items = orderLines;
        this.priceRepository = documentLineService;
    }

    /**
     * Runs after bindPriceLine in onBindViewHolder, so for PRZYWIESZKI the price view ends up
     * invisible whatever bindPriceLine set. For other types, both views keep the visibility they
     * already had.
     */
    private void hideQuantityForType(Document orderHeader, TextView quantityText, TextView priceText) {
        DocumentType docType = DocumentType.fromCode(orderHeader.getType(), activity);

        switch (docType) {
            case PRZYWIESZKI:
                quantityText.setVisibility(View.INVISIBLE);
                priceText.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * For FAKTURA the line's own net purchase price is shown. For PRZYWIESZKI nothing is shown.
     * Other types show the product price chosen by PRICE_TYPE. A missing product, unmatched
     * preference or null price hides the row.
     */
    private void bindPriceLine(ProductLine orderLine, Document orderHeader, TextView priceText) {

        // For PRZYWIESZKI both stay null, so the null check below hides the price view.
        String prefix = null;
        BigDecimal dPrice = null;

        DocumentType docType = DocumentType.fromCode(orderHeader.getType(), activity);

        if (DocumentType.FAKTURA.equals(docType)) {
            dPrice = orderLine.getPurchaseNet();
            prefix = activity.getResources().getString(R.string.tv_cena);
        } else if (DocumentType.PRZYWIESZKI.equals(docType)) {
            //nothing
        } else {
            // Outside FAKTURA the price comes from the product record found for the line, not from
            // the line itself.
            Product product = priceRepository.findProductOfLine(orderLine);
            // Default label, kept only when the product is missing or the preference matches no
            // case below.
            prefix = activity.getResources().getString(R.string.tv_cena_netto);

            if (null != product) {
                // The PRICE_TYPE preference is read again on every bind, so a changed setting
                // shows on the next bind.
                Integer priceType = AppUtils.getPref(activity, PrefKeys.PRICE_TYPE, Integer.class);
                switch (PriceType.fromCode(priceType)) {
                    case ZAKUPU_NETTO:
                        dPrice = product.getPurchaseNet();
                        prefix = activity.getResources().getString(R.string.tv_cena_netto);
                        break;
                    case ZAKUPU_BRUTTO:
                        dPrice = product.getPurchaseGross();
                        prefix = activity.getResources().getString(R.string.tv_cena_brutto);
                        break;
                    case SPRZEDAZY:
                        dPrice = product.getSellPrice();
                        prefix = activity.getResources().getString(R.string.tv_cena_sprzedazy);
                        break;
                    default:
                        break;
                }
            }
        }

        if (dPrice == null) {
            priceText.setVisibility(View.INVISIBLE);
        } else {
            priceText.setVisibility(View.VISIBLE);
            // Text is the label, a space, the formatted amount and the currency unit string
            // appended directly.
            priceText.setText(prefix + " " + ValueFormatter.formatMoney(dPrice) + activity.getString(R.string.unit_currency));
        }

    }

    public DocumentLineService getPriceRepository() {
        return priceRepository;
    }

    public List<ProductLine> getItems() {
        return items;
    }

    /**
     * Every bind calls findInvoice with the line's document id, so rows of the same document
     * repeat that lookup. setupClick runs first and captures the line at this position for the
     * click handler.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        itemViewHolder.setupClick(position);
        ProductLine documentLine = items.get(position);
        Document orderHeader = priceRepository.findInvoice(documentLine.getDocumentId());
        // A null name becomes empty, so order number 3 with no name reads "3. ".
        String productName = documentLine.getName() != null ? documentLine.getName() : "";
        itemViewHolder.nameText.setText(documentLine.getOrderNumber() + ". " + productName);
        itemViewHolder.symbolText.setText(documentLine.getBarcode());
        // The label and the stock are joined with no separator. A null stock goes through
        // toPlainStringOrNull.
        itemViewHolder.quantityText.setText(activity.getResources().getString(R.string.tv_ilosc) + ValueFormatter.toPlainStringOrNull(documentLine.getStock()));
        bindPriceLine(documentLine, orderHeader, itemViewHolder.priceText);
        hideQuantityForType(orderHeader, itemViewHolder.quantityText, itemViewHolder.priceText);
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.przegladanie_magazyn_list_item, null);
        return new ItemViewHolder(view);
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller must trigger
     * the refresh.
     */
    public void setItems(List<ProductLine> items) {
        this.items = items;
    }

    public void renumberItems() {
        Integer number = 1;
        for (ProductLine line : this.items) {
            line.setOrderNumber(number);
            ++number;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        TextView nameText;
        LinearLayout contentLayout;
        TextView symbolText;
        TextView quantityText;
        TextView priceText;

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;
            nameText = (TextView) view.findViewById(R.id.tvNazwa);
            contentLayout = (LinearLayout) view.findViewById(R.id.llContent);
            symbolText = (TextView) view.findViewById(R.id.tvSymbol);
            quantityText = (TextView) view.findViewById(R.id.tvIlosc);
            priceText = (TextView) view.findViewById(R.id.tvCena);
        }

        public LinearLayout getContentLayout() {
            return contentLayout;
        }

        /**
         * The line is read from items at bind time, so a click uses that captured line even if the
         * list changes before the row is rebound.
         */
        public void setupClick(final int position) {
            final ProductLine line = items.get(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product oProduct = priceRepository.findProductOfLine(line);
                    // With no product matching the line, a Product built from only its barcode is
                    // used, so the dialog still opens.
                    if(null == oProduct){
                        oProduct = new Product(line.getBarcode());
                    }
                    // The line's document id goes in as the id string and the line id as
                    // lineId.
                    dialog = new PriceEditDialog(activity, oProduct, String.valueOf(line.getDocumentId()), line.getId(), position) {
                        // super.onClick runs first so the accepted edit is saved before the
                        // reload. callback is the dialog's own field, cast from the activity in
                        // its constructor, and it is cast here to PozycjeDokumentuActivity.
                        @Override
                        public void onClick(View view) {
                            super.onClick(view);
                            // reload the list after an accepted edit
                            if (view.getId() == R.id.btnAkceptuj) {
                                ((PozycjeDokumentuActivity) callback).loadPositions(false);
                            }
                        }
                    };
                    dialog.show();
                }
            });
        }
    }

    /**
     * Values are passed on only while the last-opened dialog is showing. Values that arrive after
     * it closes are dropped.
     */
    @Override
    public void onValue(BigDecimal value, int calcDialogId) {
        if(dialog != null && dialog.isShowing()){
            if (dialog instanceof PriceEditDialog) {
                dialog.onValue(value, calcDialogId);
            }
        }
    }
}
