package app.dialog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.util.List;

import common.ChoiceItem;

class PageLoadTask extends AsyncTask<Void, Void, List<ChoiceItem>> {
    final LoadPageRunnable runnable;

    PageLoadTask(LoadPageRunnable runnable) {
        this.runnable = runnable;
    }

    @SuppressLint("WrongThread")
    @Override
    protected List<ChoiceItem> doInBackground(final Void... params) {
        return runnable.listener.activity.loadPage(runnable.page);
    }

    @Override
    protected void onPostExecute(final List<ChoiceItem> result) {
        super.onPostExecute(result);
        // A reload since the request has put another list in place, without the placeholder;
        // this page belongs to the list it replaced.
        if (runnable.items != runnable.listener.activity.adapter.items)
            return;
        // Cleared first so that later scrolling can request again, even after a short page.
        runnable.listener.activity.adapter.resetLoadPending();
        // a page holds 20 items; a shorter one is the last
        if (result.size() < 20)
            runnable.listener.activity.adapter.markEndReached();
        // Drops the last entry, the null placeholder, before appending. The page's rows already
        // shown are skipped: 19 rows left after a swipe took page 0 again, and only its 20th row
        // is new. An empty result adds nothing and marks the end, since 0 < 20.
        runnable.listener.activity.adapter.items.remove(runnable.listener.activity.adapter.items.size() - 1);
        runnable.listener.activity.adapter.items.addAll(result.subList(
                Math.max(0, runnable.listener.activity.adapter.items.size() - runnable.page * 20), result.size()));
        runnable.listener.activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
