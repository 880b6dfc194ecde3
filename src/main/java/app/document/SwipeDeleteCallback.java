/*
 * Handles drag-to-reorder and swipe-to-delete for the document lines list held by a
 * DocumentLinesAdapter. onMove swaps two neighbouring lines in the list and saves their exchanged
 * order numbers. It records the drag start in selectedPosition, which clearView uses to refresh
 * the moved rows before clearing it. onSwiped asks for confirmation, removes the row from the list
 * at once, deletes it from storage in the background and then refreshes the activity's summary.
 * onChildDraw paints the drag highlight and the swipe background with its delete icon.
 */
package app.document;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.calbemex.activity.R;
import com.calbemex.activity.przegladanie.dokument.PozycjeDokumentuActivity;

import java.util.Collections;

import app.model.DocumentLine;
import app.model.ProductLine;
import app.retail.DocumentLineService;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    DocumentLinesAdapter adapter;
    final Context context;
    /**
     * Adapter position where the current drag began; null between drags.
     */
    public Integer selectedPosition;

    public SwipeDeleteCallback(int dragDirs, int swipeDirs, Context context, DocumentLinesAdapter dokumentAdapter) {
        super(dragDirs, swipeDirs);
        this.context = context;
        this.adapter = dokumentAdapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // The first call of a drag records the start position. It is cleared again in clearView() once the
        // drag ends.
        final int positionFrom = viewHolder.getAdapterPosition();
        if (selectedPosition == null) selectedPosition = positionFrom;

        if (viewHolder.getAdapterPosition() != target.getAdapterPosition()) {
            // A drag that started below the top row swaps with any target, but one that started at
            // row 0 swaps only when the target is row 1. For example, dragging the top row down
            // moves it to row 1 and then stops, because selectedPosition stays 0 while the next
            // target is 2.
            if (selectedPosition != null && selectedPosition > 0 || (selectedPosition == null || selectedPosition == 0) && target.getAdapterPosition() == 1) {
                DocumentLine first = adapter.getItems().get(viewHolder.getAdapterPosition());
                DocumentLine second = adapter.getItems().get(target.getAdapterPosition());
                final int positionTo = target.getAdapterPosition();

                // Exchanges the two stored order numbers and saves both lines through a new
                // DocumentLineService.
                int firstOrder = first.getOrderNumber();
                first.setOrderNumber(second.getOrderNumber());
                second.setOrderNumber(firstOrder);

                DocumentLineService documentLineRepository = new DocumentLineService(context);
                documentLineRepository.updateLine(second);
                documentLineRepository.updateLine(first);

                ((ProductLine) adapter.getItems().get(positionFrom)).setOrderNumber(positionTo + 1);
                ((ProductLine) adapter.getItems().get(positionTo)).setOrderNumber(positionFrom + 1);

                // The list swap and adapter.notifyItemMoved() must follow the renumbering, which indexes the
                // list by its pre-swap positions.
                Collections.swap(adapter.getItems(), positionFrom, positionTo);
                adapter.notifyItemMoved(positionFrom, positionTo);
            }
        }
        // Returning false means ItemTouchHelper does not call onMoved; any swap is already shown
        // by notifyItemMoved above.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // The position is captured now because the dialog callbacks use it only after the user
        // answers.
        final int position = viewHolder.getAdapterPosition();
        final DocumentLine line = (DocumentLine)adapter.getItems().get(position);
        // The dialog cannot be cancelled, so the row ends either deleted or restored by one of the
        // two buttons.
        new AlertDialog.Builder(context)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(context.getString(R.string.tv_pozycjaDoumentu_usun_potwierdzenie_tytul))
        .setMessage(context.getString(R.string.tv_pozycjaDoumentu_usun_potwierdzenie_tekst))
        .setPositiveButton(context.getString(R.string.lbl_tak), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs off the UI thread after onPreExecute has already removed the row,
                        // so the list changes before storage does.
                        adapter.getPriceRepository().deleteLine(line.getId(), line.getDocumentId());
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // usuniecie pozycji
                        adapter.getItems().remove(position);
                        // Renumbers the remaining rows, then reports the removal and a range
                        // change from the removed index, so the rows below redraw with their new
                        // numbers.
                        adapter.renumberItems();
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Rebuilds the summary from the list after the delete; context must be a
                        // PozycjeDokumentuActivity, or the cast throws ClassCastException.
                        super.onPostExecute(aVoid);

                        ((PozycjeDokumentuActivity) context).updateSummary(adapter.getItems(), null);
                    }
                }.execute();
            }
        })
        .setCancelable(false)
        .setNegativeButton(context.getString(R.string.lbl_nie), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebinding the row draws it back in place after the swipe moved it aside.
                adapter.notifyItemChanged(position);
            }
        })
        .show();
    }

    public void replaceItem(ProductLine productLine) {
        // Order numbers are 1-based positions: a line with order number 5 replaces index 4. This
        // relies on the list's numbering matching its positions.
        adapter.getItems().set(productLine.getOrderNumber() - 1, productLine);
        adapter.notifyItemChanged(productLine.getOrderNumber() - 1);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Restores the plain item background after the drag highlight set in onChildDraw.
        super.clearView(recyclerView, viewHolder);
        ((DocumentLinesAdapter.ItemViewHolder) viewHolder).getContentLayout().setBackground(context.getDrawable(R.drawable.item));

        // Refreshes every row between the drag start and end, inclusive: a drag from 1 to 4
        // refreshes 1, 2, 3 and 4. Then it clears the start for the next drag, also after a drag
        // that ended where it started.
        if (selectedPosition != null && selectedPosition != viewHolder.getAdapterPosition()) {
            if (selectedPosition < viewHolder.getAdapterPosition()) {

                for (int i = selectedPosition; i <= viewHolder.getAdapterPosition(); i++) {
                    adapter.notifyItemChanged(i);
                }
            } else {
                for (int i = viewHolder.getAdapterPosition(); i <= selectedPosition; i++) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
        selectedPosition = null;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // In any other action state nothing is drawn, not even the default child translation.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) { // drag
            DocumentLinesAdapter.ItemViewHolder itemViewHolder = ((DocumentLinesAdapter.ItemViewHolder) viewHolder);
            View contentLayout = itemViewHolder.getContentLayout();

            // The highlight shows only while the finger holds the row; on release the row falls
            // back to the item drawable.
            if (isCurrentlyActive) {
                contentLayout.setBackgroundColor(context.getResources().getColor(R.color.accentLight));
            } else {
                contentLayout.setBackground(context.getDrawable(R.drawable.item));
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) { // swipe
            View itemView = viewHolder.itemView;

            itemView.setBackground(context.getDrawable(R.drawable.item)); // remove selected background

            Paint paint = new Paint();
            Drawable icon = context.getDrawable(R.mipmap.ic_delete_white);
            int iconMargin = 50;

            // Centres the icon vertically: with top 100, bottom 200 and a 48 px icon, the icon
            // spans 126 to 174.
            int iconTop = itemView.getTop() + (itemView.getBottom() - itemView.getTop()) / 2 - icon.getIntrinsicHeight() / 2;
            int iconBottom = itemView.getTop() + (itemView.getBottom() - itemView.getTop()) / 2 + icon.getIntrinsicHeight() / 2;

            paint.setColor(context.getResources().getColor(R.color.accent)); // background

            // dX is the swipe's horizontal offset, and the coloured rectangle covers exactly the
            // uncovered strip. A dX of 0 takes the left branch and draws an empty rectangle.
            if (dX > 0) {// Swiping to the right
                c.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + dX, itemView.getBottom(), paint);
                icon.setBounds(itemView.getLeft() + iconMargin, iconTop, itemView.getLeft() + icon.getIntrinsicWidth() + iconMargin, iconBottom);
            } else { // Swiping to the left
                c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
                icon.setBounds(itemView.getRight() - iconMargin - icon.getIntrinsicWidth(), iconTop, itemView.getRight() - iconMargin, iconBottom);
            }
            icon.draw(c);
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
