/*
 * Posted by LoadMoreListener, after it appends a null loading entry, to tell the activity's
 * adapter that a row was inserted at the end.
 */
package app.dialog;

class ShowLoadingRowRunnable implements Runnable {
    final LoadMoreListener listener;

    ShowLoadingRowRunnable(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SelectItemAdapter adapter = listener.activity.adapter;
        // Acts on the last position, where LoadMoreListener appended the null entry.
        adapter.notifyItemInserted(adapter.items.size() - 1);
    }
}
