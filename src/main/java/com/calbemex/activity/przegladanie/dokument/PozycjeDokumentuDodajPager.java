/*
 * Hosts a tabbed ViewPager for the document named in the extras and coordinates its camera and
 * list fragments as the user switches pages. onPageSelected records the current ViewMode in the
 * pager adapter, and that mode decides which fragment receives calculator results and what
 * getCurrentTab reports. Selecting the list page starts the camera fragment and enables list
 * search; selecting the camera page hides the keyboard, disables search and pauses or stops the
 * camera depending on preferences. onCreate sets the window flags and orientation from
 * preferences, and the count toggle writes a per-type preference for the document type found
 * through DocumentDao.
 */
package com.calbemex.activity.przegladanie.dokument;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import app.remote.WifiBaseActivity;

import com.calbemex.activity.R;

import common.TabListener;
import common.ViewMode;

import app.dao.DocumentDao;

import app.model.DocumentType;

import app.document.DocumentItemsFragment;
import app.document.DocumentPagerAdapter;
import app.document.ItemListFragment;

import app.settings2.BaseFragment;
import app.settings2.ValueCallback;

import java.math.BigDecimal;

import com.nmaltais.calcdialog.CalcDialog;

import app.model.Document;

import prefs.PrefKeys;

import app.warehouse.SearchListFragment;

import util.AppUtils;

/**
 * Adds lines to a document using two pages, list and camera, whose positions are ViewMode positions.
 * It expects the "dokumentId" and "dokTypeRes" extras sent by PozycjeDokumentuActivity.
 */
