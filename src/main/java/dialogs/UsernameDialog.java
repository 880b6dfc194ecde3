/*
 * OK runs checkPassword. On a null or empty reply it stores the username, registers, asks an
 * AdapterReloader host to reload the row given by settingCode, and closes; the message shown is
 * then register's reply. Otherwise the refusal is shown and the dialog stays open for another try.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.calbemex.activity.R;

import app.remote.ServerHelper;
import prefs.PrefKeys;
import ui.AdapterReloader;
import util.AppUtils;
import util.TextUtils;

/**
 * Username and password. OK checks them with the server; when the server accepts them (an empty
 * reply) the username is stored, the device is registered under it and the calling screen
 * reloads the row. The server's reply is shown on the anchor view.
 */
public class UsernameDialog extends Dialog implements View.OnClickListener {

    private final View anchorView;
    private final Activity activity;
    private final int settingCode;
    private EditText usernameField;
    private EditText passwordField;

    public UsernameDialog(View anchorView, Activity activity, int settingCode) {
        super(activity);
        this.anchorView = anchorView;
        this.activity = activity;
        this.settingCode = settingCode;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAkceptuj) {
            String username = usernameField.getText().toString();
            String password = passwordField.getText().toString();
            ServerHelper helper = new ServerHelper(getContext());
            String reply = helper.checkPassword(username, password);
            if (TextUtils.isNullOrEmpty(reply)) {
                // Stored before register runs, so the username stays saved even when register's
                // reply reports a problem.
                AppUtils.setPref(getContext(), PrefKeys.USERNAME, username);
                // Register's reply replaces the empty accept reply and is what the user sees.
                reply = helper.register(username, password);
                // A host that is not an AdapterReloader gets no reload; settingCode tells the host
                // which row to reload.
                if (activity instanceof AdapterReloader) {
                    ((AdapterReloader) activity).reloadAdapter(settingCode);
                }
                dismiss();
            }
            AppUtils.showMessage(anchorView, reply);
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.username_dialog);
        usernameField = (EditText) findViewById(R.id.etUsername);
        // Prefilled with the stored username; the password field always starts empty.
        usernameField.setText(AppUtils.getPref(getContext(), PrefKeys.USERNAME, String.class));
        passwordField = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnAkceptuj).setOnClickListener(this);
        findViewById(R.id.btnCofnij).setOnClickListener(this);
        AppUtils.applyDialogStyle(getWindow());
    }
}
