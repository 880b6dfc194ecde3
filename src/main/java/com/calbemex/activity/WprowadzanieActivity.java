/*
 * Shows four tiles, each opening a DocumentDialog for a new document of the DocumentType tied to
 * that tile. All four dialogs share one InvoiceFactory. The tiles start invisible in onSetupViews
 * and fade in when the app bar slides in.
 */
package com.calbemex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import document.DocumentDialog;
import app.remote.WifiBaseActivity;
import app.retail.InvoiceFactory;
import app.model.DocumentType;

public class WprowadzanieActivity extends WifiBaseActivity implements View.OnClickListener {

    private InvoiceFactory documentHelper;

    LinearLayout fakturaButton;
    LinearLayout przywieszkiButton;
    LinearLayout etykietyButton;
    LinearLayout inwentaryzacjaButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are found before super.onCreate, so the fields are set if the superclass setup
        // calls onSetupViews.
        setContentView (R.layout.wprowadzanie);

        fakturaButton = (LinearLayout) findViewById(R.id.btnFaktura);
        przywieszkiButton = (LinearLayout) findViewById(R.id.btnPrzywieszki);
        inwentaryzacjaButton = (LinearLayout) findViewById (R.id.btnInwentaryzacja);
        etykietyButton = (LinearLayout) findViewById (R.id.btnEtykiety);

        super.onCreate(savedInstanceState);

        fakturaButton.setOnClickListener(this);
        przywieszkiButton.setOnClickListener(this);
        inwentaryzacjaButton.setOnClickListener(this);
        etykietyButton.setOnClickListener(this);

        // Created before any tap can be handled, since clicks are delivered only after onCreate
        // returns.
        documentHelper = new InvoiceFactory(this);
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews ();

        // Alpha starts at zero so slideAppBarIn can fade the tiles in.
        fakturaButton.setAlpha(0f);
        przywieszkiButton.setAlpha(0f);
        etykietyButton.setAlpha(0f);
        inwentaryzacjaButton.setAlpha(0f);
    }

    @Override
    protected void slideAppBarIn() {
        super.slideAppBarIn();

        // All four tiles get the same 200L value, so they animate in together.
        animateFieldIn(fakturaButton, 200L);
        animateFieldIn(przywieszkiButton, 200L);
        animateFieldIn(etykietyButton, 200L);
        animateFieldIn(inwentaryzacjaButton, 200L);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        Dialog newInvoiceDialog = null;

        // Each known id maps to a title and a DocumentType; the activity is passed twice and
        // documentHelper is shared. Any other id shows a toast and no dialog.
        if (viewId == R.id.btnFaktura) {
            newInvoiceDialog = new DocumentDialog (this, this, getString (R.string.tv_nowa_faktura), DocumentType.FAKTURA, documentHelper);

        } else if (viewId == R.id.btnPrzywieszki) {
            newInvoiceDialog = new DocumentDialog (this, this, getString (R.string.tv_nowe_przywieszki), DocumentType.PRZYWIESZKI, documentHelper);

        } else if (viewId == R.id.btnEtykiety) {
            newInvoiceDialog = new DocumentDialog (this, this, getString (R.string.tv_nowe_etykiety), DocumentType.ETYKIETY, documentHelper);

        } else if (viewId == R.id.btnInwentaryzacja) {
            newInvoiceDialog = new DocumentDialog (this, this, getString (R.string.tv_nowa_inwentaryzacja), DocumentType.INWENTARYZACJA, documentHelper);

        } else {
            Toast.makeText(this, "Dotychczas nie zaimplementowano!", Toast.LENGTH_LONG).show();
        }

        if (newInvoiceDialog != null) {newInvoiceDialog.show();}
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.menu_wprowadz);
    }

}
