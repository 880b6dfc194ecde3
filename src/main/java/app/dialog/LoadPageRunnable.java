/*
 * Starts the background fetch of one page once the delay set by LoadMoreListener has passed.
 */
package app.dialog;

import java.util.List;

import common.ChoiceItem;

class LoadPageRunnable implements Runnable {
    final LoadMoreListener listener;
    final int page;
    /** The list the placeholder went into. */
    final List<ChoiceItem> items;

    LoadPageRunnable(LoadMoreListener listener, int page) {
        this.listener = listener;
        this.page = page;
        // Read at construction, just after the placeholder was added, and not when the fetch runs.
        this.items = listener.activity.adapter.items;
    }

    @Override
    public void run() {
        PageLoadTask task = new PageLoadTask(this);
        task.execute();
    }
}
