/*
 * A dialog that edits one AppConfig in place. onCreate fills the precision and configuration
 * fields from the object and routes both buttons to onClick, which copies the fields back on
 * accept and dismisses on either button. Subclasses override onClick, call super first and then
 * read the updated object.
 */
package com.calbemex.activity.ustawienia;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.calbemex.activity.R;

import app.model.AppConfig;
import util.ValueFormatter;

public class BarcodeConfigDialog extends Dialog implements android.view.View.OnClickListener {
    public Button confirmButton;
    public Button cancelButton;
    EditText precisionEdit;
    EditText configEdit;
    AppConfig config;

    public BarcodeConfigDialog(Activity activity, AppConfig config) {
        super(activity);
        this.config = config;
    }

    private void setDialogFullWidth() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAkceptuj) {
            // The text is stored as typed, so an empty field yields an empty configuration.
            config.setConfiguration(configEdit.getText().toString() != null ? configEdit.getText().toString() : null);
            // Precision is parsed with null as the fallback, which is why callers test
            // getPrecision() for null.
            config.setPrecision(ValueFormatter.parseDecimalOrDefault(precisionEdit.getText().toString(), null));
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call precedes the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.barcode_config_edycja_dialog);
        confirmButton = (Button) findViewById(R.id.btnAkceptuj);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        precisionEdit = (EditText) findViewById(R.id.etPrecyzja);
        configEdit = (EditText) findViewById(R.id.etKonfiguracja);
        precisionEdit.setText(ValueFormatter.toPlainStringOrNull(config.getPrecision()));
        configEdit.setText(config.getConfiguration());
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Runs after the content is set; copying the current attributes keeps the other window
        // settings while only the width changes.
        setDialogFullWidth();
    }
}
