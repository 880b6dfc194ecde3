/*
 * Opens an edit dialog for one setting row when it is clicked, prefilled with the item's name,
 * value and barcode flag.
 */
package app.dialog;

import android.view.View;

import common.PrinterSettingBase;

class EditItemClickListener implements View.OnClickListener {
    final PrinterSettingBase item;
    final int position;
    final EditItemAdapter.EditItemViewHolder viewHolder;

    EditItemClickListener(EditItemAdapter.EditItemViewHolder viewHolder, PrinterSettingBase item, int position) {
        this.viewHolder = viewHolder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        EditItemAdapter adapter = viewHolder.adapter;
        // The host activity serves as the dialog's context. The dialog keeps this listener so that
        // on save it can reach the item, its position and the adapter.
        EditItemDialog itemDialog = new EditItemDialog(this, adapter.host, adapter.anchorView, adapter.itemSource, item.getName(), item.getValue(), item.isGenerateBarcode());
        itemDialog.show();
    }
}
