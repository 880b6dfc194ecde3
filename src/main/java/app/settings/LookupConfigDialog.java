/*
 * Edits the settings for importing the lookup file: the CSV delimiter, the PRICE_IN_GROSZE flag,
 * and the order and enabled flag of each import column, which are shown in a draggable list.
 * Accepting takes two steps. The first press swaps the config panel for a password panel. The
 * second press checks the password for the stored USERNAME and saves the three settings only if
 * that check passes while the device is online. Column edits are made in place on the list this
 * dialog shares with SettingsItemAdapter, through ReorderCallback drags and the row checkboxes, so
 * they reach storage only through saveColumnOrder here.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calbemex.activity.R;
import com.calbemex.activity.SettingsActivity;

import java.util.List;

import app.export.DocumentSynchronizer;
import app.model.ImportColumn;
import prefs.PrefKeys;
import app.retail.ColumnService;
import util.AppUtils;

public class LookupConfigDialog extends Dialog implements android.view.View.OnClickListener {
    public Button okButton;
    public Button cancelButton;
    private View parentView;
    private SettingsActivity activity;
    public LinearLayout confirmLayout;
    public LinearLayout configLayout;

    public EditText passwordEdit;
    public RecyclerView listView;
    public EditText separatorEdit;
    public CheckBox currencyTypeCheck;

    private StaggeredGridLayoutManager layoutManager;
    private SettingsItemAdapter adapter;
    private List<ImportColumn> items;
    private ReorderCallback reorderCallback;
    private ItemTouchHelper itemTouchHelper;
    ColumnService store;

    public LookupConfigDialog(final View parentView, final SettingsActivity activity) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnAkceptuj) {
            // The visible panel records the step. If the config panel is visible, this is the
            // first press, so the password panel is shown with focus and the keyboard, and nothing
            // is saved yet.
            if (configLayout.getVisibility() == View.VISIBLE) {
                configLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                passwordEdit.requestFocus();
                AppUtils.showKeyboard(getWindow(), passwordEdit);
            } else {
                String msg;
                Context context = activity.getApplication().getApplicationContext();
                // When offline, the password is not checked and nothing is saved; the
                // no-connection message is shown instead.
                if (AppUtils.isOnline(context)) {
                    msg = new DocumentSynchronizer(activity.getApplication().getApplicationContext()).checkPassword(AppUtils.getPref(getContext(), PrefKeys.USERNAME, String.class), passwordEdit.getText().toString());
                    // A null or empty reply from checkPassword counts as success. Any other text
                    // is shown as the message, and no setting is written.
                    if (msg == null || msg.isEmpty()) {
                        // These three writes run only after the password check has passed, so
                        // leaving at the password step leaves the stored settings and the saved
                        // column order unchanged.
                        AppUtils.setPref(getContext(), PrefKeys.CSV_DELIMITER, separatorEdit.getText().toString());
                        AppUtils.setPref(getContext(), PrefKeys.PRICE_IN_GROSZE, currencyTypeCheck.isChecked());
                        store.saveColumnOrder(adapter.getItems());
                        AppUtils.hideKeyboard(getWindow());
                        msg = context.getString(R.string.tv_save_lookup_settings);
                    }
                }
                else {
                    msg = context.getString(R.string.err_no_internet_connection);
                }
                // Every outcome of the second press shows one message and closes the dialog, so
                // after a wrong password the dialog has to be opened again.
                AppUtils.showMessage(activity.getMainContent(), msg);
                dismiss();
            }
        } else if (i == R.id.btnCancel) {
            dismiss();
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ustawienia_lookup_config_dialog);
        okButton = (Button) findViewById(R.id.btnAkceptuj);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        listView = (RecyclerView) findViewById(R.id.listView);
        separatorEdit = (EditText) findViewById(R.id.etSeparator);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        passwordEdit.setFocusable(true);
        currencyTypeCheck = (CheckBox) findViewById(R.id.cbCurrencyType);
        confirmLayout = (LinearLayout) findViewById(R.id.llPotwierdzenie);
        configLayout = (LinearLayout) findViewById(R.id.llConfig);

        // The fields start from the stored settings, so accepting without any edits writes the
        // same values back.
        currencyTypeCheck.setChecked(AppUtils.getPref(getContext(), PrefKeys.PRICE_IN_GROSZE, Boolean.class));

        String sep = AppUtils.getPref(getContext(), PrefKeys.CSV_DELIMITER, String.class);
        separatorEdit.setText(sep);

        // The same ColumnService loads the column list here and saves the reordered list on
        // accept, and the adapter receives this instance too.
        store = new ColumnService(getContext());
        // A StaggeredGridLayoutManager with one span and vertical orientation lays the rows out as
        // a plain single-column list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // This list object is handed to the adapter and changed there, so adapter.getItems() in
        // onClick returns the edited columns.
        items = store.findColumns();
        adapter = new SettingsItemAdapter(activity, items, store);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        // drag up and down, no swipe
        reorderCallback = new ReorderCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0, getContext(), adapter);
        // ItemTouchHelper passes the drag gestures on listView to ReorderCallback, which swaps
        // rows in the adapter's list.
        itemTouchHelper = new ItemTouchHelper(reorderCallback);
        itemTouchHelper.attachToRecyclerView(listView);
    }
}
