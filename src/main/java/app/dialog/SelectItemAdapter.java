/*
 * Shows choice items in a RecyclerView and asks its load-more listener for the next page once the
 * last row scrolls into view. Wherever the list holds null, it draws a progress row. Each row
 * shows the item's file name, keeps its id as the title's hint and shows an icon when the item is
 * active. A click hands the id to the host's addItem. The loadPending and endReached flags gate
 * paging: reload and PageLoadTask clear loadPending, and a page shorter than 20 sets endReached.
 */
package app.dialog;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import common.OnLoadMoreListener;
import res.LayoutIds;
import res.ViewIds;
import common.ChoiceItem;

public class SelectItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Shared by reference: PageLoadTask appends to this list, the swipe callback removes from it,
     * and LoadPageRunnable compares it by identity to detect a reload.
     */
    List<ChoiceItem> items;
    PagedListActivity host;
    private final int viewTypeItem = 1;
    private final int viewTypeLoading = 0;
    private OnLoadMoreListener loadMoreListener;
    /**
     * The scroll listener sets this whenever the last row is visible, and only resetLoadPending
     * clears it.
     */
    private boolean loadPending = false;
    private boolean endReached = false;
    private int[] lastPositions;
    private int lastVisibleItem;

    public void resetEndReached() {
        endReached = false;
    }

    public void markEndReached() {
        endReached = true;
    }

    public void resetLoadPending() {
        loadPending = false;
    }

    public SelectItemAdapter(final List<ChoiceItem> items, final PagedListActivity host, final RecyclerView recyclerView) {
        this.items = items;
        this.host = host;
        // Paging triggers only under a StaggeredGridLayoutManager; with no manager or another
        // kind, instanceof fails and no page is ever requested.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Despite its name this holds the item count, compared below with the last
                    // visible position plus one.
                    lastVisibleItem = layoutManager.getItemCount();
                    // A one-element array is passed, and only its entry 0 is read.
                    lastPositions = layoutManager.findLastVisibleItemPositions(new int[]{0});
                    // The page holding the first row not shown is asked for: a value of 20 asks for
                    // page 20 / 20 = 1, and 19 left after a swipe ask for page 0 again. The >= 0
                    // and > 0 guards stop an empty list from requesting.
                    if (!loadPending && lastVisibleItem == (lastPositions[0] + 1)) {
                        // pages hold 20 items; a shorter one marked the end
                        if (loadMoreListener != null && !endReached && lastPositions[0] >= 0 && lastVisibleItem > 0)
                            loadMoreListener.onLoadMore(lastVisibleItem / 20);
                        // Set even when no page is requested, for example once endReached is true,
                        // so later scrolls do nothing until a reload or a page result clears it.
                        loadPending = true;
                    }
                }
            });
        }
    }

    public List<ChoiceItem> getItems() {
        return items;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Takes a raw List, so the element type is not checked here.
     */
    public void setItems(List items) {
        this.items = items;
    }

    /**
     * The concrete activity's addItem decides what choosing an item does.
     */
    public void onItemSelected(final long id) {
        host.addItem(id);
    }

    public class SelectItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        final View rowView;

        public SelectItemViewHolder(final View view) {
            super(view);
            this.rowView = view;
            this.titleView = (TextView) view.findViewById(ViewIds.itemTitle);
            this.iconView = (ImageView) view.findViewById(ViewIds.itemIcon);
        }

        public void bind(final int position) {
            ChoiceItem item = getItems().get(position);
            // The listener keeps the item from this bind; rebinding after a removal replaces it
            // with the row's current item.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onItemSelected(item.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SelectLoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public SelectLoadingViewHolder(final View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(ViewIds.loadingProgress);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return (items.get(position) != null)? viewTypeItem:viewTypeLoading;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SelectItemViewHolder) {
            SelectItemViewHolder ivh = (SelectItemViewHolder)holder;
            ivh.bind(position);
            // The item is read by getAdapterPosition() rather than by the position argument.
            ChoiceItem item = getItems().get(ivh.getAdapterPosition());
            ivh.titleView.setText(item.getFileName());
            // The id is kept as hint text so that onClick can recover it from the row view alone.
            ivh.titleView.setHint(String.valueOf(item.getId()));
            // GONE for inactive items, so no empty space is left for the icon.
            ivh.iconView.setVisibility((item.getActive())? View.VISIBLE:View.GONE);
        } else {
            // The cast holds because onCreateViewHolder creates only these two holder kinds.
            SelectItemAdapter.SelectLoadingViewHolder lvh = (SelectItemAdapter.SelectLoadingViewHolder)holder;
            lvh.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public void onClick(final View v) {
        // Reads back the id that onBindViewHolder stored as the title's hint. Hint text that is
        // not a decimal int makes Integer.valueOf throw NumberFormatException.
        onItemSelected(Integer.valueOf(((TextView)v.findViewById(ViewIds.itemTitle)).getHint().toString()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == viewTypeItem) {
            // With a null root, the inflated layout's own root layout parameters are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemSelect, null);
            return new SelectItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemLoading, null);
            return new SelectItemAdapter.SelectLoadingViewHolder(view);
        }
    }
}
