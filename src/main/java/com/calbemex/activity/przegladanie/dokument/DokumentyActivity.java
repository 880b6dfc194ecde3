/*
 * Lists documents from InvoiceService in a one-column list that grows page by page as the user
 * scrolls, with a static flag choosing whether hidden documents are included. reloadData fetches
 * the first page in the background and hands a new list to the adapter on each resume, each dialog
 * dismissal reported here and each toggle of the hidden-documents menu item. When the adapter asks
 * for more, LoadMoreListener appends a null placeholder row; after a delay, a LoadMoreTask fetches
 * the page and swaps the placeholder for the page's rows, unless the adapter's list is no longer
 * the one the placeholder went into. A page shorter than 20 rows calls adapter.pause, and
 * reloadData calls adapter.resume before each reload.
 */
package com.calbemex.activity.przegladanie.dokument;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import app.remote.WifiBaseActivity;

import com.calbemex.activity.R;

import common.OnLoadMoreListener;

import app.document.DocumentAdapter;
import app.document.DocumentSwipeCallback;

import java.util.ArrayList;
import java.util.List;

import app.model.Document;

import app.retail.InvoiceService;

public class DokumentyActivity extends WifiBaseActivity implements DialogInterface.OnDismissListener {

    /**
     * Static, so one value is shared by every instance of this activity and lasts as long as the
     * class stays loaded; onCreateOptionsMenu sets the menu check mark from it.
     */
    public static Boolean showHidden = Boolean.FALSE;
    InvoiceService dataSource;
    RecyclerView recyclerView;
    DocumentAdapter adapter;
    StaggeredGridLayoutManager layoutManager;
    ProgressBar progressBar;
    protected Handler handler;

    /**
     * Runs on AsyncTask background threads with the current showHidden value; reloadData passes 0,
     * and LoadMoreTask passes the page number from onLoadMore, which it also multiplies by 20 when
     * merging.
     */
    final List<Document> loadItems(int offset) {
        return dataSource.listInvoices(showHidden, offset);
    }

