package app.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbemex.activity.R;

import java.util.Collections;

import app.model.ImportColumn;

/**
 * Drag handler for the column list. Each move swaps entries in the adapter's list and renumbers
 * them. movedFrom keeps the row where the drag began.
 */
public class ReorderCallback extends d0.a_2.i_2 {

    final Context context;
    SettingsItemAdapter adapter;
    public Integer movedFrom;

    public ReorderCallback(int dragDirs, int swipeDirs, Context context, SettingsItemAdapter adapter) {
        super(dragDirs, swipeDirs);
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public boolean r() {
        return true;
    }

    @Override
    public void u(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // drag state
        if (actionState == 2) {
            View view = ((SettingsItemAdapter.ItemHolder) viewHolder).getContentLayout();
            // The row is highlighted while held and gets the item drawable back once released.
            if (isCurrentlyActive) {
                view.setBackgroundColor(context.getResources().getColor(R.color.accentLight));
            } else {
                view.setBackground(context.getDrawable(R.drawable.item));
            }
        }
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // movedFrom is set only on the first move of a drag and cleared in c(), so it keeps the
        // start row across many swaps.
        int fromPosition = viewHolder.r();
        if (movedFrom == null)
            movedFrom = fromPosition;

        int toPosition = target.r();
        if (viewHolder.r() != target.r()) {
            if (movedFrom == null || movedFrom >= 0) {
                ImportColumn fromColumn = adapter.getItems().get(viewHolder.r());
                ImportColumn toColumn = adapter.getItems().get(target.r());
                int toPos = target.r();
                int fromPos = fromColumn.getPosition();
                // Stored positions end up as index + 1. Moving 0 to 2: the moved column gets 3 and
                // ends at index 2; the other gets 1 and ends at index 0.
                fromColumn.setPosition(toColumn.getPosition());
                toColumn.setPosition(fromPos);
                adapter.getItems().get(fromPosition).setPosition(toPos + 1);
                adapter.getItems().get(toPosition).setPosition(fromPosition + 1);

                // The swap has to come after the renumbering, because the indices above refer to
                // the order before the swap.
                Collections.swap(adapter.getItems(), fromPosition, toPosition);
                adapter.k(fromPosition, toPosition);
            }
        }
        return false;
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.c(recyclerView, viewHolder);

        ((SettingsItemAdapter.ItemHolder) viewHolder).getContentLayout().setBackground(context.getDrawable(R.drawable.item));

        // Every index from start to end, inclusive, goes to adapter.i. For a drag from 1 to 4 that
        // is 1, 2, 3 and 4. A drag ending on its start row leaves movedFrom set.
        if (movedFrom != null && movedFrom != viewHolder.r()) {
            if (movedFrom < viewHolder.r()) {
                for (int i = movedFrom; i <= viewHolder.r(); i++) {
                    adapter.i(i);
                }
            } else {
                for (int i = viewHolder.r(); i <= movedFrom; i++) {
                    adapter.i(i);
                }
            }
            movedFrom = null;
        }
    }

    /**
     * LookupConfigDialog passes 0 as the swipe directions, so nothing is done here.
     */
    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
