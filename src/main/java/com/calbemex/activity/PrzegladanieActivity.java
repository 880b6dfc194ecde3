/*
 * Browsing submenu with two tiles: one opens the stock items pager and the other the documents
 * list. onCreate sets the layout and finds both tiles before the base setup runs. onSetupViews
 * then makes them transparent, and slideAppBarIn fades them in.
 */
package com.calbemex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.remote.WifiBaseActivity;
import com.calbemex.activity.przegladanie.dokument.DokumentyActivity;
import com.calbemex.activity.przegladanie.magazyn.PozycjeMagazynuPager;

public class PrzegladanieActivity extends WifiBaseActivity implements View.OnClickListener {

	LinearLayout magazynButton;
	LinearLayout dokumentyButton;

	@Override
	protected void onSetupViews() {
		super.onSetupViews();
		magazynButton.setAlpha(0f);
		dokumentyButton.setAlpha(0f);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnMagazyn) {
			openPage(PozycjeMagazynuPager.class);

		} else if (id == R.id.btnDokumenty) {
			openPage(DokumentyActivity.class);

		} else {
			// Any other clicked id falls back to a long toast. Only the two tiles are registered
			// with this listener.
			Toast.makeText(this, "Dotychczas nie zaimplementowano!",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.przegladanie);

		magazynButton = (LinearLayout) findViewById(R.id.btnMagazyn);
		dokumentyButton = (LinearLayout) findViewById(R.id.btnDokumenty);

		// The tile fields are assigned before this call because onSetupViews sets their alpha.
		super.onCreate(savedInstanceState);

		magazynButton.setOnClickListener(this);
		dokumentyButton.setOnClickListener(this);
	}

	@Override
	protected void slideAppBarIn() {
		super.slideAppBarIn();
		animateFieldIn(magazynButton, 200L);
		animateFieldIn(dokumentyButton, 200L);
	}

	@Override
	public String getPageTitle() {
		// Unlike the main menu, this screen supplies its own title from a string resource.
		return getString(R.string.menu_przegladanie);
	}
}
