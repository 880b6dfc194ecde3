/*
 * Binds the import column list to rows that show each column's type name and an enabled checkbox.
 * The list is held by reference: getItems hands the same object to ReorderCallback, which swaps
 * entries in it, and to LookupConfigDialog, which saves it. Each row's checkbox writes its enabled
 * flag straight into the ImportColumn at the holder's stored position.
 */
package app.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbemex.activity.R;

import java.util.List;

import app.model.ImportColumn;
import app.remote.WifiBaseActivity;
import app.retail.ColumnService;

public class SettingsItemAdapter extends RecyclerView.Adapter<SettingsItemAdapter.ItemHolder> {
    private List<ImportColumn> items;
    private final WifiBaseActivity activity;
    private final ColumnService store;

    public SettingsItemAdapter(WifiBaseActivity activity, List<ImportColumn> items, ColumnService columnService) {
        this.activity = activity;
        this.items = items;
        this.store = columnService;
    }

    @Override
    public SettingsItemAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.ustawienia_lookup_settings_item, null);
        return new SettingsItemAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        // The position is stored before setChecked because setChecked can fire the checkbox
        // listener, which writes into items.get(position). If it were set afterwards, a recycled
        // holder would write to the column it showed before.
        holder.setPosition(position);
        ImportColumn importColumn = items.get(position);
        String type = importColumn.getType();
        Boolean enabled = importColumn.getEnabled();
        holder.nameText.setText(type);
        holder.enabledCheck.setChecked(enabled);
    }

    public void setItems(List<ImportColumn> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public List<ImportColumn> getItems()
    {
        return items;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        final View rootView;
        LinearLayout contentLayout;
        TextView nameText;
        CheckBox enabledCheck;

        /**
         * This value changes only in onBindViewHolder, and a move notification alone does not
         * trigger a rebind. ReorderCallback.clearView marks the dragged span as changed, which
         * rebinds those rows and updates the value.
         */
        Integer position;

        public ItemHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            contentLayout = (LinearLayout) rootView.
                    findViewById(R.id.llContent);
            nameText = (TextView) rootView.findViewById(R.id.tvNazwa);
            enabledCheck = (CheckBox) rootView.findViewById(R.id.cbEnabled);

            enabledCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The change exists only in memory until LookupConfigDialog saves the list
                    // after the password check.
                    ImportColumn column = items.get(position);
                    column.setEnabled(isChecked);
                }
            });
        }

        public LinearLayout getContentLayout() {
            return contentLayout;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }
    }
}
