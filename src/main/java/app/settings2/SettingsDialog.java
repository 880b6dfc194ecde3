/*
 * Shows a dialog for editing server settings (URL, name, key, path, port) and an enable switch,
 * backed by preferences read and written through AppUtils. onCreate binds the views and loads the
 * stored values, and every click goes through onClick. Saving with the switch off stores only the
 * disabled flag and closes. Saving with it on first runs testConnection, which starts a background
 * FTP test plus a second task that waits up to 10 seconds for it; the fields are written and the
 * dialog closes only if the test passes. The Test button runs the same check without saving.
 */
package app.settings2;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import app.remote.ServerHelper;
import util.AppUtils;
import util.TextUtils;
import res.LayoutIds;
import prefs.PrefKeys;
import res.StringIds;
import res.ViewIds;

public class SettingsDialog extends Dialog implements View.OnClickListener {

    private View anchorView;

    /**
     * These view fields are assigned in onCreate and stay null until the dialog is created.
     */
    public LinearLayout containerLayout;
    public EditText nameField;
    public EditText keyField;
    public EditText urlField;
    public EditText pathField;
    public EditText portField;
    public Button saveButton;
    public Button cancelButton;
    public Button testButton;
    public Switch enableSwitch;
    public TextView statusView;

    public SettingsDialog(View anchorView, Activity context) {
        super(context);
        this.anchorView = anchorView;
    }

