/*
 * Lets the user delete choice rows by swiping them, once a yes/no dialog confirms. During a swipe,
 * it paints a coloured strip with a delete icon behind the row. onMove refuses all reordering. A
 * yes removes the report from the source by id and its entry from the adapter's list. A no rebinds
 * the row so it returns. During a drag, onChildDraw only recolours the row. During a swipe, it
 * paints the strip and icon before the default drawing shifts the row.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import core.ChoiceHandler;
import res.ColorIds;
import res.DrawableIds;
import res.IconIds;
import res.StringIds;

public class SelectSwipeCallback extends ItemTouchHelper.SimpleCallback {
    SelectItemAdapter adapter;
    ChoiceHandler itemSource;
    final Context context;

    public SelectSwipeCallback(int dragDirs, int swipeDirs, Context context, SelectItemAdapter adapter, ChoiceHandler itemSource) {
        super(dragDirs, swipeDirs);
        this.context = context;
        this.adapter = adapter;
        this.itemSource = itemSource;
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
        // Returning false refuses every move, so no row is ever reordered.
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int swipeDirection) {
        // Taken when the swipe ends and used by both buttons afterwards; the item at this index is
        // read only when yes is pressed.
        final int position = viewHolder.getAdapterPosition();
        // Because the dialog is not cancelable, back presses and outside touches cannot close it,
        // so one button always decides the swiped row's fate.
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(context.getString(StringIds.confirmDeleteChoice))
                .setPositiveButton(context.getString(StringIds.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The report is deleted from the source by id while its entry is still in
                        // the list at this index.
                        itemSource.deleteReport(adapter.getItems().get(position).getId());
                        adapter.getItems().remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rebinds all rows from this index to the end, so their click listeners
                        // capture their shifted items.
                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setNegativeButton(context.getString(StringIds.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Rebinding this row returns the swiped-away row to its place.
                        adapter.notifyItemChanged(position);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onChildDraw(Canvas canvas,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        // 2: dragging, 1: swiping
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Highlight while the drag is active, and the background drawable again on release.
            // This branch never calls the default drawing.
            View itemView = ((SelectItemAdapter.SelectItemViewHolder)viewHolder).rowView;
            if (isCurrentlyActive) {
                itemView.setBackgroundColor(context.getResources().getColor(ColorIds.dragHighlight));
            } else {
                itemView.setBackground(context.getDrawable(DrawableIds.rowBackground));
            }
        } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            // The row background is reset on each swipe frame before the coloured strip is
            // painted.
            itemView.setBackground(context.getDrawable(DrawableIds.rowBackground));
            Paint paint = new Paint();
            Drawable icon = context.getDrawable(IconIds.delete);
            int iconMargin = 50;
            // Centres the icon vertically. For a row from 100 to 200 with an icon 48 high, the
            // icon spans 126 to 174.
            int iconTop = itemView.getTop() + (itemView.getBottom() - itemView.getTop()) / 2 - icon.getIntrinsicHeight() / 2;
            int iconBottom = itemView.getTop() + (itemView.getBottom() - itemView.getTop()) / 2 + icon.getIntrinsicHeight() / 2;
            paint.setColor(context.getResources().getColor(ColorIds.swipeBackground));
            // For a rightward swipe, dX is positive and the strip runs from the left edge to dX.
            // For a leftward one, dX is negative: with right 1080 and dX -300, the strip covers
            // 780 to 1080 and the icon sits 50 px in from the right edge.
            if (dX > 0) {
                canvas.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), paint);
                icon.setBounds(itemView.getLeft() + iconMargin, iconTop, icon.getIntrinsicWidth() + iconMargin, iconBottom);
            } else {
                canvas.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
                icon.setBounds(itemView.getRight() - icon.getIntrinsicWidth() - iconMargin, iconTop, itemView.getRight() - iconMargin, iconBottom);
            }
            icon.draw(canvas);
            // Called last so the row, moved by dX, is drawn on top of the strip and icon.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
