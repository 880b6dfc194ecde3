/*
 * A base screen that keeps a breadcrumb string, passes it to every screen it opens, and can close
 * a whole chain of screens at once. When a saved set of BSSIDs exists, onResume registers a
 * scan-results receiver and starts a Wi-Fi scan. If no scan result matches a saved BSSID, a dialog
 * finishes the screen with finishResult 1. Each parent's onActivityResult sees that code and
 * finishes in turn. onCreate must run first, since it loads the BSSID set and creates the receiver
 * that onResume and onPause use. It also hides the app bar when the enter fade starts and slides
 * it back when the fade ends.
 */
package app.remote;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import base.BaseActivity;
import prefs.PrefKeys;
import res.StringIds;
import res.ViewIds;
import util.AppUtils;

public abstract class WifiBaseActivity extends BaseActivity implements Transition.TransitionListener {

    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    protected View mainContent;
    private final int flag = 1;
    /**
     * Breadcrumb text for this screen, built by initPosition and sent as activityPosParam to each
     * screen opened from here.
     */
    protected String position;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, both only when
     * trustedBssids is non-null and non-empty.
     */
    ScanReceiver scanReceiver;
    /**
     * Loaded once in onCreate from preferences; if it is null or empty, no scan or receiver is set
     * up at all.
     */
    Set<String> trustedBssids;

    /**
     * May return null; initPosition handles a null title.
     */
    public abstract String getPageTitle();

    /**
     * Reads the caller's breadcrumb from the intent and joins it with this page's title, for
     * example caller "Home" and title "Wifi" give "Home > Wifi"; with only one of them set,
     * position is just that one; with both null, position keeps its earlier value. Runs from
     * onResume, so the action bar is refreshed each time the screen returns.
     */
    public void initPosition() {
        String callerPosition = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callerPosition = extras.getString("activityPosParam");
        }
        if (callerPosition != null && getPageTitle() != null) {
            getSupportActionBar().setSubtitle(callerPosition);
            getSupportActionBar().setTitle(getPageTitle());
            position = callerPosition + " > " + getPageTitle();
        } else if (callerPosition == null && getPageTitle() != null) {
            getSupportActionBar().setSubtitle(callerPosition);
            getSupportActionBar().setTitle(getPageTitle());
            position = getPageTitle();
        } else if (callerPosition != null && getPageTitle() == null) {
            getSupportActionBar().setSubtitle(callerPosition);
            getSupportActionBar().setTitle(getPageTitle());
            position = callerPosition;
        }
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Both helpers delegate with null options, so the default scene transition is used.
     */
    public void openPage(Class activityClass) {
        openPageWithOptions(activityClass, null, null);
    }

    public void openPageWithParams(Class activityClass, Map<String, String> bundleParams) {
        openPageWithOptions(activityClass, bundleParams, null);
    }

