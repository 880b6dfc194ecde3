package app.dialog;

class RemoveLoadingRunnable implements Runnable {
    final LoadMoreListener listener;

    RemoveLoadingRunnable(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SelectItemAdapter adapter = listener.activity.adapter;
        // Acts on the last position, where LoadMoreListener appended the null entry.
        adapter.notifyItemInserted(adapter.items.size() - 1);
    }
}