public class PozycjeDokumentuDodajPager extends WifiBaseActivity implements ViewPager.OnPageChangeListener, TabListener,
        CalcDialog.CalcDialogCallback {

    ViewPager pager;
    TabLayout tabLayout;
    DocumentPagerAdapter pagerAdapter;
    ImageView docTypeImage;

    /**
     * On a phone with battery saving on, the screen may turn off and the window shows over the
     * lock screen and dismisses the keyguard. With battery saving off, the screen stays on and
     * both lock flags are cleared. A tablet with battery saving on keeps whatever flags the window
     * already has.
     */
    private void updateScreenFlags() {
        Boolean saveBattery = AppUtils.getPref(this, PrefKeys.SAVE_BATTERY_MODE, Boolean.class);
        if (saveBattery && !AppUtils.isTablet(getApplicationContext())) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else if (!saveBattery) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    private void setDocTypeIcon(Bundle extras) {
        // The extra is the resource id that PozycjeDokumentuActivity stored as its icon's tag,
        // sent as a decimal string; it must parse as an int.
        String docTypeRes = extras.getString("dokTypeRes");
        this.docTypeImage.setImageResource(Integer.parseInt(docTypeRes));
    }

    @Override
    protected float getHiddenOffset() {
        return -500.0f;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.przegladanie_pager);
        this.pager = findViewById(R.id.pager);
        this.tabLayout = findViewById(R.id.tab_layout);
        this.docTypeImage = findViewById(R.id.imDocType);
        this.docTypeImage.setVisibility(View.VISIBLE);
        super.onCreate(savedInstanceState);
        this.updateScreenFlags();
        Bundle extras = getIntent().getExtras();
        pagerAdapter = new DocumentPagerAdapter(getSupportFragmentManager(), extras, this);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(this);
        this.tabLayout.setupWithViewPager(pager);
        this.setDocTypeIcon(extras);
        AppUtils.setupWindow(this.getWindow());
        // Reverse portrait is used only when both the landscape lock and the camera are enabled;
        // every other combination locks plain portrait.
        if (AppUtils.getPref(this, PrefKeys.LANDSCAPE_LOCK, Boolean.class) &&
            AppUtils.getPref(this, PrefKeys.CAMERA_ENABLED, Boolean.class)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_always_one_count) {
            // Computed from the state before the click, then used for both the preference and the
            // check mark; for example, a checked item stores false. Types other than ETYKIETY and
            // INWENTARYZACJA only flip the check mark.
            Boolean objectBoolean = !item.isChecked();
            DocumentType docType = getDocumentType();
            if (DocumentType.ETYKIETY.equals(docType)) {
                AppUtils.setPref(PozycjeDokumentuDodajPager.this, PrefKeys.ALWAYS_ONE_COUNT_ETYKIETY, objectBoolean);
            } else if (DocumentType.INWENTARYZACJA.equals(docType)) {
                AppUtils.setPref(PozycjeDokumentuDodajPager.this, PrefKeys.ALWAYS_ONE_COUNT_INWENTARYZACJA, objectBoolean);
            }
            item.setChecked(objectBoolean);
        }
        return super.onOptionsItemSelected(item);
    }

    private DocumentType getDocumentType() {
        // Reads the "dokumentId" extra and loads the document from storage on every call, on the
        // calling thread.
        Bundle extras = getIntent().getExtras();
        String documentId = extras.getString("dokumentId");
        DocumentDao documentDao = new DocumentDao(PozycjeDokumentuDodajPager.this);
        Document findInvoice = documentDao.findById(Long.valueOf(documentId));
        return DocumentType.fromCode(findInvoice.getType(), this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back while on the camera page applies the paused state again, hiding the keyboard
        // and disabling search.
        if (this.pagerAdapter.getCurrentMode() == ViewMode.CAMERA) {
            hideKeyboardAndPauseCamera();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Page positions are compared with the ViewMode positions the adapter set.
        if (ViewMode.LIST.getPosition() == position) {
            // On the list page the camera fragment is started (see resumeCamera), and the window
            // setup from setupWindow is reset.
            resumeCamera();
            AppUtils.resetWindow(getWindow());
            // Used without a null check, unlike in the helper methods, so the list fragment must
            // already exist when this page is selected.
            SearchListFragment listFragment = (ItemListFragment) this.pagerAdapter.findFragment(this.pager, ViewMode.LIST.getPosition());
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Shows the keyboard for whichever view has focus; with no focused view the
                // keyboard is left as it is.
                imm.showSoftInput(currentFocus, 0);
            }

            // The mode is stored after the page switch, and getCurrentTab and onValueEntered read it.
            pagerAdapter.setCurrentMode(ViewMode.LIST);
            listFragment.enableSearch();
        } else if (ViewMode.CAMERA.getPosition() == position) {
            // The camera page gets the same window setup that onCreate applies, and the list
            // page's search is turned off.
            AppUtils.setupWindow(getWindow());
            hideKeyboardAndPauseCamera();
            pagerAdapter.setCurrentMode(ViewMode.CAMERA);
        }
    }

    /**
     * Fragments are found by ViewMode position, and each is touched only if found. With
     * CAMERA_ENABLED on, the camera fragment stops searching and, when SEARCH_ON_CAMERA is also
     * on, loses its scan listener; with CAMERA_ENABLED off, its camera is stopped instead.
     */
    private void hideKeyboardAndPauseCamera() {
        BaseFragment cameraFragment = (DocumentItemsFragment) this.pagerAdapter.findFragment(this.pager, ViewMode.CAMERA.getPosition());
        SearchListFragment listFragment = (ItemListFragment) this.pagerAdapter.findFragment(this.pager, ViewMode.LIST.getPosition());
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        if (cameraFragment != null) {
            if (AppUtils.getPref(getApplicationContext(), PrefKeys.CAMERA_ENABLED, Boolean.class)) {
                cameraFragment.disableSearch();
                if (AppUtils.getPref(this, PrefKeys.SEARCH_ON_CAMERA, Boolean.class)) {
                    cameraFragment.setScanListener(null);
                }
            } else {
                cameraFragment.stopCamera();
            }
        }
        if (listFragment != null) {
            listFragment.disableSearch();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Starts the camera fragment's camera; with SEARCH_ON_CAMERA on, autofocus and scanning start,
     * and with it off, autofocus is turned off. The list search gets focus only when the camera
     * fragment was found.
     */
    private void resumeCamera() {
        BaseFragment cameraFragment = (DocumentItemsFragment) this.pagerAdapter.findFragment(this.pager, ViewMode.CAMERA.getPosition());
        SearchListFragment listFragment = (ItemListFragment) this.pagerAdapter.findFragment(this.pager, ViewMode.LIST.getPosition());
        if (cameraFragment != null) {
            cameraFragment.startCamera();
            if (AppUtils.getPref(getApplicationContext(), PrefKeys.SEARCH_ON_CAMERA, Boolean.class)) {
                cameraFragment.enableAutoFocus();
                cameraFragment.startScanning();
            } else {
                cameraFragment.disableAutoFocus();
            }
            listFragment.focusSearch();
        }
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public ViewMode getCurrentTab() {
        // The mode last stored by onPageSelected.
        return pagerAdapter.getCurrentMode();
    }

    @Override
    public void onValueEntered(int resultCode, BigDecimal value) {
        // The fragment on the current mode's page receives the value and must implement
        // ValueCallback; it takes the value first and the result code second.
        ValueCallback fragment = (ValueCallback) this.pagerAdapter.findFragment(pager, pagerAdapter.getCurrentMode().getPosition());
        fragment.onValue(value, resultCode);
    }
}