    /**
     * Copies the current window attributes so that only the width changes. It is called at the end
     * of onCreate, after the content view is set.
     */
    private void matchWindowWidth() {
        //Copy old layout params
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        //Make width match screen
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * The enable switch drives this state. When the fields are disabled, focus moves to the
     * container so that no disabled field keeps it.
     */
    public void setFieldsEnabled(boolean enabled) {
        urlField.setEnabled(enabled);
        nameField.setEnabled(enabled);
        keyField.setEnabled(enabled);
        pathField.setEnabled(enabled);
        portField.setEnabled(enabled);
        testButton.setEnabled(enabled);
        if (enabled) {
            urlField.requestFocus();
        } else {
            containerLayout.requestFocus();
        }
    }

    // Runs the connection test and waits up to 10 seconds for its result, then runs onSuccess if
    // the test passed
    private void testConnection(final Runnable onSuccess) {
        final AsyncTask<Void, Void, Boolean> testTask = new AsyncTask<Void, Void, Boolean>() {

            protected Boolean doInBackground(Void... params) {
                // Reads every field when the task runs. An empty port passes null, while a
                // non-numeric port makes parseInt throw inside this background step.
                ServerHelper helper = new ServerHelper(getContext());
                String portString = portField.getText().toString();
                return helper.testFtpConnection(urlField.getText().toString(),
                        nameField.getText().toString(),
                        keyField.getText().toString(),
                        TextUtils.isNullOrEmpty(portString) ? null : Integer.parseInt(portString),
                        pathField.getText().toString());
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                testButton.setEnabled(true);
                statusView.setVisibility(View.VISIBLE);
                if (result) {
                    statusView.setText(getContext().getString(StringIds.connection_ok));
                } else {
                    statusView.setText(getContext().getString(StringIds.connection_failed));
                }

            }

            // Disabling the button keeps a second test from starting while this one runs.
            protected void onPreExecute() {
                super.onPreExecute();
                testButton.setEnabled(false);
                statusView.setText(getContext().getString(StringIds.connection_testing));
            }
        };
        testTask.execute();
        // A pool thread waits at most 10 seconds for the result, so the dialog stays responsive.
        // onPostExecute above is not called when doInBackground throws, so after a timeout or an
        // exception the button and the status are restored here.
        new AsyncTask<Void, Void, Boolean>() {

            protected Boolean doInBackground(Void... params) {
                try {
                    // A timeout, an exception thrown by the test, or a cancellation all end here
                    // as false. The test task itself is not cancelled, so its own onPostExecute
                    // can still update the status later.
                    return testTask.get(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // False covers a failed test as well as a timeout or exception, so the failure
                // text is shown in every case. onSuccess runs only on a confirmed pass.
                if (!result) {
                    testButton.setEnabled(true);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getContext().getString(StringIds.connection_failed));
                } else if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Dispatches by view id, so one listener serves the Save, Cancel and Test buttons and the
     * switch.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.save_button) {
            try {
                // With the switch off, only the disabled flag is stored, and the other fields keep
                // their old stored values without any test.
                if (!enableSwitch.isChecked()) {
                    AppUtils.setPref(getContext(),
                            PrefKeys.SERVER_ENABLED, enableSwitch.isChecked());
                    dismiss();
                } else {
                    // The preferences are written only inside this callback, so a failed or
                    // timed-out test leaves the stored settings untouched and the dialog open.
                    testConnection(new Runnable() {
                        public void run() {
                            AppUtils.setPref(getContext(),
                                    PrefKeys.SERVER_ENABLED, enableSwitch.isChecked());
                            AppUtils.setPref(getContext(),
                                    PrefKeys.SERVER_URL, urlField.getText().toString());
                            AppUtils.setPref(getContext(),
                                    PrefKeys.SERVER_NAME, nameField.getText().toString());
                            AppUtils.setPref(getContext(),
                                    PrefKeys.SERVER_KEY, keyField.getText().toString());
                            // A non-empty path is stored with a trailing slash, so "upload"
                            // becomes "upload/"; an empty path stores null.
                            if (!TextUtils.isNullOrEmpty(pathField.getText().toString())) {

                                AppUtils.setPref(getContext(), PrefKeys.SERVER_PATH,
                                        pathField.getText().toString().endsWith("/")
                                                ? pathField.getText().toString()
                                                : pathField.getText().toString() + "/");
                            } else {
                                AppUtils.setPref(getContext(), PrefKeys.SERVER_PATH, null);
                            }
                            // An empty port leaves the stored port unchanged. A non-numeric port
                            // never reaches here, because the test fails first.
                            if (!TextUtils.isNullOrEmpty(portField.getText().toString())) {
                                AppUtils.setPref(getContext(),
                                        PrefKeys.SERVER_PORT, Integer.parseInt(portField.getText().toString()));
                            }
                            dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A test that cannot be started shows the failure here.
                testButton.setEnabled(true);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(getContext().getString(StringIds.connection_failed));
            }

        } else if (id == ViewIds.cancel_button) {
            dismiss();
        } else if (id == ViewIds.test_button) {
            try {
                testConnection(null);
            } catch (Exception e) {
                e.printStackTrace();
                testButton.setEnabled(true);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(getContext().getString(StringIds.connection_failed));
            }
        } else if (id == ViewIds.enable_switch) {
            // Toggling the switch only changes which fields can be edited; nothing is stored until
            // Save is pressed.
            setFieldsEnabled(((Switch) v).isChecked());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, and findViewById needs the
        // content view in place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.settings_dialog);
        saveButton = (Button) findViewById(ViewIds.save_button);
        saveButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(ViewIds.cancel_button);
        cancelButton.setOnClickListener(this);
        testButton = (Button) findViewById(ViewIds.test_button);
        testButton.setOnClickListener(this);
        enableSwitch = (Switch) findViewById(ViewIds.enable_switch);
        enableSwitch.setOnClickListener(this);
        containerLayout = (LinearLayout) findViewById(ViewIds.container_layout);
        statusView = (TextView) findViewById(ViewIds.status_text);

        nameField = ((EditText) findViewById(ViewIds.name_field));
        nameField.setText(AppUtils.getPref(getContext(),
                PrefKeys.SERVER_NAME, String.class));

        keyField = (EditText) findViewById(ViewIds.key_field);
        keyField.setText(AppUtils.getPref(getContext(),
                PrefKeys.SERVER_KEY, String.class));

        urlField = (EditText) findViewById(ViewIds.url_field);
        urlField.setText(AppUtils.getPref(getContext(),
                PrefKeys.SERVER_URL, String.class));

        pathField = (EditText) findViewById(ViewIds.path_field);
        pathField.setText(AppUtils.getPref(getContext(),
                PrefKeys.SERVER_PATH, String.class));

        portField = (EditText) findViewById(ViewIds.port_field);
        // The port field is filled only when a port is stored, so otherwise it stays empty.
        if (AppUtils.getPref(getContext(),
                PrefKeys.SERVER_PORT, Integer.class) != null) {
            portField.setText(String.valueOf(AppUtils.getPref(getContext(),
                    PrefKeys.SERVER_PORT, Integer.class)));
        }

        // The switch and the field enablement both come from the stored SERVER_ENABLED flag, so
        // they start out consistent.
        enableSwitch.setChecked(AppUtils.getPref(getContext(),
                PrefKeys.SERVER_ENABLED, Boolean.class));

        setFieldsEnabled(AppUtils.getPref(getContext(),
                PrefKeys.SERVER_ENABLED, Boolean.class));
        matchWindowWidth();
    }
}
