/*
 * Base dialog for editing one row as a name, a value and a default flag, filled from the values
 * the opener passes in. onCreate inflates the layout, fills the fields and routes both buttons to
 * onClick. Subclasses override onClick, read the inputs through the getters and act on save; the
 * base class only hides the keyboard and, on save, shows a saved message against the anchor view.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;

import core.ChoiceHandler;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import util.AppUtils;

/**
 * Edits a name, a value and a default switch, filled from the row that opened it. The name
 * offers the handler's column names. Subclasses act on the save button in onClick.
 */
public abstract class BaseEditDialog extends Dialog implements View.OnClickListener {
    /**
     * The view the saved message is shown against. It is usually the row that opened the dialog.
     */
    final View anchorView;
    final ChoiceHandler handler;
    final String title;
    final String subtitle;
    final Boolean badgeVisible;
    AutoCompleteTextView nameField;
    EditText valueField;
    Switch defaultSwitch;

    public BaseEditDialog(Context context, View anchorView, ChoiceHandler handler, String title, String subtitle, Boolean badgeVisible) {
        super(context);
        this.anchorView = anchorView;
        this.handler = handler;
        this.title = title;
        this.subtitle = subtitle;
        this.badgeVisible = badgeVisible;
    }

    /**
     * The three input getters read fields that onCreate looks up, so they work only after the
     * dialog has been created.
     */
    String getNameInput() {
        return nameField.getText().toString();
    }

    String getValueInput() {
        return valueField.getText().toString();
    }

    Boolean getDefaultInput() {
        return defaultSwitch.isChecked();
    }

    /**
     * Both buttons land here and the keyboard is hidden on either one. Cancel does nothing more
     * here, and neither button dismisses the dialog in this method.
     */
    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(getWindow());
        if (v.getId() == ViewIds.saveButton) {
            AppUtils.showMessage(anchorView, getContext().getString(StringIds.settingSaved));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.editDialog);
        nameField = (AutoCompleteTextView) findViewById(ViewIds.nameInput);
        // The name field suggests the handler's column names in a drop-down as the user types.
        nameField.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_dropdown_item_1line, handler.getColumnNames()));
        nameField.setText(title);
        valueField = (EditText) findViewById(ViewIds.valueInput);
        valueField.setText(subtitle);
        defaultSwitch = (Switch) findViewById(ViewIds.defaultSwitch);
        // A null badgeVisible leaves the switch off, because only Boolean.TRUE checks it.
        defaultSwitch.setChecked(Boolean.TRUE.equals(badgeVisible));
        findViewById(ViewIds.saveButton).setOnClickListener(this);
        findViewById(ViewIds.cancelButton).setOnClickListener(this);
        AppUtils.applyDialogStyle(getWindow());
    }
}
