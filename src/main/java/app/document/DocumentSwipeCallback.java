/*
 * Handles swipes on DocumentAdapter rows. A right swipe on an unsigned document marks it exported
 * and signed, and a left swipe on a signed one reverses that, each after a yes/no dialog. A swipe
 * toward the state the document already has only restores the row. On confirmation, DocumentDao
 * and the adapter's list are updated. A newly signed row is removed from the list unless
 * DokumentyActivity.showHidden is set. onChildDraw() paints a colored strip with an icon behind
 * the row while it is swiped, and dragging is refused.
 */
package app.document;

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
import com.calbemex.activity.przegladanie.dokument.DokumentyActivity;

import app.dao.DocumentDao;
import app.model.Document;

public class DocumentSwipeCallback extends ItemTouchHelper.SimpleCallback {

    final Context context;
    DocumentAdapter adapter;

    public DocumentSwipeCallback(int dragDirs, int swipeDirs, Context context, DocumentAdapter adapter) {
        super(dragDirs, swipeDirs);
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows cannot be reordered by dragging.
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {

        // Captured once and used later by both dialog buttons.
        final int position = viewHolder.getAdapterPosition();
        final Document document = adapter.getDocuments().get(position);

        // a swipe toward the state the document already has only redraws the row
        if((direction == ItemTouchHelper.RIGHT && document.getSigned()) || (direction == ItemTouchHelper.LEFT
                && !document.getSigned())) {
            // ItemTouchHelper leaves a swiped row moved out, so notifying a change draws it back
            // in place.
            adapter.notifyItemChanged(position);
            adapter.notifyItemRangeChanged(position,adapter.getItemCount());
        } else {

            // The title and message depend only on whether the document is signed now.
            int idTitle = !document.getSigned() ? R.string.tv_dokument_ukryj_potwierdzenie_tytul :
                    R.string.tv_dokument_odkryj_potwierdzenie_tytul;
            int idMessage= !document.getSigned() ? R.string.tv_dokument_ukryj_potwierdzenie_tekst :
                    R.string.tv_dokument_odkryj_potwierdzenie_tekst;

            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(context.getString(idTitle))
                    .setMessage(context.getString(idMessage))
                    .setPositiveButton(context.getString(R.string.lbl_tak), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // A new DocumentDao is created for each confirmation.
                            DocumentDao db = new DocumentDao(context);

                            if (document.getSigned()) {

                                db.unmarkExported(document.getId());
                                adapter.getDocuments().get(position).setSigned(Boolean.FALSE);
                                adapter.notifyItemChanged(position);
                            } else {
                                // getRemoteId() is narrowed to int before being widened to long,
                                // so it must be non-null and fit in an int.
                                db.markExported(document.getId(), (long) document.getRemoteId().intValue());
                                adapter.getDocuments().get(position).setSigned(Boolean.TRUE);
                                // The entry is removed from documents before adapter.getItemCount() is read,
                                // so the count is already the shorter one.
                                if (!DokumentyActivity.showHidden) {
                                    adapter.getDocuments().remove(position);
                                    adapter.notifyItemRemoved(position);
                                    adapter.notifyItemRangeChanged(position,adapter.getItemCount());
                                } else {
                                    adapter.notifyItemChanged(position);
                                }
                            }
                        }
                    })
                    .setCancelable(false)
                    .setNegativeButton(context.getString(R.string.lbl_nie),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Declining puts the swiped row back without changing any
                                    // state.
                                    adapter.notifyItemChanged(position);
                                }
                            }).show();
        }

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Drawing, including the super.onChildDraw call, happens only for swipes. Other action
        // states draw nothing here.
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){

            View itemView = viewHolder.itemView;
            // Replaces the row's background with the item drawable on every swipe frame.
            itemView.setBackground(context.getDrawable(R.drawable.item));

            Paint p = new Paint();
            Drawable icon = context.getDrawable(R.mipmap.ic_visibility_off_white);

            // Half the row height. Together with iconTop it centers the icon vertically: for a row
            // from 100 to 200 with a 48-pixel icon, iconTop is 126 and iconBottom is 174.
            int iconMargin = (itemView.getBottom() - itemView.getTop()) / 2;
            int iconTop = itemView.getTop() + (itemView.getBottom() - itemView.getTop()) / 2 - icon.getIntrinsicHeight() / 2;
            // Applied directly as pixels: the icon sits 50 pixels in from the row's left or right
            // edge.
            int iconMarginDp = 50;

            int iconBottom = itemView.getTop() + iconMargin + icon.getIntrinsicHeight() / 2;
            if (dX > 0) {

                if(DokumentyActivity.showHidden) {
                    // A right swipe is capped at a quarter of the width only when hidden documents
                    // are shown. For an 800-pixel row that is 200.
                    dX = Math.min(dX, itemView.getWidth() / 4);
                }

                // The accent strip grows from the row's left edge by dX.
                p.setColor(context.getResources().getColor(R.color.accent));
                c.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + dX, itemView.getBottom(), p);
                icon.setBounds(itemView.getLeft() + iconMarginDp, iconTop,
                        itemView.getLeft() + icon.getIntrinsicWidth() +iconMarginDp, iconBottom);
            } else{
                // A leftward swipe uses the other icon and the primary color.
                icon = context.getDrawable(R.mipmap.ic_visibility_white);
                p.setColor(context.getResources().getColor(R.color.primary));

                // A leftward swipe is always capped at a quarter of the width. The capped dX is
                // also what super.onChildDraw receives.
                dX = Math.max(dX, viewHolder.itemView.getWidth() * -1 / 4);
                // The strip spans from the right edge minus the capped dX back to the right edge.
                c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), p);
                icon.setBounds(itemView.getRight() - icon.getIntrinsicWidth() - iconMarginDp, iconTop,
                        itemView.getRight() - iconMarginDp, iconBottom);
            }
            // The strip and icon are painted on the canvas before super.onChildDraw moves the row
            // by dX.
            icon.draw(c);
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

}
