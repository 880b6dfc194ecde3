/*
 * Drives drag-to-reorder for the import column list of LookupConfigDialog. During a long-press
 * drag, ItemTouchHelper calls onMove for each row swap; onMove swaps the two ImportColumn entries
 * in the adapter's list, renumbers their stored positions and notifies the move. onChildDraw
 * highlights the dragged row, and clearView restores its background and refreshes the span the
 * drag crossed. movedFrom carries the drag's start index from onMove to clearView.
 */
package app.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.calbemex.activity.R;

import java.util.Collections;

import app.model.ImportColumn;

public class ReorderCallback extends ItemTouchHelper.SimpleCallback {

    final Context context;
    SettingsItemAdapter adapter;
    /**
     * Null between drags; during a drag, the adapter index where it began.
     */
    public Integer movedFrom;

    public ReorderCallback(int dragDirs, int swipeDirs, Context context, SettingsItemAdapter adapter) {
        super(dragDirs, swipeDirs);
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * A long press on a row starts a drag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The base call moves the row with the finger.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // drag state
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            View view = ((SettingsItemAdapter.ItemHolder) viewHolder).getContentLayout();
            if (isCurrentlyActive) {
                view.setBackgroundColor(context.getResources().getColor(R.color.accentLight));
            } else {
                // Once the finger lifts while the row is still animating, the highlight is swapped
                // back to the normal item drawable.
                view.setBackground(context.getDrawable(R.drawable.item));
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // movedFrom is set only on the first move of a drag and cleared in clearView(), so it keeps the
        // start row across many swaps.
        int fromPosition = viewHolder.getAdapterPosition();
        if (movedFrom == null)
            movedFrom = fromPosition;

        int toPosition = target.getAdapterPosition();
        if (viewHolder.getAdapterPosition() != target.getAdapterPosition()) {
            // A drag whose recorded start index is -1, RecyclerView.NO_POSITION, swaps nothing
            // until clearView resets movedFrom.
            if (movedFrom == null || movedFrom >= 0) {
                ImportColumn fromColumn = adapter.getItems().get(viewHolder.getAdapterPosition());
                ImportColumn toColumn = adapter.getItems().get(target.getAdapterPosition());
                int toPos = target.getAdapterPosition();
                int fromPos = fromColumn.getPosition();
                fromColumn.setPosition(toColumn.getPosition());
                toColumn.setPosition(fromPos);
                // These two calls set the final values: each column's position becomes its new
                // index plus one. For a drag from index 1 to 2, the column at 1 gets 3 and the
                // column at 2 gets 2, which matches their indices after the swap below.
                adapter.getItems().get(fromPosition).setPosition(toPos + 1);
                adapter.getItems().get(toPosition).setPosition(fromPosition + 1);

                Collections.swap(adapter.getItems(), fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
        }
        // Returning false keeps ItemTouchHelper from calling onMoved; the list swap and
        // notifyItemMoved above have already made the move.
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        ((SettingsItemAdapter.ItemHolder) viewHolder).getContentLayout().setBackground(context.getDrawable(R.drawable.item));

        // Every index from start to end, inclusive, goes to adapter.notifyItemChanged. For a drag from 1 to 4 that
        // is 1, 2, 3 and 4. Every drop clears movedFrom, also one on the start row, so the next drag
        // starts afresh.
        if (movedFrom != null && movedFrom != viewHolder.getAdapterPosition()) {
            if (movedFrom < viewHolder.getAdapterPosition()) {
                for (int i = movedFrom; i <= viewHolder.getAdapterPosition(); i++) {
                    adapter.notifyItemChanged(i);
                }
            } else {
                for (int i = viewHolder.getAdapterPosition(); i <= movedFrom; i++) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
        movedFrom = null;
    }

    /**
     * LookupConfigDialog passes zero swipe directions, so no swipe reaches this method and it has
     * nothing to do.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
