/*
 * Shows the lines of one document, chosen by the numeric "dokumentId" extra, together with their
 * count and total value. loadPositions reads the lines, attaches each line's product and computes
 * the total in the background, then hands the lines to the adapter and updates the summary; it
 * runs on every resume and after the price dialog closes. The document's type, read at creation
 * and again when the menu is built or the count toggle is used, picks the header icon, hides the
 * sum for some types and decides which menu items show. The add button opens
 * PozycjeDokumentuDodajPager, passing the document id and the icon's resource id as strings.
 */
package com.calbemex.activity.przegladanie.dokument;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.remote.WifiBaseActivity;

import com.calbemex.activity.R;
import com.nmaltais.calcdialog.CalcDialog;

import app.dialog.ChoiceDialog;

import app.model.DocumentType;

import app.document.DocumentCallback;
import app.document.DocumentLinesAdapter;
import app.document.SwipeDeleteCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.Document;
import app.model.DocumentLine;
import app.model.ProductLine;

import prefs.PrefKeys;

import common.ChoiceItem;
import common.ChoiceOption;

import app.retail.DocumentLineService;
import app.retail.InvoiceService;
import app.retail.ProductDataService;

import app.settings.PriceSettingDialog;

import util.AppUtils;
import util.ValueFormatter;