    /**
     * Replaces the list with a fresh first page, discarding any pages loaded so far.
     */
    private void reloadData() {
        new AsyncTask<Void, Void, List<Document>>() {
            @Override
            protected List<Document> doInBackground(Void... voids) {
                List<Document> documentList = loadItems(0);

                return documentList;
            }

            @Override
            protected void onPostExecute(List<Document> documents) {
                super.onPostExecute(documents);
                // The adapter's list is replaced here, on the main thread, right before the list
                // is told.
                adapter.setDocuments(documents);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.resetLoadTriggered();
                // a first page shorter than 20 is the whole list
                if (documents.size() < 20) {
                    adapter.pause();
                }
                adapter.notifyDataSetChanged();
                // Scrolls to the top only when there is a row to scroll to; an empty result leaves
                // the layout as it is.
                if (documents.size()>0){
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Undoes a pause left by an earlier short page, so the list that arrives can page
                // again.
                adapter.resume();
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.lista_dokumentow);
        this.recyclerView = findViewById(R.id.listView);
        this.progressBar = findViewById(R.id.progressBarDok);

        super.onCreate(savedInstanceState);

        this.dataSource = new InvoiceService(this);

        // A single-span vertical staggered grid, which lays rows out as a plain list; the divider
        // uses the same orientation.
        this.layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.recyclerView.getContext(), this.layoutManager.getOrientation()));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty and gets its rows only through reloadData, which the following
        // onResume triggers.
        this.adapter = new DocumentAdapter(new ArrayList<>(), this, this.recyclerView);
        this.recyclerView.setAdapter(this.adapter);
        // swipe flags: left | right
        DocumentSwipeCallback swipeCallback = new DocumentSwipeCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this, this.adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(this.recyclerView);
        this.handler = new Handler();
        adapter.setLoadMoreListener(new LoadMoreListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dokumenty, menu);
        menu.findItem(R.id.action_change_visible_dok).setChecked(showHidden);
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Reloads the list whenever a dialog that reports to this listener is dismissed.
        reloadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_change_visible_dok) {
            // The new value is the negation of the check state read before the item is toggled;
            // for example, an unchecked item makes showHidden true and becomes checked.
            showHidden = !item.isChecked();
            item.setChecked(!item.isChecked());
            reloadData();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first after onCreate, fetches page 0 again.
        reloadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaves the progress bar showing, so the screen reopens in its loading state until the
        // reload from onResume finishes.
        this.recyclerView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public String getPageTitle() {
        return this.getString(R.string.activity_dokumenty);
    }

    /**
     * Registered with the adapter in onCreate; it keeps the activity so the nested runnables and
     * task can reach its adapter and loadItems.
     */
    class LoadMoreListener implements OnLoadMoreListener {
        final DokumentyActivity activity;


        LoadMoreListener(DokumentyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadMore(int currentPage) {
            // Appends a null row, which the adapter shows as the loading row; it stays last until
            // LoadMoreTask removes it.
            this.activity.adapter.getDocuments().add(null);
            // A Handler made with no arguments posts to the calling thread's looper, so the insert
            // notification runs after this call returns.
            Handler handler = new Handler();
            handler.post(new ShowLoadingRowRunnable(this));
            // The page is fetched only after a fixed 2000 ms delay, which is long after the posted
            // loading row has been shown.
            handler.postDelayed(new LoadMoreRunnable(this, currentPage), 2000);
        }

        class ShowLoadingRowRunnable implements Runnable {
            final LoadMoreListener listener;

            ShowLoadingRowRunnable(LoadMoreListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // Index size - 1 is the null placeholder appended just before this was posted.
                listener.activity.adapter.notifyItemInserted(listener.activity.adapter.getDocuments().size() - 1);
            }
        }

        class LoadMoreRunnable implements Runnable {
            private final int page;
            final LoadMoreListener listener;
            /** The list the placeholder went into. */
            final List<Document> documents;

            LoadMoreRunnable(LoadMoreListener listener, int currentPage) {
                this.listener = listener;
                this.page = currentPage;
                // Keeps the adapter's list as it is now, already holding the placeholder, for the
                // identity check in onPostExecute.
                this.documents = listener.activity.adapter.getDocuments();
            }

            @Override
            public void run() {
                // The delayed runnable only starts the task; the fetch itself happens in
                // doInBackground.
                new LoadMoreTask(this).execute();
            }

            class LoadMoreTask extends AsyncTask<Void, Void, List<Document>> {
                final LoadMoreRunnable runnable;

                LoadMoreTask(LoadMoreRunnable runnable) {
                    this.runnable = runnable;
                }


                @SuppressLint("WrongThread")
                @Override
                protected List<Document> doInBackground(Void... voids) {
                    // Fetches with the page number from onLoadMore; showHidden is read when the
                    // fetch runs, not when the request was made.
                    return this.runnable.listener.activity.loadItems(runnable.page);
                }

                @Override
                protected void onPostExecute(List<Document> products) {
                    super.onPostExecute(products);
                    // A reload since the request has put another list in place, without the
                    // placeholder; this page belongs to the list it replaced.
                    if (runnable.documents != runnable.listener.activity.adapter.getDocuments()) {
                        return;
                    }
                    runnable.listener.activity.adapter.resetLoadTriggered();
                    //if last items amount is less then list default size
                    if (products.size() < 20) {
                        runnable.listener.activity.adapter.pause();
                    }
                    // This drops the placeholder added in onLoadMore, which stays last. The page's
                    // rows already shown are skipped: 19 rows left after a swipe took page 0 again,
                    // and only its 20th row is new.
                    runnable.listener.activity.adapter.getDocuments().remove(runnable.listener.activity.adapter.getDocuments().size() - 1);
                    // The start index is the rows kept minus page × 20, floored at 0. With page 1
                    // and 20 rows kept it is 0, and the whole page is added; with page 1 and 25
                    // rows kept it is 5, and the page's first 5 rows are skipped.
                    runnable.listener.activity.adapter.getDocuments().addAll(products.subList(
                            Math.max(0, runnable.listener.activity.adapter.getDocuments().size() - runnable.page * 20), products.size()));
                    // A full refresh is used, since a row was removed and others were appended.
                    runnable.listener.activity.adapter.notifyDataSetChanged();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
            }
        }
    }
}
