/*
 * Base screen for a paged list of choice items whose rows can be deleted by swiping. Subclasses
 * supply the item source through createSource and handle a chosen or newly added item id in
 * addItem. On every resume, reload fetches page 0 off the main thread behind a progress bar, then
 * replaces the adapter's list and resets its paging flags. Further pages arrive through
 * LoadMoreListener and PageLoadTask as the user scrolls to the end. On stop, a preference records
 * whether the list holds any entries.
 */
package app.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import app.remote.WifiBaseActivity;
import common.ChoiceItem;
import core.ChoiceHandler;
import prefs.PrefKeys;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import util.AppUtils;

public abstract class PagedListActivity extends WifiBaseActivity implements View.OnClickListener {
    StaggeredGridLayoutManager layoutManager;
    FloatingActionButton addButton;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    SelectItemAdapter adapter;
    ChoiceHandler source;
    protected Handler handler;

    protected abstract ChoiceHandler createSource();

    protected abstract void addItem(long itemId);

    @Override
    public String getPageTitle() {
        return getString(StringIds.listTitle);
    }

    /**
     * Runs on background threads, from reload and from PageLoadTask; the source alone decides what
     * each page number returns.
     */
    final List<ChoiceItem> loadPage(int page) {
        return source.findReportsPage(page);
    }

    private void reload() {
        AsyncTask<Void, Void,  List<ChoiceItem>> task = new AsyncTask<Void, Void, List<ChoiceItem>>() {
            @Override
            protected  List<ChoiceItem> doInBackground(final Void... params) {
                List<ChoiceItem> items = loadPage(0);
                return items;
            }

            @Override
            protected void onPostExecute(final  List<ChoiceItem> items) {
                super.onPostExecute(items);
                // The adapter's list is replaced here, on the main thread, right before the list
                // is told.
                adapter.setItems(items);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Any request still pending belonged to the replaced list, and PageLoadTask's
                // identity check drops its result, so the flag is cleared for the new list.
                adapter.resetLoadPending();
                // a first page shorter than 20 is the whole list
                if (items.size() < 20)
                    adapter.markEndReached();
                adapter.notifyDataSetChanged();
                // Only a non-empty list is scrolled back to its first row.
                if (items.size() > 0)
                    layoutManager.scrollToPositionWithOffset(0, 0);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cleared before the fetch, so a list that has grown since the last load can page
                // again.
                adapter.resetEndReached();
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        };
        task.execute();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == ViewIds.addButton) {
            // The add button creates an empty template and passes its id to addItem.
            long parentId = source.addReport();
            addItem(parentId);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(LayoutIds.activityPagedList);
        recyclerView = (RecyclerView)findViewById(ViewIds.recyclerView);
        progressBar = (ProgressBar)findViewById(ViewIds.progressBar);
        addButton = (FloatingActionButton)findViewById(ViewIds.addButton);
        super.onCreate(savedInstanceState);
        addButton.setOnClickListener(this);
        source = createSource();
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The layout manager must already be set: the adapter attaches its paging scroll listener
        // only when it finds a StaggeredGridLayoutManager. The list starts empty until reload
        // fills it.
        adapter = new SelectItemAdapter(new ArrayList<ChoiceItem>(), this, recyclerView);
        recyclerView.setAdapter(adapter);
        // no drag, swipe left or right (12)
        ItemTouchHelper.SimpleCallback touchHelperCallback = new SelectSwipeCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this, adapter, source);
        new ItemTouchHelper(touchHelperCallback).attachToRecyclerView(recyclerView);
        handler = new Handler();
        // Until this runs, reaching the end only sets loadPending and asks for no page.
        adapter.setLoadMoreListener(new LoadMoreListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The list stays hidden behind the progress bar until the reload started by the next
        // onResume finishes.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // A null loading placeholder also counts as an entry here.
        AppUtils.setPref(this, PrefKeys.PRINT_ENABLED, !adapter.getItems().isEmpty());
    }
}