public class PozycjeDokumentuActivity extends WifiBaseActivity implements View.OnClickListener, DocumentCallback,
        CalcDialog.CalcDialogCallback {
    String documentTitle;
    String documentId;
    RecyclerView recyclerView;
    FloatingActionButton addButton;
    DocumentLineService positionRepository;
    DocumentLinesAdapter positionsAdapter;
    SwipeDeleteCallback swipeCallback;
    ItemTouchHelper itemTouchHelper;
    StaggeredGridLayoutManager layoutManager;
    ImageView docTypeImage;
    TextView countText;
    TextView sumText;
    ProgressBar progressBar;

    /**
     * Sets the header icon for the type and stores the same resource id as the view's tag, which
     * onClick forwards to the add screen. PRZYWIESZKI and ETYKIETY also hide the sum; a type not
     * listed here leaves the icon, its tag and the sum untouched.
     */
    private void applyDocType(Document findInvoice) {
        switch (DocumentType.fromCode(findInvoice.getType(), this)) {
            case PRZYWIESZKI:
                this.sumText.setVisibility(View.INVISIBLE);
                this.docTypeImage.setImageResource(R.mipmap.wprowadzanie_przywieszki);
                this.docTypeImage.setTag(R.mipmap.wprowadzanie_przywieszki);
                break;
            case FAKTURA:
                this.docTypeImage.setImageResource(R.mipmap.wprowadzanie_faktura);
                this.docTypeImage.setTag(R.mipmap.wprowadzanie_faktura);
                break;
            case ETYKIETY:
                this.sumText.setVisibility(View.INVISIBLE);
                this.docTypeImage.setImageResource(R.mipmap.wprowadzanie_etykiety);
                this.docTypeImage.setTag(R.mipmap.wprowadzanie_etykiety);
                break;
            case INWENTARYZACJA:
                this.docTypeImage.setImageResource(R.mipmap.wprowadzanie_inwent);
                this.docTypeImage.setTag(R.mipmap.wprowadzanie_inwent);
                break;
        }
    }

    @Override
    public void initPosition() {
        // The document title from the extras takes precedence over the inherited position value;
        // the action bar title is set only when one of them is non-null.
        if (getPageTitle() != null) {
            position = getPageTitle();
        }
        if (position != null) {
            getSupportActionBar().setTitle(position);
        }
    }

    /**
     * The count is written at once. A null sum means no total is at hand, so the value is computed
     * in a background task and written when it finishes; a non-null sum is shown directly.
     */
    public void updateSummary(List<ProductLine> positions, BigDecimal sum) {
        this.countText.setText(this.getString(R.string.tv_ilosc_pozycji) + " " + positions.size());
        if (sum == null) {
            new AsyncTask<Void, Void, BigDecimal>() {

                @Override
                protected BigDecimal doInBackground(Void... voids) {
                    // A new service is made for this one call, with the activity as its context.
                    InvoiceService service = new InvoiceService(PozycjeDokumentuActivity.this);
                    return service.computeValue(Long.parseLong(documentId));
                }

                @Override
                protected void onPostExecute(BigDecimal s) {
                    super.onPostExecute(s);
                    sumText.setText(getString(R.string.tv_suma) + " " + ValueFormatter.formatMoney(s) + getString(R.string.unit_currency));
                }
            }.execute();
        } else {
            sumText.setText(this.getString(R.string.tv_suma) + " " + ValueFormatter.formatMoney(sum) + this.getString(R.string.unit_currency));
        }
    }


    public void showCurrencyDialog() {
        // The dialog edits the PRICE_TYPE preference; closing it reloads the lines and the total
        // and scrolls to the last line.
        Dialog priceDialog = new PriceSettingDialog(this, PrefKeys.PRICE_TYPE);
        priceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                loadPositions(true);
            }
        });
        priceDialog.show();
    }

    /**
     * trueScrollToLast chooses whether the list jumps to its last line after loading. Each call
     * starts a new task, whose own field collects the lines in the background for onPostExecute.
     */
    public void loadPositions(Boolean trueScrollToLast) {
        new AsyncTask<Void, Void, BigDecimal>() {
            List<ProductLine> lines = new ArrayList<>();

            @Override
            protected BigDecimal doInBackground(Void... voids) {
                // One product query follows for each line, so the loading time grows with the
                // number of lines.
                List<DocumentLine> dLines = positionRepository.findLines(Long.parseLong(documentId));
                for (DocumentLine line : dLines) {
                    ProductLine pLine = new ProductLine(line);
                    pLine.setProduct(positionRepository.findProductOfLine(line));
                    lines.add(pLine);
                }
                InvoiceService service = new InvoiceService(PozycjeDokumentuActivity.this);
                // The total comes from the service, not from summing the lines loaded above.
                return service.computeValue(Long.parseLong(documentId));
            }

            @Override
            protected void onPostExecute(BigDecimal global) {
                super.onPostExecute(global);
                // The adapter receives the new lines here, on the main thread, right before the
                // list is told.
                positionsAdapter.setItems(lines);
                positionsAdapter.notifyDataSetChanged();
                // Passes the service's total; if it is null, updateSummary computes it again.
                updateSummary(lines, global);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (trueScrollToLast) {
                    recyclerView.scrollToPosition(positionsAdapter.getItems().size() - 1);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // While loading, the list is hidden behind the progress bar; onPostExecute swaps
                // them back.
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }.execute();
    }


    @Override
    public void onDocument(ProductLine position) {
        // Hands the line to the swipe callback's replaceItem; this activity keeps no copy of it.
        this.swipeCallback.replaceItem(position);
    }

    @Override
    public void onValueEntered(int requestCode, BigDecimal value) {
        // Forwards the calculator result to the adapter, which takes the value first and the
        // request code second.
        positionsAdapter.onValue(value, requestCode);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDodajPozycje) {
            // Both values travel as strings; the pager parses "dokTypeRes" back with
            // Integer.parseInt to show the same icon.
            Map<String, String> bundle = new HashMap<>();
            bundle.put("dokumentId", this.documentId);
            bundle.put("dokTypeRes", String.valueOf(docTypeImage.getTag()));
            openPageWithOptions(PozycjeDokumentuDodajPager.class, bundle, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dokument_podglad);
        this.recyclerView = findViewById(R.id.listView);
        this.addButton = findViewById(R.id.btnDodajPozycje);
        this.sumText = findViewById(R.id.tvSuma);
        this.countText = findViewById(R.id.tvIloscPozycji);
        this.docTypeImage = findViewById(R.id.imDocType);
        this.progressBar = findViewById(R.id.progressBarPos);
        super.onCreate(savedInstanceState);
        this.addButton.setOnClickListener(this);
        // Both extras are required, and "dokumentId" must parse as a long, here and in every later
        // lookup.
        Bundle extras = getIntent().getExtras();
        this.documentTitle = extras.getString("tytulDokumentu");
        this.documentId = extras.getString("dokumentId");

        this.positionRepository = new DocumentLineService(this);
        // The document is read on the main thread, here only for the icon; the menu methods look
        // it up again.
        Document invoice = this.positionRepository.findInvoice(Long.parseLong(this.documentId));

        this.applyDocType(invoice);

        this.layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.recyclerView.getContext(), this.layoutManager.getOrientation()));
        // The button starts at zero scale and appears only when slideAppBarIn animates it to full
        // size.
        this.addButton.setScaleX(0);
        this.addButton.setScaleY(0);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.positionsAdapter = new DocumentLinesAdapter(this, new ArrayList<ProductLine>(), this.positionRepository);
        this.recyclerView.setAdapter(this.positionsAdapter);
        // drag flags: up | down, swipe flags: left | right
        this.swipeCallback = new SwipeDeleteCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this, this.positionsAdapter);

        this.itemTouchHelper = new ItemTouchHelper(this.swipeCallback);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The type is read from storage again each time the menu is built.
        DocumentType type = DocumentType.fromCode(this.positionRepository.findInvoice(Long.valueOf(this.documentId)).getType(), this);
        getMenuInflater().inflate(R.menu.menu_pozycje_dokumentu, menu);
        // ETYKIETY takes its check mark from its own preference and hides the currency item;
        // INWENTARYZACJA takes its check mark from its preference and keeps the currency item;
        // FAKTURA hides both; any other type keeps the menu as inflated.
        if (DocumentType.ETYKIETY.equals(type)) {
            menu.findItem(R.id.action_always_one_count).setChecked(AppUtils.getPref(this, PrefKeys.ALWAYS_ONE_COUNT_ETYKIETY, Boolean.class));
            MenuItem currency = menu.findItem(R.id.action_change_currency_type);
            currency.setVisible(false);
        } else if (DocumentType.INWENTARYZACJA.equals(type)) {
            MenuItem countOne = menu.findItem(R.id.action_always_one_count);
            countOne.setChecked(AppUtils.getPref(this, PrefKeys.ALWAYS_ONE_COUNT_INWENTARYZACJA, Boolean.class));
        } else if (DocumentType.FAKTURA.equals(type)) {
            menu.findItem(R.id.action_change_currency_type).setVisible(false);
            MenuItem countOne = menu.findItem(R.id.action_always_one_count);
            countOne.setVisible(false);
        }
        if (!AppUtils.getPref(this, PrefKeys.PRINT_ENABLED, Boolean.class)){
            menu.findItem(R.id.action_print).setVisible(false);
        }
        // Returning false keeps Android from showing the menu, which happens only for a FAKTURA
        // document with printing disabled; for example, FAKTURA with PRINT_ENABLED true returns
        // true, and ETYKIETY returns true whatever the preference.
        return AppUtils.getPref(this, PrefKeys.PRINT_ENABLED, Boolean.class) || !DocumentType.FAKTURA.equals(type);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_change_currency_type) {
            showCurrencyDialog();
        } else if (id == R.id.action_always_one_count) {
            // The preference key follows the document's type; for any other type only the check
            // mark changes.
            Document document = positionRepository.findInvoice(Long.valueOf(documentId));
            DocumentType type = DocumentType.fromCode(document.getType(), this);
            if (DocumentType.INWENTARYZACJA.equals(type)) {
                AppUtils.setPref(PozycjeDokumentuActivity.this, PrefKeys.ALWAYS_ONE_COUNT_INWENTARYZACJA, !item.isChecked());
            } else if (DocumentType.ETYKIETY.equals(type)) {
                AppUtils.setPref(PozycjeDokumentuActivity.this, PrefKeys.ALWAYS_ONE_COUNT_ETYKIETY, !item.isChecked());
            }
            item.setChecked(!item.isChecked());
        } else if (id == R.id.action_print) {
            ProductDataService service = new ProductDataService(this);
            List<ChoiceItem> choiceItems = service.findReports();
            // With exactly one report, it runs at once without a dialog; zero or several reports
            // open ChoiceDialog. Either way the current lines go in as a ChoiceOption array, so
            // the adapter's items must be storable in that array type.
            if (choiceItems.size() == 1) {
                service.handleChoice(null, choiceItems.get(0), positionsAdapter.getItems().toArray(new ChoiceOption[positionsAdapter.getItems().size()]));
            } else {
                new ChoiceDialog(this, service, true, positionsAdapter.getItems().toArray(new ChoiceOption[positionsAdapter.getItems().size()])).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first, reloads from storage and scrolls to the last line.
        loadPositions(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Shows the progress bar while stopped, so the screen reopens in its loading state until
        // loadPositions finishes.
        this.recyclerView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void slideAppBarIn() {
        super.slideAppBarIn();
        // Brings the add button to full size together with the app bar.
        this.addButton.animate().scaleX(1).scaleY(1);
    }

    @Override
    public String getPageTitle() {
        // The title from the "tytulDokumentu" extra; initPosition puts it in the action bar.
        return this.documentTitle;
    }

    @Override
    protected float getHiddenOffset() {
        return -375.0f;
    }
}
