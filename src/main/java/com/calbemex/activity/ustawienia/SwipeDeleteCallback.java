/*
 * A swipe on a barcode configuration row opens a yes/no dialog. Yes deletes the entry from
 * VatRateService by id and from the adapter's shared list, then notifies the adapter; no rebinds
 * the row so it returns to place. onChildDraw paints, during a swipe, a colored strip with a
 * delete icon in the area the row uncovers, and during a drag tints the row's content layout.
 */
package com.calbemex.activity.ustawienia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.calbemex.activity.R;

import app.model.AppConfig;
import app.retail.VatRateService;

/**
 * Swipe handler that asks for confirmation before deleting a barcode configuration. onMove always
 * returns false.
 */
public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
    final Context context;
    BarcodeConfigAdapter adapter;

    public SwipeDeleteCallback(int dragDirs, int swipeDirs, Context context, BarcodeConfigAdapter adapter) {
        super(dragDirs, swipeDirs);
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // Captured at swipe time and reused when either button is pressed later.
        final int position = viewHolder.getAdapterPosition();
        final AppConfig item = adapter.getItems().get(position);
        final VatRateService repository = new VatRateService(context);
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.usun_konfiguracje_kodu_zmiennowagowego)
                .setPositiveButton(context.getString(R.string.lbl_tak), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The repository delete uses the entry's id, then the same entry is
                        // removed from the list by index.
                        repository.deleteVatRate(item.getId());
                        adapter.getItems().remove(position);
                        // notifyItemRemoved animates the removal; notifyItemRangeChanged then
                        // rebinds rows from that position on, whose indexes have shifted down by
                        // one.
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.lbl_nie), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebinding the item makes ItemTouchHelper bring the swiped row back into
                        // view.
                        adapter.notifyItemChanged(position);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            View v = ((BarcodeConfigAdapter.ItemViewHolder) viewHolder).getContentLayout();
            if (isCurrentlyActive) {
                v.setBackgroundColor(context.getResources().getColor(R.color.accentLight));
            } else {
                // When the drag is no longer active the normal item drawable replaces the tint.
                v.setBackground(context.getDrawable(R.drawable.item));
            }
        } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Paint the delete background and icon on the uncovered side of the swiped row
            View itemView = viewHolder.itemView;
            itemView.setBackground(context.getDrawable(R.drawable.item));
            Paint p = new Paint();
            Drawable icon = context.getDrawable(R.mipmap.ic_delete_white);
            // Icon centered vertically in the row: top 100, bottom 200 and icon height 48 give a
            // row center of 150, icon top 126 and icon bottom 174.
            int top = itemView.getTop() + ((itemView.getBottom() - itemView.getTop()) / 2) - icon.getIntrinsicHeight() / 2;
            int bottom = itemView.getTop() + ((itemView.getBottom() - itemView.getTop()) / 2) + icon.getIntrinsicHeight() / 2;
            p.setColor(context.getResources().getColor(R.color.accent));
            if (dX > 0) {
                // dX greater than 0 is a right swipe; the strip runs from the row's left edge to
                // dX and the icon sits 50 px in from the left.
                c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), p);
                icon.setBounds(itemView.getLeft() + 50, top, icon.getIntrinsicWidth() + 50, bottom);
            } else {
                // Left swipe with negative dX: right 1080 and dX -300 paint from 780 to 1080, and
                // the icon ends 50 px before the right edge.
                c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), p);
                icon.setBounds(itemView.getRight() - icon.getIntrinsicWidth() - 50, top, itemView.getRight() - 50, bottom);
            }
            icon.draw(c);

            // The default drawing moves the row by dX, which uncovers the strip and icon painted
            // just before.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
