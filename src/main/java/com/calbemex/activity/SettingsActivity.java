/*
 * Shows the settings screen as a list of rows built by SettingType, and sends each tap, by row
 * position, to a dialog, a preference toggle, another screen or a background action. onCreate
 * finds the views before calling the superclass, installs the click handler, fades the progress
 * bar out and the list in, and attaches a freshly built adapter. The lookup row's status text is
 * recomputed off the main thread by refreshStatus in four cases: when the adapter is rebuilt, on
 * resume once rows exist, after a reset, and when a local broadcast arrives while the screen is
 * started. reloadAdapter, from AdapterReloader, rebuilds the whole list.
 */
package com.calbemex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calbemex.activity.ustawienia.UstawieniaBarcodeKonfiguracjaActivity;
import com.calbemex.activity.ustawienia.zebra.ZebraListConfigurationActivity;
import com.calbemex.controller.DownloadLookupService;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import app.dao.DatabaseCleanupDao;
import app.settings2.AbstractSettingsStore;
import app.settings2.SettingsDialog;
import dialogs.EnableScanningDialog;
import dialogs.LanguageDialog;
import dialogs.SaveBatteryDialog;
import dialogs.SendLogcatDialog;
import dialogs.SmartScanDialog;
import dialogs.UsernameDialog;
import app.export.DocumentExporter;
import app.export.DocumentSynchronizer;
import app.settings.model.SettingType;
import app.settings.model.SettingsRow;
import prefs.PrefKeys;
import app.remote.ServerHelper;
import app.settings.LookupConfigDialog;
import app.settings.RemoveOldDataDialog;
import app.settings.SettingsListAdapter;
import app.settings.UnrecognizedSettingsDialog;
import ui.AdapterReloader;
import util.AppUtils;

/**
 * Relies on the superclass for its onCreate setup, openPage and the inherited mainContent view
 * that most messages are shown on.
 */
public class SettingsActivity extends AbstractSettingsStore implements AdapterReloader {

    /**
     * Replaced on every buildAdapter call. refreshStatus reads this field when its task runs, so
     * it works on whichever adapter is current at that moment.
     */
    SettingsListAdapter adapter;
    ListView listView;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and both views are found before super.onCreate, so they already exist
        // for any superclass setup that runs there.
        setContentView (R.layout.ustawienia);

        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById (R.id.progressBar);

        super.onCreate(savedInstanceState);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // Rows are matched by position, not by id: position 0 maps to code 1, position 1
                // to code 2, and so on. The row order from SettingType.buildRows must therefore
                // follow the code numbering. Switching on the result needs fromCode to return a
                // non-null code for every tappable position.
                SettingType.SettingTypeCode code = SettingType.SettingTypeCode.fromCode(position+1);

