/*
 * Runs as the launch screen. It requests the permissions listed in SettingsStore, and once all are
 * granted it wakes a thread waiting on the token lock, upgrades the database structure when
 * needed, then opens MainActivity and finishes. If permissions are refused, it shows a toast and
 * closes. A pending notification parameter read from SettingsStore is passed to MainActivity as
 * the notificationParam extra.
 */
package com.calbemex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.calbemex.model.firebase.FirebaseInstanceIDService;

import app.dao.DocumentDao;
import app.dao.TodoDatabaseHelper;
import prefs.PrefKeys;
import app.task.ProgressTask;
import settings.SettingsStore;
import util.AppUtils;
import util.TextUtils;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the permission check, because openMainActivity reads the pending
     * parameter from it.
     */
    SettingsStore notificationHelper;

    Toast toast;

    private void startAfterPermissions() {

        // notify must be called while holding LOCK. It is sent only if tokenReady is already set,
        // and wakes at most one thread waiting on LOCK.
        synchronized (FirebaseInstanceIDService.LOCK) {
            if (FirebaseInstanceIDService.tokenReady.get()) {
                FirebaseInstanceIDService.LOCK.notify();
            }
        }

        int structureVersion = AppUtils.getPref(this, PrefKeys.DB_STRUCTURE_VERSION, Integer.class);

        // The upgrade runs only when the saved structure version is below 30 and a database
        // already exists. A saved 30, or no database at all, leads straight to MainActivity.
        if (structureVersion < 30 && TodoDatabaseHelper.databaseExists(getApplicationContext())) {
            try {
                runDatabaseUpdate ();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openMainActivity();
        }
    }

    private  void runDatabaseUpdate () {
        // Runs with a cancelable spinner. The Boolean from doInBackground reaches onFinished,
        // which opens MainActivity whether or not the upgrade succeeded.
        new ProgressTask(SplashActivity.this) {

            @Override
            protected String getMessage() {
                return getString (R.string.tv_update_database_structure);
            }

            @Override
            protected Boolean doInBackground() {
                // The DAO call is made first. Then the database file is opened read-only to check
                // whether its version reached 30.
                new DocumentDao(SplashActivity.this).tableExists();

                // An upgrade that failed was rolled back, so the database is still below 30.
                SQLiteDatabase database = SQLiteDatabase.openDatabase(
                        getDatabasePath("test.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                boolean upgraded = database.getVersion() == 30;
                database.close();
                return upgraded;
            }

            @Override
            protected void onFinished(Boolean result) {
                super.onFinished(result);

                // Version 30 is saved only once the background step has brought the database to
                // it, so an upgrade cut short or failed runs again on the next start.
                if (result) {
                    AppUtils.setPref(SplashActivity.this, PrefKeys.DB_STRUCTURE_VERSION, 30);
                }

                openMainActivity ();
            }

            @Override
            protected boolean isCancelable() {
                return true;
            }

            @Override
            protected int getLoadingStyle() {
                return ProgressDialog.STYLE_SPINNER;
            }
        }.execute();
    }

    private void openMainActivity () {
        // A null or empty parameter adds no extra to the intent.
        String notificationParam = notificationHelper.getPendingParam();

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);

        if (!TextUtils.isNullOrEmpty(notificationParam)) {
            Bundle bundle = new Bundle();
            bundle.putString("notificationParam", notificationParam);
            intent.putExtras (bundle);
        }

        startActivity(intent);

        // finish removes the splash screen, so going back from MainActivity does not return to it.
        finish();
    }

    public void showToast (final String message) {
        // Shows only one toast at a time: a new one is made only when none exists or the last
        // one's window is not visible. The toast is posted to the UI thread, so this method can be
        // called from any thread.
        if (isToastHidden()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    toast = Toast.makeText(SplashActivity.this, message, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    /*****************************************************
     *
     * Lifecycle
     *
     *****************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationHelper = new SettingsStore(this);

        askForPermissions ();
    }

    /*****************************************************
     *
     * Permissions
     *
     *****************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches askForPermissions. grantResults is not read; permissions are
        // checked again, so a partial grant counts as refusal.
        if (requestCode == 1) {
            if (!hasAllPermissions()) {
                showToast(getString(R.string.err_permision_not_granted));

                finish();
            } else {
                startAfterPermissions ();
            }
        }
    }

    public Boolean hasAllPermissions () {
        Boolean has = true;

        // Stops at the first missing permission. An empty list yields true.
        for (String permission : SettingsStore.REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {

                has = false;
                break;
            }
        }

        return has;
    }

    boolean isToastHidden() {
        return toast == null || toast.getView().getWindowVisibility() != View.VISIBLE;
    }

    /**
     * Returns null in every case. When a request is needed, the outcome arrives later through
     * onRequestPermissionsResult.
     */
    public String askForPermissions () {
        if (!hasAllPermissions()) {

            ActivityCompat.requestPermissions(SplashActivity.this,
                    SettingsStore.REQUIRED_PERMISSIONS,
                    1);
        } else {
            startAfterPermissions ();
        }

        return null;
    }
}
