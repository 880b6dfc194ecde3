/*
 * Main menu screen with four tile buttons that open the data entry, browsing and settings screens
 * or start a document transfer. onCreate binds the tiles and registers this activity as their
 * click listener. onSetupViews hides the tiles and slideAppBarIn fades them in. onClick routes
 * each tile by view id, and the transfer tile chooses export, upload or synchronization from two
 * stored preferences. A result carrying reloadActivity restarts the screen, and a startup message
 * comes from the intent extras or a stored setting.
 */
package com.calbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.remote.WifiBaseActivity;
import app.export.DocumentExporter;
import app.export.DocumentSynchronizer;
import settings.SettingsStore;
import util.AppUtils;
import prefs.PrefKeys;

public class MainActivity extends WifiBaseActivity implements View.OnClickListener {

	LinearLayout wprowadzButton;
	LinearLayout transmisjaButton;
	LinearLayout przegladanieButton;
	LinearLayout narzedziaButton;

	/**
	 * The stored setting is only a default. Any extras bundle replaces it, so an intent whose
	 * extras lack notificationParam shows nothing, because Bundle.getString then returns null.
	 */
	private void handleNotificationIntent() {
		Bundle extras = getIntent().getExtras();
		String notificationParam = new SettingsStore(this)
				.getSetting("mobic.com.dormezo.fileprovider");

		if (extras != null) {
			notificationParam = extras.getString("notificationParam");
		}

		if (notificationParam != null) {
			AppUtils.showMessage(this.getMainContent(), notificationParam);
		}
	}

	@Override
	protected void onSetupViews() {
		// Every tile starts fully transparent so that slideAppBarIn can animate it into view. The
		// tile fields must already be assigned when this runs.
		super.onSetupViews();
		wprowadzButton.setAlpha(0f);
		transmisjaButton.setAlpha(0f);
		przegladanieButton.setAlpha(0f);
		narzedziaButton.setAlpha(0f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only an explicit true restarts the screen. A fresh MainActivity is launched with
			// WithoutTransition and this instance is finished, so the whole menu is rebuilt.
			if (data.hasExtra("reloadActivity") && Boolean.TRUE.equals(data.getExtras().getBoolean("reloadActivity"))) {
				Intent i = new Intent(this, MainActivity.class);
				i.putExtra("WithoutTransition", true);
				startActivity(i);
				this.finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Tiles are matched by view id, and an id matched by no branch is ignored.
		int id = view.getId();
		if (id == R.id.btnWprowadz) {
			openPage(WprowadzanieActivity.class);

		} else if (id == R.id.btnPrzegladanie) {
			openPage(PrzegladanieActivity.class);

		} else if (id == R.id.btnNarzedzia) {
			openPage(SettingsActivity.class);

		} else if (id == R.id.btnTransmisja) {
			// The transfer runs only when the device reports a connection. Otherwise the
			// no-internet message is shown on mainContent. With SERVER_ENABLED true, documents are
			// exported. Otherwise LOOKUP_ENCRYPTED true uploads them and false synchronizes them.
			if (AppUtils.isOnline(this)) {
					// Both transfer preferences are unboxed, so each must hold a value.
					// The FTP server (SERVER_ENABLED) takes precedence; LOOKUP_ENCRYPTED is only read
					// when it is off.
					Boolean sendDirectly = AppUtils.getPref(getApplicationContext(), PrefKeys.SERVER_ENABLED, Boolean.class);
					if (sendDirectly) {
						DocumentExporter documentExporter = new DocumentExporter(this);
						documentExporter.exportDocuments();
					} else {
						DocumentSynchronizer documentSynchronizer = new DocumentSynchronizer(this);
						Boolean confirmationUpload = AppUtils.getPref(this, PrefKeys.LOOKUP_ENCRYPTED, Boolean.class);
						if (confirmationUpload) {
							DocumentExporter documentExporter = new DocumentExporter(this);
							documentExporter.uploadDocuments();
						} else {
							documentSynchronizer.synchronizeDocuments();
						}
					}
			} else {
				AppUtils.showMessage(mainContent, getString(R.string.err_no_internet_connection));
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set, and mainContent and the four tiles are looked up, before
		// super.onCreate. The overridden onSetupViews dereferences the tile fields, so they must
		// not be null by then.
		setContentView(R.layout.main);
		mainContent = findViewById(R.id.llMain);

		wprowadzButton = (LinearLayout) findViewById(R.id.btnWprowadz);
		transmisjaButton = (LinearLayout) findViewById(R.id.btnTransmisja);
		przegladanieButton = (LinearLayout) findViewById(R.id.btnPrzegladanie);
		narzedziaButton = (LinearLayout) findViewById(R.id.btnNarzedzia);

		super.onCreate(savedInstanceState);

		// Listeners are attached only after the base class setup has run.
		wprowadzButton.setOnClickListener(this);
		transmisjaButton.setOnClickListener(this);
		przegladanieButton.setOnClickListener(this);
		narzedziaButton.setOnClickListener(this);

		this.slideAppBarIn();
		this.handleNotificationIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is reset on every resume, while getPageTitle returns null for this screen.
		getToolbar().setTitle(getString(R.string.app_name_demo));
	}

	@Override
	protected void slideAppBarIn() {
		super.slideAppBarIn();
		// After the base class slides in the app bar, each tile is passed to animateFieldIn with
		// the same 200L argument.
		animateFieldIn(wprowadzButton, 200L);
		animateFieldIn(transmisjaButton, 200L);
		animateFieldIn(przegladanieButton, 200L);
		animateFieldIn(narzedziaButton, 200L);
	}

	@Override
	public String getPageTitle() {
		return null;
	}
}