    /**
     * The position goes in first and caller parameters are copied after it, so a parameter keyed
     * activityPosParam would replace it. Every screen is started with request code 1, and
     * onActivityResult does not check that code.
     */
    @SuppressLint("RestrictedApi")
    public void openPageWithOptions(Class activityToOpen, Map<String, String> bundleParams, ActivityOptions options) {
        Intent intent = new Intent(this, activityToOpen);
        Bundle b = new Bundle();
        b.putString("activityPosParam", position);

        if (bundleParams != null) {
            for (String bundleKey : bundleParams.keySet()) {
                b.putString(bundleKey, bundleParams.get(bundleKey));
            }
        }
        intent.putExtras(b);
        if (options == null) {
            options = ActivityOptions.makeSceneTransitionAnimation(this);
        }
        startActivityForResult(intent, 1, options.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Integer actionCode = Integer.valueOf(data.getIntExtra("finishResult", 0));
            if (1 == actionCode) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    @SuppressLint("CutPasteId")
    protected void onCreate(Bundle savedInstanceState) {
        mainContent = findViewById(android.R.id.content);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        appBarLayout = (AppBarLayout) findViewById(ViewIds.appBarLayout);
        setSupportActionBar(toolbar);
        // May yield null, which is why onPause and onResume test for null before using the set.
        trustedBssids = AppUtils.getPref(getApplicationContext(), PrefKeys.TRUSTED_BSSIDS, HashSet.class);
        scanReceiver = new ScanReceiver();
        super.onCreate(savedInstanceState);
        onSetupViews();
        // The toolbar is left out of the fade because the transition listener moves the app bar on
        // its own. The listener is attached to the enter transition only.
        Fade mFade = new Fade();
        mFade.excludeTarget(ViewIds.toolbar, true);
        getWindow().setEnterTransition(mFade);
        getWindow().setReturnTransition(mFade);
        getWindow().getEnterTransition().addListener(this);
        // A screen recreated from its saved state (after a rotation, say) runs no enter
        // transition, so its app bar and fields come in at once.
        if (savedInstanceState != null) {
            slideAppBarIn();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same test as onResume, so it unregisters only a receiver that was registered
        // there.
        if(trustedBssids != null && !trustedBssids.isEmpty()) {
            unregisterReceiver(scanReceiver);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(trustedBssids != null && !trustedBssids.isEmpty()) {
            registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // Registered before the scan starts, so the broadcast announcing its results is not
            // missed.
            scanWifi();
        }
        initPosition();
    }


    @SuppressLint("MissingPermission")
    public void scanWifi() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }
        wifi.startScan();
    }


    /**
     * An inner class, so it can read this activity's context and finish it from the dialog.
     */
    public class ScanReceiver extends BroadcastReceiver {
        final WifiManager wifiManager;

        public ScanReceiver() {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        // True when none of the saved BSSIDs shows up in the scan results.
        private Boolean isScanClean(List<ScanResult> scanResults, Set<String> trustedBssids) {
            // Stops at the first match. An empty scan list leaves the value true, so the exit
            // dialog is shown.
            Boolean isScanClean = true;
            for (ScanResult scanResult : scanResults) {
                if (trustedBssids.contains(scanResult.BSSID)) {
                    isScanClean = false;
                    break;
                }
            }
            return isScanClean;
        }

        // Non-cancelable dialog that closes this screen and asks the caller to finish too.
        private void showExitDialog(Context context) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(getString(StringIds.exitMessage))
                    .setCancelable(false)
                    .setPositiveButton(StringIds.exitButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("finishResult", 1);
                            // finishResult 1 is the code the parent's onActivityResult checks
                            // before it finishes too.
                            WifiBaseActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .create();
            dialog.show();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                // Reads the preference again on each broadcast instead of using the field, so a
                // set saved while the screen is open is seen.
                if (isScanClean(scanResults, AppUtils.getPref(getApplicationContext(), PrefKeys.TRUSTED_BSSIDS, HashSet.class))) {
                    showExitDialog(context);
                }
            }
        }

    }

    @Override
    public void onTransitionStart(Transition transition) {
        if (getIntent().hasExtra("WithoutTransition")) {
            if (Boolean.TRUE.equals(getIntent().getExtras().getBoolean("WithoutTransition"))) {
                return;
            }
        }
        appBarLayout.setTranslationY(getHiddenOffset());
    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }

    @Override
    public void onTransitionEnd(Transition transition) {
        slideAppBarIn();
        transition.removeListener(this);
    }

    public void setMainContent(View mainContent) {
        this.mainContent = mainContent;
    }

    protected void onSetupViews() {

    }

    /**
     * Subclasses can override this for a different starting distance.
     */
    protected float getHiddenOffset() {
        return -250f;
    }


    /**
     * Starts the field 50 px lower and transparent, then animates it to its place at full opacity.
     * The delay value is passed to setDuration, so it sets how long the animation runs.
     */
    protected void animateFieldIn(LinearLayout field, Long delay) {
        field.setTranslationY(50);
        ViewPropertyAnimator animator = field.animate();
        field.setAlpha(0);
        animator.alpha(1);
        animator.translationY(0);
        animator.setDuration(delay);
    }

    /**
     * Animates the app bar to offset 0 in 200 ms. If it is already at 0, nothing visibly changes.
     */
    protected void slideAppBarIn(){
        ViewPropertyAnimator animator = appBarLayout.animate();
        animator.translationY(0);
        animator.setDuration(200);
    }

    public View getMainContent() {
        return mainContent;
    }

}
