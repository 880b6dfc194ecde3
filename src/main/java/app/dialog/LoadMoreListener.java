/*
 * Appends a null placeholder, shown as a loading row, to the paged list, then schedules the page
 * fetch two seconds later on the calling thread's looper.
 */
package app.dialog;

import android.os.Handler;

import common.OnLoadMoreListener;

class LoadMoreListener implements OnLoadMoreListener {
    final PagedListActivity activity;

    LoadMoreListener(PagedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore(int page) {
        activity.adapter.items.add(null);
        final Handler handler = new Handler();
        handler.post(new ShowLoadingRowRunnable(this));
        handler.postDelayed(new LoadPageRunnable(this, page), 2000);
    }
}
