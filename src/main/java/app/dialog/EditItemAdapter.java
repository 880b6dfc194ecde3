/*
 * Shows a list of printer settings in a RecyclerView and asks a load-more listener for another
 * page when the last row scrolls into view. Wherever the list holds null, it draws a progress row.
 * Each setting row shows the name, the value and a badge for the barcode flag. A click opens an
 * edit dialog through EditItemClickListener, which reaches this adapter's host, anchor view and
 * item source through the view holder. Two flags gate paging: loadPending blocks further requests
 * until resetLoadPending is called, and endReached stops them while it is set.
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

import app.remote.WifiBaseActivity;
import common.OnLoadMoreListener;
import res.LayoutIds;
import res.ViewIds;
import common.PrinterSettingBase;
import core.ChoiceHandler;

public class EditItemAdapter extends RecyclerView.Adapter {
    /**
     * Shared by reference: the swipe callback and the edit dialog change this list in place and
     * then call this adapter's notify methods.
     */
    List<PrinterSettingBase> items;
    WifiBaseActivity host;
    ChoiceHandler itemSource;
    View anchorView;
    private final int viewTypeItem = 1;
    /**
     * getItemViewType returns this for a null entry, so a null in items is drawn with the loading
     * layout.
     */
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

    public EditItemAdapter(final List<PrinterSettingBase> items, final WifiBaseActivity host, final RecyclerView recyclerView, final ChoiceHandler itemSource, final View anchorView) {
        this.items = items;
        this.host = host;
        this.itemSource = itemSource;
        this.anchorView = anchorView;
        // Paging triggers only under a StaggeredGridLayoutManager; with no manager or another
        // kind, instanceof fails and no page is ever requested.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Despite its name this holds the item count, so the test below asks whether
                    // the last visible position is the final index.
                    lastVisibleItem = layoutManager.getItemCount();
                    lastPositions = layoutManager.findLastVisibleItemPositions(new int[]{0});
                    // Example: with 40 items and index 39 visible, 40 == 39 + 1 holds and 40 % 20
                    // is 0, so page 39 / 20 + 1 = 2 is asked for. With 25 items the same test
                    // passes, but nothing is requested because 25 % 20 is 5.
                    if (!loadPending && lastVisibleItem == (lastPositions[0] + 1)) {
                        // pages hold 20 items
                        if (loadMoreListener != null && !endReached && (lastVisibleItem % 20) == 0)
                            loadMoreListener.onLoadMore((lastPositions[0] / 20) + 1);
                        // Set even when no page was requested, so later scrolls do nothing until
                        // resetLoadPending is called.
                        loadPending = true;
                    }
                }
            });
        }
    }

    public List<PrinterSettingBase> getItems() {
        return items;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItems(List<PrinterSettingBase> items) {
        this.items = items;
    }

    public class EditItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView badgeView;
        final View rowView;
        /**
         * EditItemClickListener and EditItemDialog reach the outer adapter's list, host, anchor
         * view and item source through this field.
         */
        final EditItemAdapter adapter = EditItemAdapter.this;

        public EditItemViewHolder(final View view) {
            super(view);
            rowView = view;
            this.titleView = (TextView) view.findViewById(ViewIds.itemTitle);
            this.subtitleView = (TextView) view.findViewById(ViewIds.itemSubtitle);
            this.badgeView = (ImageView) view.findViewById(ViewIds.itemBadge);
        }

        public void bind(final int position) {
            PrinterSettingBase item = getItems().get(position);
            // A fresh listener is made on every bind and keeps that bind's item and position. The
            // range rebind after a swipe deletion refreshes the positions of the later rows.
            rowView.setOnClickListener(new EditItemClickListener(this, item, position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class EditLoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public EditLoadingViewHolder(final View view) {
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
        if (holder instanceof EditItemViewHolder) {
            EditItemViewHolder ivh = (EditItemViewHolder)holder;
            ivh.bind(position);
            // The item is looked up by getAdapterPosition() rather than by the position argument.
            PrinterSettingBase item = getItems().get(ivh.getAdapterPosition());
            ivh.titleView.setText(item.getName());
            ivh.subtitleView.setText(item.getValue());
            // GONE rather than INVISIBLE, so a row without the flag leaves no empty space for the
            // badge.
            if (item.isGenerateBarcode())
                ivh.badgeView.setVisibility(View.VISIBLE);
            else
                ivh.badgeView.setVisibility(View.GONE);

        } else {
            // Any holder that is not an item holder is treated as a loading holder, which holds
            // because onCreateViewHolder creates only these two kinds.
            EditItemAdapter.EditLoadingViewHolder lvh = (EditItemAdapter.EditLoadingViewHolder)holder;
            lvh.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == viewTypeItem) {
            // With a null root, the inflated layout's own root layout parameters are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemEdit, null);
            return new EditItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemLoading, null);
            return new EditLoadingViewHolder(view);
        }
    }
}
