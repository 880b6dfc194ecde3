/*
 * Hosts a two-page ViewPager, a list page and a camera page, wired to a TabLayout. onCreate builds
 * ModePagerAdapter from the intent extras, registers this activity as the page-change listener and
 * picks window flags and orientation from preferences. onPageSelected is where pages switch: for
 * either known position it runs the matching activate method, adjusts the window and records the
 * mode in the adapter. getCurrentTab and onRestart read that recorded mode back, so onRestart can
 * re-run activateCameraPage when the activity comes back to the foreground.
 */
package com.calbemex.activity.przegladanie.magazyn;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.calbemex.activity.R;

import app.remote.WifiBaseActivity;
import app.settings2.BaseFragment;
import prefs.PrefKeys;
import common.ViewMode;
import common.TabListener;
import app.products.CameraFragment;
import app.products.ListFragment;
import app.products.ModePagerAdapter;
import util.AppUtils;
import app.warehouse.SearchListFragment;

public class PozycjeMagazynuPager extends WifiBaseActivity implements ViewPager.OnPageChangeListener, TabListener {

    /**
     * Created in onCreate; the activate methods, onPageSelected, getCurrentTab and onRestart all
     * dereference it, so none of them may run before onCreate has set it.
     */
    ModePagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Window flags follow the SAVE_BATTERY_MODE preference and the tablet check. When the preference
     * is set on a tablet, no flag changes here. The Boolean is unboxed, so a null preference value
     * throws.
     */
    private void updateWindowFlags() {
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

    /**
     * Hides the soft keyboard before the camera page takes over. With the camera disabled, the
     * camera fragment only stops its camera. Otherwise its search is disabled, and
     * setScanListener(null) runs when SEARCH_ON_CAMERA is on. The list fragment's search is disabled
     * in both cases.
     */
    private void activateCameraPage() {
        // Both casts throw ClassCastException if the adapter places another fragment type at the
        // CAMERA or LIST position.
        BaseFragment cameraFragment = (CameraFragment) pagerAdapter.instantiateItem(viewPager, ViewMode.CAMERA.getPosition());
        SearchListFragment listFragment = (ListFragment) pagerAdapter.instantiateItem(viewPager, ViewMode.LIST.getPosition());
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (cameraFragment != null) {
            if (!AppUtils.getPref(getApplicationContext(), PrefKeys.CAMERA_ENABLED, Boolean.class)) {
                cameraFragment.stopCamera();
            } else {
                cameraFragment.disableSearch();
                if (AppUtils.getPref(this, PrefKeys.SEARCH_ON_CAMERA, Boolean.class)) {
                    cameraFragment.setScanListener(null);
                }
            }
        }
        if (listFragment != null) {
            listFragment.disableSearch();
        }
    }

    /**
     * Sets the camera fragment running: startCamera always, then autofocus on or off by
     * CAMERA_ENABLED, and scanning only when CAMERA_ENABLED and SEARCH_ON_CAMERA are both true.
     * The list search gets focus only inside the camera-fragment null check, so with no camera
     * fragment nothing happens at all.
     */
    private void activateListPage() {
        BaseFragment cameraFragment = (CameraFragment) pagerAdapter.instantiateItem(viewPager, ViewMode.CAMERA.getPosition());
        SearchListFragment listFragment = (ListFragment) pagerAdapter.instantiateItem(viewPager, ViewMode.LIST.getPosition());
        if (cameraFragment != null) {
            cameraFragment.startCamera();
            if (AppUtils.getPref(getApplicationContext(), PrefKeys.CAMERA_ENABLED, Boolean.class)) {
                cameraFragment.enableAutoFocus();
                if (AppUtils.getPref(getApplicationContext(), PrefKeys.SEARCH_ON_CAMERA, Boolean.class)) {
                    cameraFragment.startScanning();
                }
            } else {
                cameraFragment.disableAutoFocus();
            }
            listFragment.focusSearch();
        }
    }

    @Override
    public ViewMode getCurrentTab() {
        return pagerAdapter.getCurrentMode();
    }

    /**
     * Required by OnPageChangeListener; scroll progress is ignored, and only the final selection
     * in onPageSelected matters.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions come from ViewMode, so a position matching neither LIST nor CAMERA changes
        // nothing, not even the recorded mode.
        if (ViewMode.LIST.getPosition() == position) {
            activateListPage();
            AppUtils.resetWindow(getWindow());
            SearchListFragment listFragment = (ListFragment) pagerAdapter.instantiateItem(viewPager, ViewMode.LIST.getPosition());
            // Focus is read after activateListPage, which may have moved it to the list search, so
            // the keyboard is shown for that view; with no focused view no keyboard appears.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, 0);
            }
            // Recording the mode lets getCurrentTab and onRestart see which page is shown.
            pagerAdapter.setCurrentMode(ViewMode.LIST);
            listFragment.enableSearch();
        } else if (ViewMode.CAMERA.getPosition() == position) {
            AppUtils.setupWindow(getWindow());
            activateCameraPage();
            pagerAdapter.setCurrentMode(ViewMode.CAMERA);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and both views are in place before WifiBaseActivity.onCreate runs, so they
        // are already set for anything it does.
        setContentView(R.layout.przegladanie_pager);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        super.onCreate(savedInstanceState);
        updateWindowFlags();

        Bundle extras = getIntent().getExtras();
        // Intent extras go straight to the adapter; when the intent has none, getExtras() returns
        // null and that null is passed on.
        pagerAdapter = new ModePagerAdapter(getSupportFragmentManager(), extras, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Called after setAdapter so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        AppUtils.setupWindow(getWindow());

        // Reverse portrait only when LANDSCAPE_LOCK and CAMERA_ENABLED are both true; for example
        // lock on with camera off gives plain portrait. CAMERA_ENABLED is not read when
        // LANDSCAPE_LOCK is false.
        if (AppUtils.getPref(this, PrefKeys.LANDSCAPE_LOCK, Boolean.class) && AppUtils.getPref(this, PrefKeys.CAMERA_ENABLED, Boolean.class)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected float getHiddenOffset() {
        return -500f;
    }

    @Override
    protected void onRestart() {
        // Only the camera mode is restored here; after a restart in LIST mode nothing is
        // re-applied.
        super.onRestart();
        if (pagerAdapter.getCurrentMode() == ViewMode.CAMERA) {
            activateCameraPage();
        }
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, though nothing is added to it here.
        return true;
    }
}
