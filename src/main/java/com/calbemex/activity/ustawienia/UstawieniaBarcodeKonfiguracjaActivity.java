/*
 * Lists barcode configurations from VatRateService and lets the user add them or delete them by
 * swiping. onCreate wires the RecyclerView to a BarcodeConfigAdapter and a SwipeDeleteCallback;
 * each onResume reloads the whole list on a background thread while the progress bar takes the
 * list's place. The add button opens BarcodeConfigDialog on a new AppConfig and stores it on
 * accept. onStop puts the screen back in its loading state, and the add button stays scaled to
 * zero until slideAppBarIn grows it.
 */
package com.calbemex.activity.ustawienia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;

import com.calbemex.activity.R;

import app.remote.WifiBaseActivity;
import app.model.AppConfig;
import app.retail.VatRateService;
import util.AppUtils;
import util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UstawieniaBarcodeKonfiguracjaActivity extends WifiBaseActivity implements View.OnClickListener {
    BarcodeConfigAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    FloatingActionButton addButton;

    VatRateService repository;

    /**
     * Runs on every onResume, so the adapter's list is replaced each time with what the repository
     * returns.
     */
    private void loadConfigurations() {
        new AsyncTask<Void, Void, List<AppConfig>>() {
            @Override
            protected List<AppConfig> doInBackground(Void... params) {
                // Runs off the main thread; onPreExecute and onPostExecute, which touch views, run
                // on it.
                return repository.getVatRates();
            }

            @Override
            protected void onPostExecute(List<AppConfig> rates) {
                super.onPostExecute(rates);
                // The list is swapped on the main thread, together with the notice to the view.
                adapter.setItems(rates);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.konfiguracja_kodow_zmiennowagowych);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDodajPozycje) {
            // A blank object; the dialog fills it, and it is stored only if the checks below pass,
            // otherwise it is dropped.
            final AppConfig config = new AppConfig();

            BarcodeConfigDialog dialog = new BarcodeConfigDialog(this, config) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    if (v.getId() == R.id.btnAkceptuj) {
                        if (!TextUtils.isNullOrEmpty(config.getConfiguration()) && config.getPrecision() != null) {
                            repository.addVatRate(config);
                            adapter.addItem(config);
                            // addItem does not notify, so the whole list is redrawn here.
                            adapter.notifyDataSetChanged();
                        } else {
                            // The message is anchored to the list view.
                            AppUtils.showMessage(recyclerView, getString(R.string.err_nie_mozna_dodac_pustych_danych));
                        }
                    }
                }
            };
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content and views are set before super.onCreate, so they exist for anything the base
        // class does there.
        setContentView(R.layout.ustawienia_barcode_configuration_list);
        this.recyclerView = (RecyclerView) findViewById(R.id.listView);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.addButton = (FloatingActionButton) findViewById(R.id.btnDodajPozycje);
        super.onCreate(savedInstanceState);

        // Zero scale hides the button until slideAppBarIn animates it to full size.
        addButton.setScaleX(0f);
        addButton.setScaleY(0f);
        addButton.setOnClickListener(this);

        // One span in vertical orientation gives a single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), staggeredGridLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty; the first load swaps in the repository list through setItems.
        adapter = new BarcodeConfigAdapter(new ArrayList<AppConfig>(), this, this.recyclerView);
        recyclerView.setAdapter(adapter);
        // Assigned after the adapter but before onResume, so the background load finds it set.
        repository = new VatRateService(this);

        // Swiping an item left or right asks whether to delete it
        SwipeDeleteCallback swipeDeleteCallback = new SwipeDeleteCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this, adapter);
        // Zero drag directions were passed to the callback, so rows can only be swiped, not
        // dragged.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadConfigurations();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The list stays hidden behind the progress bar while stopped; the next onResume load
        // shows it again.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

    }

    @Override
    protected void slideAppBarIn() {
        super.slideAppBarIn();
        ViewPropertyAnimator viewPropertyAnimator = addButton.animate();
        viewPropertyAnimator.scaleX(1.f);
        viewPropertyAnimator.scaleY(1.f);
    }
}