                switch (code) {

                    case LANGUAGE_SETTINGS:
                        // The dialog's own click handling runs first. Then this screen closes with
                        // RESULT_OK and two boolean extras, WithoutTransition and reloadActivity,
                        // for the caller to read.
                        new LanguageDialog(SettingsActivity.this){
                            @Override
                            public void onClick(View view) {
                                super.onClick(view);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle ();
                                bundle.putBoolean ("WithoutTransition", true);
                                bundle.putBoolean ("reloadActivity", true);
                                intent.putExtras (bundle);
                                SettingsActivity.this.setResult(RESULT_OK, intent);
                                SettingsActivity.this.finish();
                            }
                        }.show();
                        break;

                    case RESET_DEFAULT:

                        showResetDialog();

                        break;

                    case FTP_CONFIG:

                        new SettingsDialog(mainContent, SettingsActivity.this).show();

                        break;

                    case SEND_LOGCAT:

                        new SendLogcatDialog(mainContent, SettingsActivity.this).show();

                        break;

                    case SAVE_BATTERY_MODE:

                        new SaveBatteryDialog(SettingsActivity.this).show();

                        break;

                    case CHECK_UPDATE:

                        // The checks run in order: connectivity, a stored username, then the
                        // synchronizer's canUpdate. A version check starts only when all three
                        // pass, and each failure shows its own message on mainContent.
                        if (!AppUtils.isOnline(SettingsActivity.this)) {
                            AppUtils.showMessage(mainContent, getString(R.string.err_no_update_internet_connection));
                        } else if(AppUtils.isUsernameMissing(SettingsActivity.this)) {
                            AppUtils.showMessage(mainContent, getString(R.string.err_no_username));
                        } else if (!new DocumentSynchronizer(SettingsActivity.this).canUpdate()) {
                            AppUtils.showMessage(mainContent, getString(R.string.err_no_valid_username_or_connection_problem));
                        } else {
                            DocumentSynchronizer updateHelper = new DocumentSynchronizer(SettingsActivity.this);

                            updateHelper.checkVersion(SettingsActivity.this, true, "mobic.com.dormezo.fileprovider");
                        }

                        break;

                    case ABOUT:

                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        builder.setTitle(getString(R.string.tv_about));
                        // The message holds the version name and the stored position count; see
                        // buildAboutText.
                        builder.setMessage(buildAboutText());
                        builder.setCancelable(true);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                        break;

                    case USERNAME:

                        // Changing the username needs only a connection. The row's numeric code is
                        // passed to the dialog.
                        if (!AppUtils.isOnline(SettingsActivity.this)) {
                            AppUtils.showMessage(mainContent, getString(R.string.err_no_internet_connection));
                        } else {
                            new UsernameDialog(mainContent, SettingsActivity.this, code.getCode()).show();
                        }

                        break;

                    case LOOKUP_CONFIG:

                        // Same first two checks as CHECK_UPDATE, with no canUpdate step.
                        if (!AppUtils.isOnline(SettingsActivity.this)) {
                            AppUtils.showMessage(mainContent, getString(R.string.err_no_internet_connection));
                        } else if (AppUtils.isUsernameMissing(SettingsActivity.this)) {
                            AppUtils.showMessage(mainContent, getString(R.string.err_no_username));
                        } else {
                            new LookupConfigDialog(mainContent, SettingsActivity.this).show();
                        }
                        break;

                    case AUTO_DOWNLOAD_LOOKUP:

                        // Each of the three toggle rows flips the checkbox inside the tapped row
                        // view and saves its new state. After the tap, the stored preference
                        // matches what the box shows.
                        CheckBox checkBox = (CheckBox) v.findViewById(R.id.check);

                        checkBox.toggle();

                        AppUtils.setPref(getApplicationContext(), PrefKeys.AUTO_DOWNLOAD_LOOKUP, checkBox.isChecked());

                        break;

                    case LOOKUP:

                        // The lookup runs on its own thread because its checks can block on
                        // network results.
                        runLookup();

                        break;

                    case USUN_STARE_DOKUMENTY:

                        // Removing old documents is left entirely to the dialog.
                        new RemoveOldDataDialog(mainContent, SettingsActivity.this).show();

                        break;

                    case PUSH_NOTIFICATION:

                        CheckBox notificationCheckBox = (CheckBox) v.findViewById(R.id.check);

                        notificationCheckBox.toggle();

                        AppUtils.setPref(getApplicationContext(), PrefKeys.PUSH_NOTIFICATION, notificationCheckBox.isChecked());

                        break;

                    case ZEBRA_CONFIG:

                        // Opens a separate configuration screen through the inherited openPage.
                        openPage(ZebraListConfigurationActivity.class);

                        break;

                    case ENTER_NEW_ITEM:

                        new UnrecognizedSettingsDialog(SettingsActivity.this).show();

                        break;

                    case BARCODE_CONFIG:

                        openPage(UstawieniaBarcodeKonfiguracjaActivity.class);

                        break;

                    case SMART_SCAN:

                        new SmartScanDialog(SettingsActivity.this).show();

                        break;

                    case ENABLE_SCANNING:

                        new EnableScanningDialog(SettingsActivity.this).show();

                        break;

                    case FILL_UPCA_ZERO:

                        CheckBox fillCheckBox = (CheckBox) v.findViewById(R.id.check);

                        fillCheckBox.toggle();

                        AppUtils.setPref(getApplicationContext(), PrefKeys.FILL_UPCA_ZERO, fillCheckBox.isChecked());

                        break;
                }
            }
        });

        // The progress bar slides up 100 pixels and fades out while the list fades in. These
        // animations start without waiting for the adapter below.
        ViewPropertyAnimator viewPropertyAnimator = progressBar.animate();

        viewPropertyAnimator.translationY(-100);
        viewPropertyAnimator.alpha(0);

        listView.animate().alpha(1);

        // buildAdapter also queues the first lookup-status refresh.
        listView.setAdapter(buildAdapter());

        // The receiver is only created here. It is registered in onStart, so a broadcast arriving
        // while the screen is started re-reads the lookup status.
        receiver = new BroadcastReceiver () {

            @Override
            public void onReceive(Context context, Intent intent) {
                refreshStatus();
            }
        };
    }

    /**
     * Registered only between onStart and onStop, so it receives nothing while the screen is
     * stopped.
     */
    BroadcastReceiver receiver;

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the list has no laid-out rows yet, so this refresh is skipped;
        // buildAdapter has already queued one.
        if (listView != null && listView.getChildCount() > 0) {
            refreshStatus ();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listens on the app's local broadcast bus only, for the REQUEST_PROCESSED action.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED"));
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, as the counterpart of registration in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onStop();
    }

    /**
     * Checks connectivity, then the username, then whether the synchronizer is active. It then
     * asks the exporter about the data age of dane.mobic and starts DownloadLookupService only if
     * no error comes back. Each failed check shows its own message. Execution, interrupt and
     * timeout failures are all reported as no internet connection.
     */
    private void runLookup () {
        new Thread () {
            @Override
            public void run() {
                try {
                    if (!AppUtils.isOnline(SettingsActivity.this)) {
                        AppUtils.showMessage(mainContent, getString (R.string.err_no_internet_connection));
                    } else {
                        ServerHelper ftpHelper = new DocumentExporter(SettingsActivity.this);

                        if (AppUtils.isUsernameMissing(SettingsActivity.this)) {
                            AppUtils.showMessage(mainContent, getString (R.string.err_no_username));
                        } else if(new DocumentSynchronizer(SettingsActivity.this).isActive()) {
                            // Null means the check passed; any other string is the message shown
                            // to the user.
                            String error = ftpHelper.checkDataAge("dane.mobic");

                            if (error != null) {
                                AppUtils.showMessage(mainContent, error);
                            } else {
                                Intent downloadIntent = new Intent(SettingsActivity.this, DownloadLookupService.class);

                                // From Android O on, a service started this way must be started as
                                // a foreground service.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(downloadIntent);
                                } else {
                                    startService(downloadIntent);
                                }

                                AppUtils.showMessage(mainContent, getString (R.string.tv_settings_start_upload_lookup));
                            }
                        } else {
                            AppUtils.showMessage(mainContent, getString (R.string.err_no_valid_username_or_connection_problem));
                        }
                    }
                } catch ( ExecutionException | InterruptedException | TimeoutException e) {
                    e.printStackTrace();

                    AppUtils.showMessage(mainContent, getString (R.string.err_no_internet_connection));
                }
            }
        }.start ();
    }

    /**
     * Computes the lookup status text on a background thread, then on the main thread writes it
     * into the LOOKUP row and redraws the list. The row is found at index LOOKUP code minus 1, the
     * same mapping the click handler uses. For example, a LOOKUP code of 9 updates the row at
     * index 8.
     */
    private void refreshStatus() {
        new AsyncTask<Void, Void, String> () {

            @Override
            protected String doInBackground(Void... params) {
                return adapter.getLookupStatusText(SettingsActivity.this);
            }

            @Override
            protected void onPostExecute(String statusText) {
                super.onPostExecute(statusText);

                SettingsRow row = adapter.getItems().get(SettingType.SettingTypeCode.LOOKUP.getCode()-1);

                if (row != null) {
                    row.setStatus( statusText);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Asks for confirmation before resetting. On yes, with a connection: local data and database
     * tables are cleared, the device registers again, the server data directory is stored, and the
     * list is rebuilt. No shows nothing further.
     */
    private void showResetDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString (R.string.tv_reset_default_title));
        builder.setMessage(getString(R.string.tv_reset_default_ask));
        builder.setCancelable(true);
        builder.setPositiveButton(getString (R.string.lbl_tak), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Starts as the no-connection text and is replaced by register's result when
                // online.
                String message = getString(R.string.err_no_internet_connection);

                if (!AppUtils.isOnline(SettingsActivity.this)) {
                } else {
                    // Local data is cleared first, so the registration and data directory stored
                    // next are the only ones left afterwards.
                    AppUtils.clearLocalData(SettingsActivity.this);
                    new DatabaseCleanupDao(SettingsActivity.this).cleanUp();

                    message = new DocumentSynchronizer(getApplicationContext()).register(null, null);

                    String dataDir = new ServerHelper(SettingsActivity.this).getDataDir();

                    AppUtils.saveDataDir(dataDir);

                    dialog.dismiss();

                    // Rebuilding the adapter shows the reset values and refreshes the lookup
                    // status.
                    SettingsActivity.this.reloadAdapter();
                }

                // Shown on the list view, not on mainContent, in both the online and the offline
                // case.
                AppUtils.showMessage(listView, message);
            }});
        builder.setNegativeButton(getString (R.string.lbl_nie), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds fresh rows, replaces the adapter field and queues a status refresh for the new
     * adapter. Callers attach the returned adapter to the list themselves.
     */
    private SettingsListAdapter buildAdapter() {

        List<SettingsRow> buildSettings = new SettingType(getResources()).buildRows(this);

        adapter = new SettingsListAdapter(this, R.layout.ustawienia_item, buildSettings);

        refreshStatus();

        return adapter;
    }

    /**
     * Joins the author line, the version name from the package info, a blank line and the stored
     * POSITION_COUNT preference into one message.
     */
    private String buildAboutText() {
        StringBuilder aboutSB = new StringBuilder();
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = pInfo.versionName;
        aboutSB.append(getResources().getString(R.string.tv_about_autor))
                .append("\n")
                .append(getResources().getString(R.string.tv_about_version))
                .append(version)
                .append("\n").append("\n")
                .append(getResources().getString(R.string.tv_about_position_count))
                .append (AppUtils.getPref(this, PrefKeys.POSITION_COUNT, Integer.class));

        return aboutSB.toString();
    }

    @Override
    public void reloadAdapter(Integer... pos) {
        // Ignores pos and rebuilds the whole list; buildAdapter also refreshes the lookup status.
        listView.setAdapter(buildAdapter());
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.menu_narzedzia);
    }
}
