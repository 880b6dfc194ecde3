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
        // Cleared first so that later scrolling can request again, even after a short page.
        runnable.listener.activity.adapter.resetLoadPending();
        // a page holds 20 items; a shorter one is the last
        if (result.size() < 20)
            runnable.listener.activity.adapter.markEndReached();
        // Drops the last entry, meant to be the null placeholder, before appending. An empty
        // result adds nothing and marks the end, since 0 < 20.
        runnable.listener.activity.adapter.items.remove(runnable.listener.activity.adapter.items.size() - 1);
        runnable.listener.activity.adapter.items.addAll(result);
        runnable.listener.activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
