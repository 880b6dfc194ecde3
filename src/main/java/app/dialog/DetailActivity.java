/*
 * Screen for one template, chosen by the configId extra. It shows the template's file name and
 * active flag above its fields, which are loaded 20 at a time on a background task. Each finished
 * page is appended to the adapter, and a short page marks the end of the list. The add button
 * appends a blank field, and a left or right swipe deletes one through EditSwipeCallback. On every
 * pause, the name and active flag are written back through the source, and the other templates are
 * deactivated if this one is active.
 */
package app.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import app.remote.WifiBaseActivity;
import common.ChoiceItem;
import common.OnLoadMoreListener;
import common.PrinterSettingBase;
import core.ChoiceHandler;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * Screen of one template (extra configId): its file name, whether it is the active one, and its
 * fields 20 a page. A tap edits a field, a swipe deletes it, the add button appends an empty one.
 * Subclasses supply the source.
 */
public abstract class DetailActivity extends WifiBaseActivity implements View.OnClickListener, OnLoadMoreListener {
    StaggeredGridLayoutManager layoutManager;
    FloatingActionButton addButton;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    EditText nameField;
    Switch activeSwitch;
    EditItemAdapter adapter;
    ChoiceHandler source;
    ChoiceItem template;
    long configId;

    /**
     * Called once in onCreate. Every query and update on this screen goes through the handler it
     * returns.
     */
    protected abstract ChoiceHandler createSource();

    @Override
    public String getPageTitle() {
        return getString(StringIds.detailTitle);
    }

    /**
     * findParams runs off the main thread, and the result is merged on the main thread. For
     * example, with 45 fields, pages 0 and 1 return 20 each and page 2 returns 5; since 5 is under
     * 20, the end is marked and the adapter asks for no more.
     */
    @Override
    public void onLoadMore(final int page) {
        new AsyncTask<Void, Void, List<PrinterSettingBase>>() {
            @Override
            protected List<PrinterSettingBase> doInBackground(final Void... params) {
                return source.findParams(configId, page);
            }

            @Override
            protected void onPostExecute(final List<PrinterSettingBase> result) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.getItems().addAll(result);
                if (result.size() < 20)
                    adapter.markEndReached();
                // Clearing the pending flag lets the adapter ask for the next page once its end
                // scrolls into view again.
                adapter.resetLoadPending();
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == ViewIds.addButton) {
            // The blank field is built by the source with empty name and value and placed at the
            // end of the list, which is the position given to notifyItemInserted.
            adapter.getItems().add(source.createSetting(configId, "", ""));
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(LayoutIds.activityDetail);
        recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        addButton = (FloatingActionButton) findViewById(ViewIds.addButton);
        nameField = (EditText) findViewById(ViewIds.templateName);
        activeSwitch = (Switch) findViewById(ViewIds.activeSwitch);
        super.onCreate(savedInstanceState);
        addButton.setOnClickListener(this);
        source = createSource();
        // configId arrives as a String extra; a missing or non-numeric value makes parseLong
        // throw.
        configId = Long.parseLong(getIntent().getStringExtra("configId"));
        template = source.findReport(configId);
        nameField.setText(template.getFileName());
        // A null active flag shows as off.
        activeSwitch.setChecked(Boolean.TRUE.equals(template.getActive()));
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // Set before the adapter is built, which reads it back for its scroll paging.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        adapter = new EditItemAdapter(new ArrayList<PrinterSettingBase>(), this, recyclerView, source, recyclerView);
        adapter.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        // Drag directions are 0, so rows can only be swiped, never moved.
        new ItemTouchHelper(new EditSwipeCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this, adapter, source))
                .attachToRecyclerView(recyclerView);
        // Loads the first page. The progress bar stays until that page's onPostExecute hides it
        // and shows the list.
        onLoadMore(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only one template is active: the print dialog offers the active one alone.
        template.setFileName(nameField.getText().toString());
        template.setActive(activeSwitch.isChecked());
        // The report is saved first, so when deactivateOthers runs, this template is already
        // stored as active.
        source.updateReport(template);
        if (activeSwitch.isChecked())
            source.deactivateOthers(configId);
    }
}
