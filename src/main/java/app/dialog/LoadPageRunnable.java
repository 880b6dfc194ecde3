package app.dialog;

class LoadPageRunnable implements Runnable {
    final LoadMoreListener listener;
    final int page;

    LoadPageRunnable(LoadMoreListener listener, int page) {
        this.listener = listener;
        this.page = page;
    }

    @Override
    public void run() {
        // Posted 2000 ms after the request. It only starts the background page load.
        PageLoadTask task = new PageLoadTask(this);
        task.execute();
    }
}
