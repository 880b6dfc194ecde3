/*
 * Binds Product rows into list items, marking the search text inside the name, barcode and symbol,
 * and showing the stock and one price picked by a stored preference. getView inflates a row and
 * fills the three marked fields through highlightMatches, the stock field directly, and the price
 * field through bindPriceText. bindPriceText reads the price-type preference on each bind, so a
 * changed setting shows once the rows are redrawn. addItems appends to the list given to the
 * constructor and does not notify the list view.
 */
package app.warehouse;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calbemex.activity.R;

import java.util.List;

import app.model.Product;

import android.support.v4.content.ContextCompat;
import app.model.Product.PriceType;
import prefs.PrefKeys;
import util.AppUtils;
import util.ValueFormatter;

public class ProductListAdapter extends ArrayAdapter<Product> {
    private final Context context;
    private final int layoutResId;
    /**
     * Held by reference: addItems grows this same list and getItems hands it back, so callers see
     * and share every change.
     */
    private List<Product> items;
    /**
     * Split on '%' into parts that highlightMatches marks in order; it is fixed for the adapter's
     * lifetime.
     */
    private final String highlightQuery;

    public ProductListAdapter(Context context, int resource, List<Product> objects, String highlightQuery) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.layoutResId = resource;
        this.highlightQuery = highlightQuery;
    }

    /**
     * Marks each '%'-separated query part in order, each search starting just past the previous
     * match, so every part is marked only when the parts appear in that order. E.g. query "ab%cd"
     * on "xxABxCD" marks 2–4, moves the start to 4, then finds "cd" at 5 and marks 5–7. A part
     * that is not found is skipped and the start stays put. Null content leaves the view's text
     * unchanged.
     */
    private void highlightMatches(TextView view, String content) {
        if (content != null) {
            Spannable word = new SpannableString(content);

            String[] queryParts = highlightQuery.split("%");

            int fromIndex = 0;

            for (String part : queryParts) {
                // Both sides are lowercased, so the match ignores case and the offsets come from
                // the lowercased content.
                if (content.toLowerCase().indexOf(part.toLowerCase(), fromIndex) >= 0) {
                    fromIndex = content.toLowerCase().indexOf(part.toLowerCase(), fromIndex);
                    word.setSpan(
                            new BackgroundColorSpan(ContextCompat.getColor(context, R.color.accentLight)),
                            fromIndex,
                            fromIndex + part.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fromIndex += part.length();
                }

            }

            // The text is set only after every span is attached, so the view shows all marks at
            // once.
            view.setText(word);
        }
    }

    /**
     * Maps the stored code to a PriceType, then builds that type's label plus the formatted amount
     * and currency unit. When that price is null, it builds the label plus the no-data string
     * instead. Each case uses its own label and getter.
     */
    private void bindPriceText(TextView priceView, Product data) {
        String price = null;

        PriceType priceType = PriceType.fromCode(AppUtils.getPref(context, PrefKeys.PRICE_TYPE_KEY, Integer.class));

        switch (priceType) {
            case SPRZEDAZY:
                price =
                        (data.getSellPrice() != null ?
                        getContext().getResources().getString(R.string.tv_cena_sprzedazy) + " " + ValueFormatter.formatMoney(data.getSellPrice())+ getContext().getResources().getString(R.string.unit_currency) :
                        getContext().getResources().getString(R.string.tv_cena_sprzedazy) + " " + getContext().getResources().getString(R.string.tv_brak_danych));
                break;
            case ZAKUPU_BRUTTO:
                price =
                        data.getPurchaseGross() != null ?
                        getContext().getResources().getString(R.string.tv_cena_brutto) + " " + ValueFormatter.formatMoney(data.getPurchaseGross())+ getContext().getResources().getString(R.string.unit_currency) :
                        getContext().getResources().getString(R.string.tv_cena_brutto) + " " + getContext().getResources().getString(R.string.tv_brak_danych);
                break;
            case ZAKUPU_NETTO:
                price = data.getPurchaseNet() != null ?
                        getContext().getResources().getString(R.string.tv_cena_netto) + " " + ValueFormatter.formatMoney(data.getPurchaseNet())+ getContext().getResources().getString(R.string.unit_currency) :
                        getContext().getResources().getString(R.string.tv_cena_netto) + " " + getContext().getResources().getString(R.string.tv_brak_danych);
                break;
        }

        priceView.setText(price);
   }

    /**
     * The list view is not told of the new rows; the caller must call notifyDataSetChanged
     * afterward, as SearchTask does.
     */
    public void addItems(List<Product> newItems) {
        this.items.addAll(newItems);
    }

    public List<Product> getItems(){
        return items;
    }

    /**
     * Inflates a new row from layoutResId on each call, then fills the five text views from the
     * product at position in items.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutResId, parent, false);

        TextView nazwaView = (TextView) row.findViewById(R.id.tvNazwa);
        TextView symbolView = (TextView) row.findViewById(R.id.tvSymbol);
        TextView barcodeView = (TextView) row.findViewById(R.id.tvKod);

        TextView ilosc = (TextView) row.findViewById(R.id.tvIlosc);
        TextView cena = (TextView) row.findViewById(R.id.tvCena);

        Product productItem = items.get(position);

        highlightMatches(nazwaView, productItem.getName());
        highlightMatches(barcodeView, productItem.getBarcode());
        highlightMatches(symbolView, productItem.getSymbol());
        ilosc.setText(getContext().getResources().getString(R.string.tv_ilosc) + ValueFormatter.toStringOrDefault(productItem.getStock(),getContext().getResources().getString(R.string.tv_brak_danych)));
        bindPriceText(cena, productItem);
        return row;
    }
}
