/*
 * Shows documents in a RecyclerView, drawing each null entry as a progress row, and asks for more
 * pages as the user scrolls. The scroll listener set up in the constructor calls the load-more
 * listener at most once per trigger. The caller must call resetLoadTriggered() before another page
 * can be requested, and pause()/resume() block or allow the request itself. Each document row
 * stores its position in the name view's hint, so the shared onClick() can open that document's
 * item list through the activity. The list is held by reference, and getDocuments()/setDocuments()
 * expose it to other code that edits it in place.
 */
package app.document;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbemex.activity.R;
import com.calbemex.activity.przegladanie.dokument.PozycjeDokumentuActivity;

import app.model.Document;
import app.remote.WifiBaseActivity;

import app.model.DocumentType;

import prefs.PrefKeys;

import util.AppUtils;
import util.TextUtils;
import util.ValueFormatter;

import common.OnLoadMoreListener;
import app.model.Product.PriceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Value returned by getItemViewType() for non-null entries. viewTypeProgress below is returned
     * for null entries, so a null placed in the list shows a spinner.
     */
    final private int viewTypeDocument = 1;
    final private int viewTypeProgress = 0;
    /**
     * Set on each scroll to the layout manager's total item count, not to a position.
     */
    private int lastVisibleItem;
    /**
     * Only index 0 is compared against the item count.
     */
    private int[] lastPositions;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Becomes true when the end of the list is reached and stays true until resetLoadTriggered(),
     * so each reset allows at most one page request.
     */
    private boolean loadTriggered = false;
    /**
     * While true, reaching the end still sets loadTriggered without calling the listener, so
     * resume() alone does not bring that request back.
     */
    private boolean paused = false;

    WifiBaseActivity activity;

    List<Document> documents;

    public DocumentAdapter(List<Document> documents, final WifiBaseActivity activity, RecyclerView recyclerView) {

        this.documents = documents;
        this.activity = activity;

        // The scroll listener is attached only under a StaggeredGridLayoutManager. Otherwise no
        // further pages are ever requested.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    lastVisibleItem = layoutManager.getItemCount();
                    lastPositions = layoutManager.findLastVisibleItemPositions(new int[]{0});

                    // asks for the next page of 20 once the end of the list is reached
                    if (!loadTriggered
                            && lastVisibleItem == lastPositions[0] + 1) {
                        // The page holding the first row not shown is requested: with 40 rows page
                        // 40/20 = 2, with 19 left after a swipe page 0 again.
                        if (loadMoreListener != null && !paused) {
                            loadMoreListener.onLoadMore(lastVisibleItem / 20);
                        }
                        // Set even when the listener is null or paused, so that trigger is used up
                        // until resetLoadTriggered() is called.
                        loadTriggered = true;
                    }
                }
            });
        }

    }
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in documents is what turns a position into a progress row.
        return documents.get(position) != null ? viewTypeDocument : viewTypeProgress;
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView typeIcon;
        TextView sumView;
        TextView countView;
        TextView dateView;
        final View root;

        public DocumentViewHolder(View v) {
            super(v);
            root = v;
            nameView = (TextView) v.findViewById(R.id.tvNazwa);
            typeIcon = (ImageView) v.findViewById(R.id.tvTypDokumentu);
            sumView = (TextView) v.findViewById(R.id.tvSuma);
            countView = (TextView) v.findViewById(R.id.tvIloscPozycji);
            dateView = (TextView) v.findViewById(R.id.tvData);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if(viewType == viewTypeDocument) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dokument_item, null);
            vh = new DocumentViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, null);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    private void bindCount(Document document, TextView view) {

        // Shows the count label followed by a space and getItemCount(), for example "<label> 12".
        view.setText(activity.getString(R.string.tv_ilosc_pozycji) + " " + document.getItemCount());
    }

    private void bindSum(Document document, TextView view) {

        // ETYKIETY documents show no sum at all. Every other type makes the view visible again, so
        // a recycled row does not stay hidden.
        if (DocumentType.ETYKIETY.getCode() == document.getType()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            String sum = getSumLabel(document) + " "
                    + ValueFormatter.formatMoney(document.getTotal())
                    + activity.getString(R.string.unit_currency);

            view.setText(sum);
        }
    }

    /**
     * FAKTURA documents always use the plain sum label. Other types take their label from the
     * PRICE_TYPE preference, which is read again on every bind. A price type that matches no case
     * leaves the label empty, so the sum text starts with a space.
     */
    private String getSumLabel(Document document) {

        String sum = "";

        if (DocumentType.fromCode(document.getType(), activity) == DocumentType.FAKTURA) {
            sum = activity.getString(R.string.tv_suma);
        } else {
            int priceType = AppUtils.getPref(activity,
                    PrefKeys.PRICE_TYPE, Integer.class);

            switch (PriceType.fromCode(priceType)) {
                case ZAKUPU_NETTO:
                    sum = activity.getString(R.string.tv_suma_zakupu_netto);
                    break;
                case ZAKUPU_BRUTTO:
                    sum = activity.getString(R.string.tv_suma_zakupu_brutto);
                    break;
                case SPRZEDAZY:
                    sum = activity.getString(R.string.tv_suma_sprzedazy);
                    break;
                default:
                    break;
            }
        }

        return sum;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public void resume() {
        paused = false;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof DocumentViewHolder) {
            DocumentViewHolder holderD = (DocumentViewHolder) holder;

            // Looks the document up by holder.getAdapterPosition(), while the hint below stores
            // the position passed in. The click handler later relies on the hint.
            Document document = documents.get(holder.getAdapterPosition());

            holderD.nameView.setText(document.getName());

            bindCount(document, holderD.countView);
            bindSum(document, holderD.sumView);

            holderD.dateView.setText(ValueFormatter.formatDayMonth(document.getEntryDate()));

            // the hint keeps the position for the click handler
            holderD.nameView.setHint(String.valueOf(position));
            // A null or empty name is shown as a single space.
            if (!TextUtils.isNullOrEmpty(document.getName())) {
                holderD.nameView.setText(document.getName());
            } else {
                holderD.nameView.setText(" ");
            }

            // Types not listed here leave whatever icon the recycled holder last showed.
            switch (DocumentType.fromCode(document.getType(), activity)) {
                case FAKTURA:
                    holderD.typeIcon.setImageResource(R.mipmap.wprowadzanie_faktura);
                    break;
                case ETYKIETY:
                    holderD.typeIcon.setImageResource(R.mipmap.wprowadzanie_etykiety);
                    break;
                case INWENTARYZACJA:
                    holderD.typeIcon.setImageResource(R.mipmap.wprowadzanie_inwent);
                    break;
                case PRZYWIESZKI:
                    holderD.typeIcon.setImageResource(R.mipmap.wprowadzanie_przywieszki);
                    break;
            }

            // Every document row shares this adapter as its click listener. onClick() tells the
            // rows apart only by the hint.
            holderD.root.setOnClickListener(this);

            // Both branches set a color, so a recycled row never keeps the previous document's
            // background: grey4 for signed documents, biel otherwise.
            if (document.getSigned()) {
                holderD.root.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey4));
            } else {
                holderD.root.setBackgroundColor(ContextCompat.getColor(activity, R.color.biel));
            }
        } else {

            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        // Counts null progress entries as rows too.
        return documents.size();
    }

    @Override
    public void onClick(View view) {

        // Reads the position that onBindViewHolder() stored in the name view's hint. The hint must parse as an
        // integer.
        Integer hint = Integer.valueOf(((TextView) view.findViewById(R.id.tvNazwa)).getHint().toString());
        // The hint indexes documents as it stands at click time, so it must still be a valid
        // position.
        openDocumentPositions(documents.get(hint).getName(), hint);
    }

    /**
     * Passes the document id as a string under "dokumentId" and the title under "tytulDokumentu"
     * to the opened page. The id is taken from documents at the given position.
     */
    public void openDocumentPositions(String documentTitle, Integer position) {

        Map<String, String> parameters = new HashMap<>();
        parameters.put("dokumentId", String.valueOf(documents.get(position).getId()));
        parameters.put("tytulDokumentu", documentTitle);

        activity.openPageWithParams(PozycjeDokumentuActivity.class, parameters);
    }

    /**
     * Allows the scroll listener to request a page again. Until it is called, no further page is
     * asked for.
     */
    public void resetLoadTriggered() {
        loadTriggered = false;
    }

    /**
     * Stops the scroll listener from calling the load-more listener until resume().
     */
    public void pause() {
        paused = true;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
