/*
 * Edits one setting. On save, it writes the inputs into the clicked item, stores the item through
 * the inherited handler and refreshes the adapter.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import java.util.List;

import common.PrinterSettingBase;
import core.ChoiceHandler;
import res.ViewIds;

class EditItemDialog extends BaseEditDialog {
    final EditItemClickListener listener;

    EditItemDialog(EditItemClickListener listener, Context context, View anchorView, ChoiceHandler itemSource, String sourceTitle, String sourceSubtitle, Boolean sourceBadgeVisible) {
        super(context, anchorView, itemSource, sourceTitle, sourceSubtitle, sourceBadgeVisible);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click that reaches here ends in dismiss, but only the save button writes, so any
        // other button closes the dialog without changes.
        if (v.getId() == ViewIds.saveButton) {
            listener.item.setName(getNameInput());
            listener.item.setValue(getValueInput());
            listener.item.setGenerateBarcode(getDefaultInput());
            handler.updateSetting(listener.item);
            List<PrinterSettingBase> items = listener.viewHolder.adapter.getItems();
            // Written back at the position captured when the row was bound, into the same list the
            // adapter shows.
            items.set(listener.position, listener.item);
            listener.viewHolder.adapter.notifyDataSetChanged();
        }
        dismiss();
    }
}
