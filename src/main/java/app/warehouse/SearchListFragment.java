/*
 * Base search screen that runs a paged product search as the user types and shows the results
 * through ProductListAdapter. Subclasses supply loadItems, allowsAddWhenEmpty and the item click
 * listener. That listener is also cast to View.OnClickListener for the add button, so it must
 * implement both interfaces. Typing two or more characters starts a reset search for page 0, and
 * the "more" footer button moves to the next page and starts an appending search with the same
 * text. SearchTask runs on the serial executor, so searches run one at a time in order, and it
 * shares the adapter and page fields with the fragment.
 */
package app.warehouse;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calbemex.activity.R;

import android.support.v4.content.ContextCompat;
import prefs.PrefKeys;
import app.model.Product;
import app.settings.PriceSettingDialog;
import util.AppUtils;

import java.util.List;

public abstract class SearchListFragment extends Fragment implements View.OnClickListener {

    public SearchListFragment() {
        super();
        // Needed so onOptionsItemSelected is called for the currency menu item.
        setHasOptionsMenu(true);
    }

    /**
     * Null until the first reset search, replaced by each reset search, and appended to by "more"
     * searches.
     */
    ProductListAdapter adapter;
    protected View rootView;

    protected ListView listView;

    protected EditText searchField;

    protected ProgressBar progressBar;
    protected Button addButton;
    protected Button typeButton;
    Button moreButton;
    /**
     * Zero-based index of the last requested page; every text change sets it back to 0 and each
     * "more" click raises it by one.
     */
    int page = 0;

    /**
     * A stored true gives a text keyboard and the abc label, and false gives a numeric keyboard
     * and the 123 label.
     */
    private void updateInputType() {
        boolean abcEnabled = AppUtils.getPref(getContext(), PrefKeys.INPUT_ABC_KEY, Boolean.class);
        if (abcEnabled) {
            typeButton.setText(getString(R.string.btn_edittext_type_abc));
            searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            typeButton.setText(getString(R.string.btn_edittext_type_123));
            searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * On dismiss, invalidateViews redraws the visible rows, so bindPriceText rereads the newly
     * chosen price type.
     */
    public void showCurrencyDialog() {
        Dialog priceDialog = new PriceSettingDialog(getActivity(), PrefKeys.PRICE_TYPE_KEY);
        priceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listView.invalidateViews();
                AppUtils.hideKeyboard(getActivity().getWindow());
            }
        });
        priceDialog.show();
    }

    public void focusSearch(){
        searchField.requestFocus();
    }

    public class SearchTask extends AsyncTask<Void, Void, Void> {
        String query;
        Boolean reset;
        List<Product> items;

        public SearchTask(String query, Boolean reset) {
            this.query = query;
            this.reset = reset;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the fragment's page field when the task runs, not when it was created.
            items = loadItems(query, page);

            // Only reset searches build a new adapter; appending searches keep the old one and add
            // the rows in onPostExecute.
            if (reset) {
                adapter = new ProductListAdapter(rootView.getContext(), R.layout.przegladanie_magazyn_list_item, items, query);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reset) listView.setVisibility(View.GONE);
            // The footer is dropped before every search and put back only when the new result
            // reaches the threshold below.
            listView.removeFooterView(moreButton);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            if (reset) listView.setVisibility(View.VISIBLE);
            // The adapter == null test covers the case where no search has built an adapter yet;
            // the add button then replaces the list.
            if (allowsAddWhenEmpty() && (adapter == null || adapter.getItems().size() <= 0)) {
                addButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.GONE);
                if (page == 0) {
                    listView.setAdapter(adapter);
                } else {
                    // Only reached after the more button was clicked, which needs an earlier reset
                    // search, so the adapter exists here. The rows are appended here, on the main
                    // thread, right before the list is told of them.
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();
                }
                // The footer returns only when the rows total at least (page + 1) * 50. E.g. page
                // 0 with 50 rows adds it, and page 1 with 80 rows in total does not. The footer
                // count check stops the footer from being added twice.
                if (listView.getFooterViewsCount() == 0 && adapter.getItems().size() >= (page + 1) * 50) {
                    listView.addFooterView(moreButton);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.przegladanie_magazyn_lista, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(getItemClickListener());

        // Created in code with no id, so its id is View.NO_ID (-1); onClick relies on this to tell
        // it from typeButton.
        moreButton = new Button(getActivity());
        moreButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.accent));
        moreButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.biel));
        moreButton.setText(getText(R.string.btn_show_more));
        moreButton.setOnClickListener(this);

        searchField = (EditText) rootView.findViewById(R.id.etSearch);
        searchField.requestFocus();

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_loading);
        addButton = (Button) rootView.findViewById(R.id.btnNowyTowar);
        addButton.setOnClickListener((View.OnClickListener) getItemClickListener());

        typeButton = (Button) rootView.findViewById(R.id.btn_edittext_type);
        typeButton.setOnClickListener(this);

        updateInputType();

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit restarts paging. With fewer than two characters no search runs, and the
                // list is hidden only if an adapter already exists.
                page = 0;
                if (s.length() > 1) {
                    new SearchTask(s.toString(), true).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    if (adapter != null)
                        listView.setVisibility(View.GONE);
                }
            }
        });
        // The field stays disabled until enableSearch is called.
        disableSearch();
        return rootView;
    }

    public abstract List<Product> loadItems(String query,int page);
    public abstract Boolean allowsAddWhenEmpty();
    protected abstract AdapterView.OnItemClickListener getItemClickListener();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        // Only moreButton has a negative id (View.NO_ID), since typeButton gets a positive id from
        // the layout.
        if (v.getId() < 0) {
            // On MoreButtonClick
            page++;
            new SearchTask(searchField.getText().toString(), false).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            // On ChangeTypeButtonClick
            boolean currentSetting = AppUtils.getPref(getContext(), PrefKeys.INPUT_ABC_KEY, Boolean.class);
            // Flips the stored input mode before updateInputType reads it back.
            AppUtils.setPref(getContext(), PrefKeys.INPUT_ABC_KEY, !currentSetting);
            updateInputType();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_currency_type) {
            showCurrencyDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    public void enableSearch(){
        searchField.setEnabled(true);
        focusSearch();
    }

    public void disableSearch(){
        searchField.setEnabled(false);
    }
}
