/*
 * Callback for a paged list asking for a zero-based page; DetailActivity requests page 0 itself.
 */
package common;

/**
 * Asked by a paged list for the next page (zero-based) when its end scrolls into view.
 */
public interface OnLoadMoreListener {
    void onLoadMore(int page);
}
